// Stand-in for the Google Maps (Play services) TileOverlay: a tile overlay on the stand-in map
// (its provider is only read back, nothing is drawn).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {
	private final GoogleMap map;
	private final TileProvider tileProvider;
	private final float transparency;
	private final boolean fadeIn;

	public TileOverlay(GoogleMap map, TileOverlayOptions o) {
		this.map = map;
		tileProvider = o.tileProvider;
		transparency = o.transparency;
		fadeIn = o.fadeIn;
	}

	public TileProvider getTileProvider() { return tileProvider; }
	public void remove() { map.remove(this); }
}
