// Stand-in for the Google Maps (Play services) LatLng: a point in degrees. Binary compatible with
// what android-maps-utils (SphericalUtil, PolyUtil) uses: the public final double fields latitude
// and longitude and the (double, double) constructor.
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/** Latitude is clamped to [-90, 90]; longitude is brought into [-180, 180). */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) return false;
		LatLng p = (LatLng) o;
		return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(p.latitude)
				&& Double.doubleToLongBits(longitude) == Double.doubleToLongBits(p.longitude);
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
