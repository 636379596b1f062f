// Stand-in for the Google Maps (Play services) TileProvider: gives the tile at x, y and zoom
// (null when there is none).
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
