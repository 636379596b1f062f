// Stand-in for the Google Maps (Play services) CameraUpdateFactory: the camera updates the app
// makes; each keeps what it does not set (zoom, tilt, bearing) from the current position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(c -> position);
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
	}
}
