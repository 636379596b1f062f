// Stand-in for the Google Maps (Play services) OnMapReadyCallback: SupportMapFragment.getMapAsync
// hands its stand-in GoogleMap to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
