// Stand-in for the Google Maps (Play services) Polyline: a line on the stand-in map that keeps what
// the app sets and reads it back; made by GoogleMap.addPolyline. getPoints gives a copy, as the
// app edits it and hands it back through setPoints.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final GoogleMap map;
	private List<LatLng> points;
	private int color;
	private float width;
	private final float zIndex;
	private final boolean clickable;
	private boolean geodesic;
	private List<PatternItem> pattern;
	private Object tag;

	public Polyline(GoogleMap map, PolylineOptions o) {
		this.map = map;
		points = new ArrayList<>(o.points);
		color = o.color;
		width = o.width;
		zIndex = o.zIndex;
		clickable = o.clickable;
	}

	public List<LatLng> getPoints() { return new ArrayList<>(points); }
	public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }
	public int getColor() { return color; }
	public void setColor(int color) { this.color = color; }
	public float getWidth() { return width; }
	public void setWidth(float width) { this.width = width; }
	public void setGeodesic(boolean geodesic) { this.geodesic = geodesic; }
	public void setPattern(List<PatternItem> pattern) { this.pattern = pattern; }
	public Object getTag() { return tag; }
	public void setTag(Object tag) { this.tag = tag; }
	public void remove() { map.remove(this); }
}
