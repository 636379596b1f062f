// Stand-in for Google Play services' ConnectionResult (not available here): the result code that
// GoogleApiAvailability reports.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
