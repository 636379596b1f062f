package es.valmera.alertlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.UrlTileProvider;

import es.valmera.alertlt.RB_Digital.AjustesRB;
import es.valmera.alertlt.RB_Digital.AlertRB;
import es.valmera.alertlt.RB_Digital.GoogleMaps2;
import es.valmera.alertlt.RB_Digital.PaintActivity;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** GoogleMaps2 opened from the roadbook editor (MainActivity -> menu alertRB -> AlertRB's map button)
 * on a roadbook made here: a straight track of 5 points 0.001 degrees of longitude apart at latitude 40,
 * PK 1.00 at its second point. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMaps2Test {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private File roadbook;

	@SuppressWarnings("unchecked")
	private static <T> T f(Object o, String name) throws Exception {
		Field x = o.getClass().getDeclaredField(name);
		x.setAccessible(true);
		return (T) x.get(o);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private GoogleMaps2 mapa() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		roadbook = new File(c.getExternalFilesDir(null), "Tracks/mapa2.gps");
		roadbook.getParentFile().mkdirs();
		roadbook.delete();
		RoadbookRB rb = straight(roadbook, 40, 5);
		PK pk = new PK();
		pk.pk = 1000;
		pk.x = -3699000;
		pk.y = 40000000;
		rb.insertPK(pk);
		PreferenceManager.getDefaultSharedPreferences(c).edit().clear().putString("UserID", "7").putString("NombreRoadbook_RB", roadbook.getPath()).commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())).setup().get();
		idle();
		m.onContextItemSelected(new RoboMenuItem(R.id.alertRB));
		AlertRB a = Robolectric.buildActivity(AlertRB.class, MainActivityTest.next(m)).setup().get();
		idle();
		a.findViewById(R.id.mapa).performClick();
		Intent i = MainActivityTest.next(a);
		assertEquals(1000, i.getIntExtra("PK", 0));
		GoogleMaps2 g = Robolectric.buildActivity(GoogleMaps2.class, i).setup().get();
		idle();
		return g;
	}

	/** A .gps file with a track of n points due east along latitude lat from longitude -3.7, 0.001 degrees apart. */
	private static RoadbookRB straight(File f, double lat, int n) {
		RoadbookRB rb = new RoadbookRB(RuntimeEnvironment.getApplication(), f.getPath());
		for (int i = 0; i < n; i++) {
			Location l = new Location("gps");
			l.setLatitude(lat);
			l.setLongitude(-3.7 + i * .001);
			rb.insertLocation(l);
		}
		return rb;
	}

	private static String text(GoogleMaps2 g, int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	@Test
	public void trackPKsDistancesAndPKAtBWithSnapshot() throws Exception {
		GoogleMaps2 g = mapa();
		GoogleMap map = f(g, "mMap");
		Polyline track = f(g, "myPolyline");
		assertEquals(5, track.getPoints().size());
		List<Marker> pks = f(g, "markerList");
		assertEquals("1.00", pks.get(0).getTitle());
		// A and B start 0.01 degrees apart around the PK the map is centred on: 0.85 km due east
		assertEquals(new LatLng(40, -3.699), map.getCameraPosition().target);
		assertEquals("0.85 @90º", text(g, R.id.DistAB));
		// measure along the track: A on its first point, B on its last, then B dragged near the third
		g.onPolylineClick(track);
		assertEquals(Color.BLUE, track.getColor());
		Marker b = f(g, "markerB");
		assertEquals("0.34", b.getTitle());
		b.setPosition(new LatLng(40.0001, -3.6981));
		g.onMarkerDragEnd(b);
		assertEquals("0.17", text(g, R.id.DistAB));
		assertEquals(new LatLng(40, -3.698), b.getPosition());
		// a PK at B, with a snapshot of the map as its notes
		g.onCameraIdle();
		g.onInfoWindowClick(b);
		ok();
		PK nuevo = new RoadbookRB(g, roadbook.getPath()).RetrivePK(1, 170);
		assertEquals(-3698000, nuevo.x);
		assertEquals(40000000, nuevo.y);
		assertNotNull(nuevo.getNotes());
		// move PK 1.00 (the PK markers are drawn again in PK order)
		Marker pk1 = pks.get(1);
		assertEquals("1.00", pk1.getTitle());
		pk1.setPosition(new LatLng(40.001, -3.699));
		g.onMarkerDragEnd(pk1);
		ok();
		assertEquals(40001000, new RoadbookRB(g, roadbook.getPath()).RetrivePK(1, 1000).y);
		// edit its drawing: the Tulip button opens PaintActivity on that PK
		g.onInfoWindowClick(pk1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent p = MainActivityTest.next(g);
		assertEquals(PaintActivity.class.getName(), p.getComponent().getClassName());
		assertEquals(1000, p.getIntExtra("PK", 0));
		assertEquals(1, p.getIntExtra("Tulip", 0));
		// on this roadbook: a stroke is saved into the PK's drawing, and the PK comes back
		assertEquals(roadbook.getPath(), p.getStringExtra("NombreRoadbook"));
		byte[] before = new RoadbookRB(g, roadbook.getPath()).RetrivePK(1, 1000).image;
		PaintActivity paint = Robolectric.buildActivity(PaintActivity.class, p).setup().visible().get();
		PaintActivityTest.stroke(paint.findViewById(R.id.drawing), 40, 40, 300, 200);
		paint.findViewById(R.id.save_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
		assertEquals(1000, shadowOf(paint).getResultIntent().getIntExtra("PK", 0));
		assertFalse(Arrays.equals(before, new RoadbookRB(g, roadbook.getPath()).RetrivePK(1, 1000).image));
	}

	/** An extra track picked with menu Track: its line. */
	private static Polyline track(GoogleMaps2 g, String path) throws Exception {
		g.onContextItemSelected(new RoboMenuItem(R.id.Track));
		shadowOf(g).receiveResult(MainActivityTest.next(g), Activity.RESULT_OK, new Intent().putExtra("GetFileName", path));
		Polyline line = null;
		for (Polyline p : ((GoogleMap) f(g, "mMap")).getPolylines()) if (path.endsWith(String.valueOf(p.getTag()))) line = p;
		return line;
	}

	/** Edits line: deletes its second point and saves. */
	private static void deleteSecondPoint(GoogleMaps2 g, Polyline line) throws Exception {
		g.onMarkerClick(((List<Marker>) f(g, "mMarkerArray")).get(1));
		g.findViewById(R.id.DeletePoint).performClick();
		g.onPolylineClick(line);
		ok();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void editTrackPointsAndSave() throws Exception {
		GoogleMaps2 g = mapa();
		Polyline track = f(g, "myPolyline");
		g.onPolylineClick(track);
		g.onPolylineClick(track);
		assertEquals(Color.GREEN, track.getColor());
		List<Marker> v = f(g, "mMarkerArray");
		assertEquals(5, v.size());
		// insert before vertex 1 (midpoint of 0 and 1), delete vertex 4 (old 3), cut off what precedes vertex 1, move the new vertex 0
		g.onMarkerClick(v.get(1));
		assertEquals(View.VISIBLE, g.findViewById(R.id.InserPoint).getVisibility());
		g.findViewById(R.id.InserPoint).performClick();
		g.onMarkerClick(v.get(4));
		g.findViewById(R.id.DeletePoint).performClick();
		g.onMarkerClick(v.get(1));
		g.findViewById(R.id.Cut).performClick();
		ok();
		v.get(0).setPosition(new LatLng(40.0002, -3.6995));
		g.onMarkerDragEnd(v.get(0));
		g.onPolylineClick(track);
		ok();
		List<LatLng> saved = new RoadbookRB(g, roadbook.getPath()).trackReadGPS().getPoints();
		assertEquals(List.of(new LatLng(40.0002, -3.6995), new LatLng(40, -3.699), new LatLng(40, -3.698), new LatLng(40, -3.696)), saved);
		// the save cleared and reloaded the map: a pan shows the centre circle again
		GoogleMap map = f(g, "mMap");
		g.onCameraIdle();
		assertEquals(1, map.getCircles().size());
		// a .gpx track's edit is not kept, and its file is never opened as a database
		File gpx = new File(roadbook.getParentFile(), "t.gpx");
		byte[] xml = ("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><trk><trkseg><trkpt lat=\"40.1\" lon=\"-3.1\"/>"
				+ "<trkpt lat=\"40.2\" lon=\"-3.2\"/><trkpt lat=\"40.3\" lon=\"-3.3\"/></trkseg></trk></gpx>").getBytes();
		java.nio.file.Files.write(gpx.toPath(), xml);
		Polyline x = track(g, gpx.getPath());
		g.onPolylineClick(x);
		g.onPolylineClick(x);
		assertEquals(Color.GREEN, x.getColor());
		deleteSecondPoint(g, x);
		assertArrayEquals(xml, java.nio.file.Files.readAllBytes(gpx.toPath()));
		// after Limpiar a tap selects the roadbook's line with A and B
		g.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		track = f(g, "myPolyline");
		g.onPolylineClick(track);
		assertEquals(Color.BLUE, track.getColor());
		assertTrue(map.getMarkers().contains(f(g, "markerB")));
		// a PK at B before any pan: its snapshot is taken with the centre circle made again
		int pks = new RoadbookRB(g, roadbook.getPath()).damePKsConGPS().length;
		g.onInfoWindowClick(f(g, "markerB"));
		ok();
		assertEquals(pks + 1, new RoadbookRB(g, roadbook.getPath()).damePKsConGPS().length);
		g.onPolylineClick(track); // editing it without a change ends the selection
		g.onPolylineClick(track);
		// an extra .gps track: its edit is written into its own file, and the reload selects it with A and B
		File extra = new File(roadbook.getParentFile(), "extra.gps");
		extra.delete();
		straight(extra, 40.01, 3);
		Polyline t = track(g, extra.getPath());
		g.onPolylineClick(t);
		g.onPolylineClick(t);
		deleteSecondPoint(g, t);
		assertEquals(List.of(new LatLng(40.01, -3.7), new LatLng(40.01, -3.698)), new RoadbookRB(g, extra.getPath()).trackReadGPS().getPoints());
		assertEquals(Color.BLUE, track(g, extra.getPath()).getColor());
		assertTrue(map.getMarkers().contains(f(g, "markerA")));
	}

	@Test
	public void liveGpsMapTypesTilesExtraTrackAndWidth() throws Exception {
		GoogleMaps2 g = mapa();
		GoogleMap map = f(g, "mMap");
		// live GPS: a long press on GPS, then fixes: the first seeds, one 100 m on is added to the odometer (AlertRB's,
		// 1.00 at PK 1.00), the drawn track and the roadbook's track; one with 50 m accuracy is dropped; one 3 m on is
		// drawn but neither counted nor recorded
		g.findViewById(R.id.GPS).performLongClick();
		LocationManager lm = (LocationManager) g.getSystemService(Context.LOCATION_SERVICE);
		double[][] fixes = {{40.001, 5}, {40.0019, 5}, {40.01, 50}, {40.00193, 5}};
		for (double[] x : fixes) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(x[0]);
			l.setLongitude(-3.7);
			l.setAccuracy((float) x[1]);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
			idle();
		}
		assertEquals("1.10", text(g, R.id.DistT1));
		assertEquals(8, ((Polyline) f(g, "myPolyline")).getPoints().size());
		assertEquals(7, new RoadbookRB(g, roadbook.getPath()).trackReadGPS().getPoints().size());
		// map types; the empty one shows the offline tiles of mapfiles/z/x/y.jpg
		g.onContextItemSelected(new RoboMenuItem(R.id.Satelite));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		File tile = new File(g.getExternalFilesDir(null), "mapfiles/12/2046/1550.jpg");
		tile.getParentFile().mkdirs();
		java.nio.file.Files.write(tile.toPath(), new byte[] {1, 2, 3});
		g.onContextItemSelected(new RoboMenuItem(R.id.Vacio));
		assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
		UrlTileProvider tiles = f(g, "tileProvider");
		assertArrayEquals(new byte[] {1, 2, 3}, tiles.getTile(2046, 1550, 12).data);
		assertEquals(null, tiles.getTile(2046, 1551, 12));
		// an extra track from the file chooser
		track(g, roadbook.getPath());
		assertEquals(2, map.getPolylines().size());
		// AjustesRB sets the track width
		g.onContextItemSelected(new RoboMenuItem(R.id.ajustes));
		Intent ajustes = MainActivityTest.next(g);
		assertEquals(12, ajustes.getIntExtra("CROQUIS_POLYLINE_STROKE_WIDTH_PX", 0));
		AjustesRB r = Robolectric.buildActivity(AjustesRB.class, ajustes).setup().get();
		((android.widget.SeekBar) r.findViewById(R.id.simpleSeekBar)).setProgress(20);
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(g).receiveResult(ajustes, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
		g.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		assertEquals(20f, ((Polyline) f(g, "myPolyline")).getWidth(), 0);
		// a second extra track while the first is selected: only the new one is drawn; a tap on it edits it
		File e1 = new File(roadbook.getParentFile(), "e1.gps"), e2 = new File(roadbook.getParentFile(), "e2.gps");
		e1.delete();
		e2.delete();
		straight(e1, 40.01, 3);
		straight(e2, 40.02, 4);
		Polyline l1 = track(g, e1.getPath());
		g.onPolylineClick(l1);
		Polyline l2 = track(g, e2.getPath());
		assertEquals(3, map.getPolylines().size());
		assertEquals(Color.BLUE, l1.getColor());
		g.onPolylineClick(l2);
		assertEquals(Color.RED, l1.getColor());
		assertEquals(Color.GREEN, l2.getColor());
		assertEquals(4, ((List<Marker>) f(g, "mMarkerArray")).size());
	}
}
