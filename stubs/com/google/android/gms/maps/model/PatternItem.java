// Stand-in for the Google Maps (Play services) PatternItem: one element (Dash, Dot, Gap) of a
// polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
	PatternItem() {}
}
