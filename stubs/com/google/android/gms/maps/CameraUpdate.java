// Stand-in for the Google Maps (Play services) CameraUpdate: a change that GoogleMap.moveCamera or
// animateCamera applies to the stand-in map's camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.function.UnaryOperator;

public final class CameraUpdate {
	final UnaryOperator<CameraPosition> change;

	CameraUpdate(UnaryOperator<CameraPosition> change) {
		this.change = change;
	}
}
