// Stand-in for the Google Maps (Play services) Marker: a marker on the stand-in map that keeps what
// the app sets and reads it back; made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private LatLng position;
	private String title, snippet;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private Object tag;
	private float zIndex;
	private boolean visible = true;

	public Marker(GoogleMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		title = o.title;
		snippet = o.snippet;
		icon = o.icon;
		draggable = o.draggable;
	}

	public LatLng getPosition() { return position; }
	public void setPosition(LatLng position) { this.position = position; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public Object getTag() { return tag; }
	public void setTag(Object tag) { this.tag = tag; }
	public void setZIndex(float zIndex) { this.zIndex = zIndex; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public void showInfoWindow() { map.showInfoWindow(this); }
	public void hideInfoWindow() { map.hideInfoWindow(this); }
	public void remove() { map.remove(this); }
}
