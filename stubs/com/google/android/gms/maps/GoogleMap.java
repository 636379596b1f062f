// Stand-in for the Google Maps (Play services) GoogleMap, a renderer that needs Google Play
// services, which no machine here has. It draws nothing: it keeps the markers, polylines,
// circles, tile overlays, camera, map type, listeners and info-window adapter as state. Camera
// moves change the position at once and then call the camera listeners (posted to the main
// thread) as a finished move would. getMarkers, getPolylines, getCircles, getTileOverlays,
// isMyLocationEnabled and getInfoWindow are the stand-in's own read-back of that state (for tests).
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapClickListener { void onMapClick(LatLng point); }
	public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
	public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
	public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }
	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);
		void onMarkerDrag(Marker marker);
		void onMarkerDragEnd(Marker marker);
	}
	public interface OnCameraMoveStartedListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;
		void onCameraMoveStarted(int reason);
	}
	public interface OnCameraMoveListener { void onCameraMove(); }
	public interface OnCameraMoveCanceledListener { void onCameraMoveCanceled(); }
	public interface OnCameraIdleListener { void onCameraIdle(); }
	public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Class<?>, Object> listeners = new HashMap<>();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final List<Circle> circles = new ArrayList<>();
	private final List<TileOverlay> tileOverlays = new ArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoMarker;
	private View infoWindow;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(this, options);
		polylines.add(p);
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(this, options);
		circles.add(c);
		return c;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay t = new TileOverlay(this, options);
		tileOverlays.add(t);
		return t;
	}

	/** Takes a marker, polyline, circle or tile overlay off this map (their remove()). */
	public void remove(Object shape) {
		markers.remove(shape);
		polylines.remove(shape);
		circles.remove(shape);
		tileOverlays.remove(shape);
		if (shape == infoMarker) hideInfoWindow(infoMarker);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		tileOverlays.clear();
		if (infoMarker != null) hideInfoWindow(infoMarker);
	}

	public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
	public List<Polyline> getPolylines() { return Collections.unmodifiableList(polylines); }
	public List<Circle> getCircles() { return Collections.unmodifiableList(circles); }
	public List<TileOverlay> getTileOverlays() { return Collections.unmodifiableList(tileOverlays); }

	public CameraPosition getCameraPosition() { return camera; }

	public void moveCamera(CameraUpdate update) {
		camera = update.change.apply(camera);
		main.post(() -> {
			OnCameraMoveStartedListener started = getListener(OnCameraMoveStartedListener.class);
			if (started != null) started.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
			OnCameraMoveListener move = getListener(OnCameraMoveListener.class);
			if (move != null) move.onCameraMove();
			OnCameraIdleListener idle = getListener(OnCameraIdleListener.class);
			if (idle != null) idle.onCameraIdle();
		});
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public int getMapType() { return mapType; }
	public void setMapType(int type) { mapType = type; }
	public boolean isMyLocationEnabled() { return myLocationEnabled; }
	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
	public UiSettings getUiSettings() { return uiSettings; }

	public void setOnMapClickListener(OnMapClickListener l) { listeners.put(OnMapClickListener.class, l); }
	public void setOnMarkerClickListener(OnMarkerClickListener l) { listeners.put(OnMarkerClickListener.class, l); }
	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { listeners.put(OnInfoWindowClickListener.class, l); }
	public void setOnPolylineClickListener(OnPolylineClickListener l) { listeners.put(OnPolylineClickListener.class, l); }
	public void setOnMarkerDragListener(OnMarkerDragListener l) { listeners.put(OnMarkerDragListener.class, l); }
	public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { listeners.put(OnCameraMoveStartedListener.class, l); }
	public void setOnCameraMoveListener(OnCameraMoveListener l) { listeners.put(OnCameraMoveListener.class, l); }
	public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener l) { listeners.put(OnCameraMoveCanceledListener.class, l); }
	public void setOnCameraIdleListener(OnCameraIdleListener l) { listeners.put(OnCameraIdleListener.class, l); }

	/** The listener of the given interface that the app set, or null. */
	private <T> T getListener(Class<T> type) {
		return type.cast(listeners.get(type));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

	/** The view of the info window shown (from the adapter; null when none or the adapter gave none). */
	public View getInfoWindow() { return infoWindow; }

	/** Marker.showInfoWindow: one window at a time, its view asked from the adapter as the real map does. */
	public void showInfoWindow(Marker marker) {
		infoMarker = marker;
		infoWindow = null;
		if (infoWindowAdapter != null) {
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) infoWindow = infoWindowAdapter.getInfoContents(marker);
		}
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != infoMarker) return;
		infoMarker = null;
		infoWindow = null;
	}

	public boolean isInfoWindowShown(Marker marker) { return marker == infoMarker; }

	/** Calls back (posted) with a bitmap of the map view's size, the view drawn into it. */
	public void snapshot(SnapshotReadyCallback callback) {
		main.post(() -> {
			View v = fragment.getView();
			int w = v == null ? 1 : Math.max(1, v.getWidth()), h = v == null ? 1 : Math.max(1, v.getHeight());
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if (v != null) v.draw(new Canvas(b));
			callback.onSnapshotReady(b);
		});
	}
}
