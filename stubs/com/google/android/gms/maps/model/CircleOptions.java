// Stand-in for the Google Maps (Play services) CircleOptions: centre, radius (metres), stroke and
// z-index of a circle to add.
package com.google.android.gms.maps.model;

public final class CircleOptions {
	LatLng center;
	double radius;
	float strokeWidth = 10, zIndex;
	int strokeColor = 0xff000000;

	public CircleOptions center(LatLng center) { this.center = center; return this; }
	public CircleOptions radius(double radius) { this.radius = radius; return this; }
	public CircleOptions strokeWidth(float width) { strokeWidth = width; return this; }
	public CircleOptions strokeColor(int color) { strokeColor = color; return this; }
	public CircleOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
}
