// Stand-in for com.google.android.gms.vision.barcode.Barcode (Google Play services, which no
// machine here has): one code found by the stand-in BarcodeDetector.
package com.google.android.gms.vision.barcode;

public class Barcode {
	public static final int ALL_FORMATS = 0;
	public String rawValue;
	public String displayValue;

	Barcode(String value) {
		rawValue = value;
		displayValue = value;
	}
}
