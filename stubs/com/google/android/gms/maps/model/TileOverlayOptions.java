// Stand-in for the Google Maps (Play services) TileOverlayOptions: the tile provider, transparency
// and fade-in of a tile overlay to add.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
	TileProvider tileProvider;
	float transparency;
	boolean fadeIn = true;

	public TileOverlayOptions tileProvider(TileProvider provider) { tileProvider = provider; return this; }
	public TileOverlayOptions transparency(float transparency) { this.transparency = transparency; return this; }
	public TileOverlayOptions fadeIn(boolean fadeIn) { this.fadeIn = fadeIn; return this; }
}
