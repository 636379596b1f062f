// Stand-in for the Google Maps (Play services) Circle: a circle on the stand-in map that keeps what
// the app sets and reads it back; made by GoogleMap.addCircle.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
	private final GoogleMap map;
	private LatLng center;
	private double radius;
	private int strokeColor;
	private final float strokeWidth;
	private final float zIndex;

	public Circle(GoogleMap map, CircleOptions o) {
		this.map = map;
		center = o.center;
		radius = o.radius;
		strokeColor = o.strokeColor;
		strokeWidth = o.strokeWidth;
		zIndex = o.zIndex;
	}

	public LatLng getCenter() { return center; }
	public void setCenter(LatLng center) { this.center = center; }
	public void setRadius(double radius) { this.radius = radius; }
	public void setStrokeColor(int color) { strokeColor = color; }
	public void remove() { map.remove(this); }
}
