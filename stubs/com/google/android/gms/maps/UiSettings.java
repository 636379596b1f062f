// Stand-in for the Google Maps (Play services) UiSettings: keeps the flags the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls, compass = true, mapToolbar = true, myLocationButton = true;

	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
