// Stand-in for the Google Maps (Play services) BitmapDescriptor: a marker icon, kept as the
// resource id or the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() { return bitmap; }
}
