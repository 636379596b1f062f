// Stand-in for the Google Maps (Play services) UiSettings: keeps the flags the app sets.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControls, compass = true, mapToolbar = true, myLocationButton = true;

	public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
	public boolean isZoomControlsEnabled() { return zoomControls; }
	public void setCompassEnabled(boolean enabled) { compass = enabled; }
	public boolean isCompassEnabled() { return compass; }
	public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
	public boolean isMapToolbarEnabled() { return mapToolbar; }
	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
	public boolean isMyLocationButtonEnabled() { return myLocationButton; }
}
