// Stand-in for the Google Maps (Play services) MarkerOptions: position, title, snippet, icon and
// draggable of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;
	BitmapDescriptor icon;
	boolean draggable;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }
	public MarkerOptions title(String title) { this.title = title; return this; }
	public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
	public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
