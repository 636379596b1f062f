// Stand-in for the Google Maps (Play services) PolylineOptions: points, colour, width, z-index and
// clickable of a polyline to add. getPoints gives the options' own list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	int color = 0xff000000;
	float width = 10, zIndex;
	boolean clickable;

	public PolylineOptions add(LatLng point) { points.add(point); return this; }
	public List<LatLng> getPoints() { return points; }
	public PolylineOptions color(int color) { this.color = color; return this; }
	public PolylineOptions width(float width) { this.width = width; return this; }
	public PolylineOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
	public PolylineOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
}
