package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.valmera.alertlt.RB_Digital.RoadbookRB;

/** The navigation map (GoogleMaps), opened by MainActivity's map FAB for a registered organiser
 * (user 7 of the server's sample data: dorsal 900, rally 1, category 1). */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsTest {
	private ActivityController<GoogleMaps> screen;
	private GoogleMaps maps;
	private GoogleMap map;
	private final int[] beeps = {0};

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/** The map's timer stops only when its screen is destroyed, so the screens of earlier tests keep ticking over
	 * the shared static waypoint lists: give each test lists of its own, as a new process has. The app's
	 * sounds play (counted in beeps). */
	@org.junit.Before
	public void ownWaypointListsAndSounds() {
		GoogleMaps.wptListNav = null;
		GoogleMaps.wptList = new ArrayList<>();
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> { beeps[0]++; return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(); });
	}

	private void openMap() {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("UserID", "7").putString("DORSAL", "900")
				.putString("RALLY", "1").putString("CATEGORIA", "1").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.floatingActionButton).performClick();
		Intent next = EditModeTest.next(main, GoogleMaps.class);
		screen = Robolectric.buildActivity(GoogleMaps.class, next).setup();
		maps = screen.get();
		idle();
		((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** A roadbook .gps under Tracks/ made with the app's RoadbookRB: a track of 3 points going north
	 * and one PK with coordinates per given km, optionally with a date window (min, max). */
	private static String roadbook(String name, int dateMin, int dateMax, double... kms) {
		File f = new File(Util.creaDirectorios(RuntimeEnvironment.getApplication(), "Tracks"), name);
		f.delete();
		RoadbookRB rb = new RoadbookRB(RuntimeEnvironment.getApplication(), f.getAbsolutePath());
		for (int i = 0; i < 3; i++) rb.insertLocation(loc(40.0 + 0.01 * i, -3.0));
		for (double km : kms) {
			PK pk = new PK();
			pk.pk = (int) Math.round(km * 1000);
			pk.y = (int) Math.round((40.0 + km / 111.195) * 1e6);
			pk.x = -3000000;
			pk.v = 1;
			pk.tipo = "wpm";
			pk.open = 800;
			pk.clear = 30;
			rb.insertPK(pk);
		}
		if (dateMax > 0) rb.SetFechas(dateMin, dateMax);
		return f.getAbsolutePath();
	}

	private static Location loc(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The track picker (menu Track -> FileChooser) returns the chosen file. */
	private void loadTrack(String path) {
		maps.onContextItemSelected(new RoboMenuItem(R.id.Track));
		Intent chooser = shadowOf(maps).getNextStartedActivity();
		assertEquals("es.valmera.alertlt.Ficheros.FileChooser", chooser.getComponent().getClassName());
		shadowOf(maps).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("GetFileName", path));
		idle();
	}

	private List<Marker> markersTitled(String... titles) {
		List<Marker> found = new ArrayList<>();
		for (String t : titles) for (Marker m : map.getMarkers()) if (t.equals(m.getTitle())) found.add(m);
		return found;
	}

	@Test
	public void roadbookTrackMarkersAndListPanel() throws Exception {
		openMap();
		String path = roadbook("rb.gps", 0, 0, 0.5, 1.2, 1.4);
		loadTrack(path);
		// the track: one dotted line tagged with the file name, through the recorded points
		assertEquals(1, maps.myPolylines.size());
		Polyline line = maps.myPolylines.get(0);
		assertEquals("rb.gps", line.getTag());
		assertEquals(3, line.getPoints().size());
		assertEquals(40.02, line.getPoints().get(2).latitude, 1e-6);
		// one marker per waypoint, titled with its number and tagged with its metres
		List<Marker> wpts = markersTitled("1", "2", "3");
		assertEquals(3, wpts.size());
		assertEquals(40.0 + 1.2 / 111.195, wpts.get(1).getPosition().latitude, 1e-6);
		assertEquals(-3.0, wpts.get(1).getPosition().longitude, 1e-6);
		assertEquals(1200, wpts.get(1).getTag());
		assertEquals("rb.gps", ((TextView) maps.findViewById(R.id.textView6)).getText().toString());
		// the roadbook list: one verwpt row per waypoint
		ListView list = maps.findViewById(R.id.listViewRoadbook);
		assertEquals(3, list.getAdapter().getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		assertNotNull(list.getChildAt(0).findViewById(R.id.verwpt));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageViewWP).getVisibility()); // its type's icon
		// the arrow marks a gap under 0.3 on either side: the second-to-last row's next gap is 0.2
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imageFlecha).getVisibility());
		// panel toggle: both, map only, then roadbook only
		maps.findViewById(R.id.floatingActionButton).performClick();
		maps.findViewById(R.id.floatingActionButton).performClick();
		assertEquals(View.GONE, maps.findViewById(R.id.verRoadbook).getVisibility());
		maps.findViewById(R.id.floatingActionButton).performClick();
		assertEquals(View.VISIBLE, maps.findViewById(R.id.verRoadbook).getVisibility());
		assertEquals(View.GONE, maps.findViewById(R.id.verMapa).getVisibility());
		// row tap centres the map on the waypoint
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertEquals(40.0 + 1.4 / 111.195, map.getCameraPosition().target.latitude, 1e-6);
		// row long press: tulip settings dialog; Tulip opens PaintActivity on that PK
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.Tulip).performClick();
		Intent paint = shadowOf(maps).getNextStartedActivity();
		assertEquals("es.valmera.alertlt.RB_Digital.PaintActivity", paint.getComponent().getClassName());
		assertEquals(1200, paint.getIntExtra("PK", 0));
		assertEquals(1, paint.getIntExtra("Tulip", -1));
		assertEquals(path, paint.getStringExtra("NombreRoadbook"));
		// a plain .gpx beside it, picked with the roadbook already shown: its track in the next colour, its waypoint as a plain marker
		File gpx = new File(new File(path).getParent(), "t.gpx");
		java.nio.file.Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" creator=\"test\"><wpt lat=\"40.5\" lon=\"-3.5\"><name>Fuente</name></wpt>"
				+ "<trk><trkseg><trkpt lat=\"40.1\" lon=\"-3.1\"/><trkpt lat=\"40.2\" lon=\"-3.2\"/></trkseg></trk></gpx>").getBytes());
		loadTrack(path + ";" + gpx.getAbsolutePath());
		assertEquals("t.gpx", maps.myPolylines.get(1).getTag());
		assertEquals(0xff0000ff, maps.myPolylines.get(1).getColor());
		assertEquals(40.2, maps.myPolylines.get(1).getPoints().get(1).latitude, 1e-9);
		assertEquals(-1, markersTitled("Fuente").get(0).getTag());
	}

	private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) { idle(); Thread.sleep(50); }
		assertTrue(done.getAsBoolean());
	}

	private static void fix(double lat, float bearing) {
		Location l = loc(lat, -3.0);
		l.setAccuracy(5);
		l.setSpeed(25);
		l.setBearing(bearing);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** A fix, then the map's next timer tick. */
	private static void tick(double lat, float bearing) throws InterruptedException {
		fix(lat, bearing);
		Thread.sleep(600);
		idle();
	}

	@Test
	public void livePositionTrackDashboardAndMapTypes() throws Exception {
		openMap();
		assertTrue(map.isMyLocationEnabled());
		// GPS fixes reach MainActivity: the dashboard follows, the day's track is drawn live
		fix(40.0, 10);
		for (int i = 1; i <= 2; i++) fix(40.0 + 0.001 * i, 10);
		until(() -> "0.22".equals(((TextView) maps.findViewById(R.id.DistT1)).getText().toString()));
		assertEquals("090", ((TextView) maps.findViewById(R.id.Speed)).getText().toString());
		assertEquals("010º", ((TextView) maps.findViewById(R.id.Heading)).getText().toString());
		// heading-up: with nobody panning, each accepted fix (one a tick) adds a point to the day's live
		// track, and every third moves the camera onto the position with its bearing
		tick(40.003, 20);
		Polyline live = null;
		for (Polyline p : map.getPolylines()) if (MainActivity.yo.track.m_fichero.equals(p.getTag())) live = p;
		int n = live.getPoints().size();
		for (int i = 4; i <= 9; i++) tick(40.0 + 0.001 * i, 20);
		assertEquals(n + 6, live.getPoints().size());
		assertEquals(40.009, live.getPoints().get(n + 5).latitude, 1e-9);
		assertEquals(20f, map.getCameraPosition().bearing, 0);
		assertEquals(40.008, map.getCameraPosition().target.latitude, 0.0011);
		// north-up after heading-up puts north up while following
		maps.onContextItemSelected(new RoboMenuItem(R.id.Avance));
		maps.onContextItemSelected(new RoboMenuItem(R.id.Norte));
		for (int i = 10; i <= 12; i++) tick(40.0 + 0.001 * i, 20);
		assertEquals(0f, map.getCameraPosition().bearing, 0);
		assertEquals(40.011, map.getCameraPosition().target.latitude, 0.0011);
		// a user's pan holds the camera and the line
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(40.5, -3.0)));
		idle();
		maps.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
		maps.onCameraMove();
		for (int i = 13; i <= 15; i++) tick(40.0 + 0.001 * i, 20);
		assertEquals(40.5, map.getCameraPosition().target.latitude, 0);
		assertEquals(n + 9, live.getPoints().size());
		// map types, then clear
		maps.onContextItemSelected(new RoboMenuItem(R.id.Satelite));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0));
		maps.findViewById(R.id.auto).performClick();
		maps.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		assertTrue(maps.myPolylines.isEmpty());
		assertNull(GoogleMaps.wptList);
		assertEquals(View.GONE, maps.findViewById(R.id.verRoadbook).getVisibility());
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		// cleared in auto mode: auto goes off, and the total's long press opens the keypad (no roadbook row)
		MainActivity.yo.distT += 0.1;
		tick(40.016, 20);
		assertEquals(Util.doubleATexto(MainActivity.yo.distP, 2), text(R.id.Mas));
		maps.findViewById(R.id.DistT1).performLongClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.b0));
	}

	@Test
	public void measureAlongTrackAndDistanceToCentre() {
		openMap();
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0));
		Polyline line = maps.myPolylines.get(0);
		// a tap on the track puts A and B on its ends; B's title is the length along it (SphericalUtil)
		maps.onPolylineClick(line);
		assertEquals(line.getPoints().get(0).latitude, maps.markerA.getPosition().latitude, 0);
		assertEquals(40.02, maps.markerB.getPosition().latitude, 1e-9);
		assertEquals("2.22", maps.markerB.getTitle());
		// B dragged near the middle point snaps to it
		maps.markerB.setPosition(new LatLng(40.0102, -3.0003));
		maps.onMarkerDragEnd(maps.markerB);
		assertEquals(40.01, maps.markerB.getPosition().latitude, 1e-9);
		assertEquals("1.11", maps.markerB.getTitle());
		// a second tap deselects: the markers go
		maps.onPolylineClick(line);
		assertNull(maps.markerA);
		assertTrue(markersTitled("A").isEmpty());
		// panning by hand: line and distance from the position to the map centre
		MainActivity.yo.locUltimaConocida = loc(40.0, -3.0);
		maps.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(40.01, -3.0)));
		maps.onCameraMove();
		assertEquals("1.11 Km  @0º", ((TextView) maps.findViewById(R.id.UTC)).getText().toString());
		assertEquals(40.01, map.getCircles().get(0).getCenter().latitude, 1e-9); // the cursor at the centre
		// cleared with A, B and the cursor shown: they come back on the next selection and pan
		maps.onPolylineClick(line);
		maps.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0));
		maps.onPolylineClick(maps.myPolylines.get(0));
		assertEquals(2, markersTitled("A", "2.22").size());
		maps.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
		map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(40.02, -3.0)));
		maps.onCameraMove();
		assertEquals(40.02, map.getCircles().get(0).getCenter().latitude, 1e-9);
	}

	@Test
	public void offlineMbtilesMap() throws Exception {
		openMap();
		File f = new File(Util.creaDirectorios(RuntimeEnvironment.getApplication(), "mapfiles"), "t.mbtiles");
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null)) {
			db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
			db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
			db.execSQL("INSERT INTO tiles VALUES (2, 1, 0, ?)", new Object[] {png});
		}
		maps.onContextItemSelected(new RoboMenuItem(R.id.BuscarMBTILE));
		Intent chooser = shadowOf(maps).getNextStartedActivity();
		assertEquals(".mbtiles", chooser.getStringExtra(".EXT"));
		shadowOf(maps).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("GetFileName", f.getAbsolutePath()));
		assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
		assertEquals(1, map.getTileOverlays().size());
		// tile y counts from the top, MBTiles rows from the bottom
		assertEquals(new String(png), new String(map.getTileOverlays().get(0).getTileProvider().getTile(1, 3, 2).data));
		assertNull(map.getTileOverlays().get(0).getTileProvider().getTile(1, 0, 2));
		maps.onContextItemSelected(new RoboMenuItem(R.id.Normal));
		assertTrue(map.getTileOverlays().isEmpty());
	}

	@Test
	public void participantsOfTheRally() throws Exception {
		// crew 102 (user 23) reports a position to the server
		new URL("http://servidor.example/app.php?loc=23&x=-300000&y=4001000").openStream().close();
		openMap();
		maps.onContextItemSelected(new RoboMenuItem(R.id.VerParticipantes));
		until(() -> !markersTitled("102").isEmpty());
		Marker m = markersTitled("102").get(0);
		assertEquals(40.01, m.getPosition().latitude, 1e-9);
		assertEquals(-3.0, m.getPosition().longitude, 1e-9);
		assertEquals(102, m.getTag());
		maps.onContextItemSelected(new RoboMenuItem(R.id.VerParticipantes));
		assertTrue(markersTitled("102").isEmpty());
	}

	@Test
	public void dateWindowAndUnlockKeyStayInForce() {
		openMap();
		String ok = roadbook("ok.gps", 0, 0, 0.5, 1.0);
		loadTrack(ok);
		List<WPT> shown = GoogleMaps.wptList;
		// a roadbook valid only in January 2020 is refused with its name
		loadTrack(roadbook("old.gps", 20200101, 20200131, 0.5, 1.0));
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("old.gps", ((TextView) toast.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(1, maps.myPolylines.size());
		// a wrong unlock key shows nothing more
		maps.onContextItemSelected(new RoboMenuItem(R.id.ClaveDesbloqueo));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) shadowOf(d).getView()).setText("1234");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(shown == GoogleMaps.wptList);
	}

	@Test
	public void hardwareKeysFromTheKeyMap() {
		openMap();
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0, 1.5));
		double distT = MainActivity.yo.distT;
		maps.onKeyDown(168, new KeyEvent(KeyEvent.ACTION_DOWN, 168)); // zoomin
		assertEquals(11f, map.getCameraPosition().zoom, 0);
		maps.onKeyDown(22, new KeyEvent(KeyEvent.ACTION_DOWN, 22)); // totalfordward
		assertEquals(distT + 0.01, MainActivity.yo.distT, 1e-9);
		maps.onKeyDown(44, new KeyEvent(KeyEvent.ACTION_DOWN, 44)); // panel
		assertEquals(View.VISIBLE, maps.findViewById(R.id.verRoadbook).getVisibility());
		maps.onKeyDown(86, new KeyEvent(KeyEvent.ACTION_DOWN, 86)); // mapa: back to the main screen
		assertTrue(maps.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
	}

	private String text(int id) {
		return ((TextView) maps.findViewById(id)).getText().toString();
	}

	@Test
	public void autoModeBeepsStepsAndSnapsToWaypoints() throws Exception {
		openMap();
		beeps[0] = 0;
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0, 1.5));
		maps.findViewById(R.id.floatingActionButton).performClick(); // the roadbook list beside the map
		idle();
		MainActivity.yo.distT = 0.0;
		maps.findViewById(R.id.auto).performClick();
		assertEquals("0.50", text(R.id.Mas));
		// 80 m before the row: beeps and the distance left
		MainActivity.yo.distT = 0.42;
		until(() -> beeps[0] > 0 && "0.08".equals(text(R.id.Mas)));
		// passed by more than 70 m: the next row
		MainActivity.yo.distT = 0.6;
		until(() -> ((ListView) maps.findViewById(R.id.listViewRoadbook)).getFirstVisiblePosition() == 1);
		MainActivity.yo.distT = 0.61;
		until(() -> "0.39".equals(text(R.id.Mas)));
		// approaching the km 1.0 waypoint shows the arrow; reaching it snaps the total to it
		for (double km : new double[] {0.85, 0.93}) { MainActivity.yo.locUltimaConocida = loc(40.0 + km / 111.195, -3.0); Thread.sleep(600); idle(); }
		assertEquals(View.VISIBLE, maps.findViewById(R.id.circleFlecha).getVisibility());
		MainActivity.yo.locUltimaConocida = loc(40.0 + 1.0 / 111.195, -3.0);
		until(() -> "1.00".equals(text(R.id.DistT1)));
		assertEquals(1.0, MainActivity.yo.distT, 0.005);
		// auto off: the partial again
		maps.findViewById(R.id.auto).performClick();
		assertEquals(Util.doubleATexto(MainActivity.yo.distP, 2), text(R.id.Mas));
	}

	@Test
	public void arrowToAMissedCheckpointShowsItsDistance() throws Exception {
		openMap();
		String path = roadbook("wpv.gps", 0, 0, 0.5, 1.0);
		// km 0.5 is a checkpoint (wpv); km 1.0 opens only 100 m around it
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
			db.execSQL("UPDATE PKS SET Tipo='wpv' WHERE PK_Id=500");
			db.execSQL("UPDATE PKS SET Open=100 WHERE PK_Id=1000");
		}
		loadTrack(path);
		// at km 0.85, out of km 1.0's radius: the arrow points back at the missed checkpoint, 350 m away
		for (double km : new double[] {0.8, 0.85}) { MainActivity.yo.locUltimaConocida = loc(40.0 + km / 111.195, -3.0); Thread.sleep(600); idle(); }
		String[] info = text(R.id.textInfoWPT).split("@");
		assertEquals("1", info[0]);
		assertEquals(350, Double.parseDouble(info[1]), 5);
	}

	@Test
	public void reopenRestoresRoadbookSelectionAndPopups() throws Exception {
		openMap();
		loadTrack(roadbook("rb.gps", 0, 0, 0.5, 1.0));
		maps.onPolylineClick(maps.myPolylines.get(0));
		maps.markerB.setPosition(new LatLng(40.0101, -3.0));
		maps.onMarkerDragEnd(maps.markerB);
		maps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(maps.isFinishing());
		// the screen left is destroyed: its timer no longer updates it
		TextView leftDistT = maps.findViewById(R.id.DistT1);
		screen.pause().stop().destroy();
		openMap();
		MainActivity.yo.distT += 1;
		Thread.sleep(600);
		idle();
		assertEquals(Util.doubleATexto(MainActivity.yo.distT, 2), text(R.id.DistT1));
		assertTrue(!leftDistT.getText().toString().equals(text(R.id.DistT1)));
		assertEquals("rb.gps", maps.myPolylines.get(0).getTag());
		assertEquals(40.01, maps.markerB.getPosition().latitude, 1e-9);
		assertEquals("1.11", maps.markerB.getTitle());
		// a waypoint marker's tap: its popup is its verwpt row, and the list goes to it
		Marker second = markersTitled("2").get(0);
		maps.onMarkerClick(second);
		assertNotNull(map.getInfoWindow().findViewById(R.id.verwpt));
		assertEquals(View.VISIBLE, maps.findViewById(R.id.verRoadbook).getVisibility());
		// cleared and reopened: a plain track's marker A, then a roadbook's waypoints, show their popups
		maps.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		maps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		openMap();
		loadTrack(roadbook("plain.gps", 0, 0));
		maps.onPolylineClick(maps.myPolylines.get(0));
		maps.onMarkerClick(maps.markerA);
		loadTrack(roadbook("rb2.gps", 0, 0, 0.5, 1.0));
		maps.onMarkerClick(markersTitled("2").get(0));
		assertNotNull(map.getInfoWindow().findViewById(R.id.verwpt));
	}

	/** A device without Google Play services. */
	@Implements(GoogleApiAvailability.class)
	public static class NoPlayServices {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context c) {
			return 1; // SERVICE_MISSING
		}
	}

	@Test
	@Config(shadows = NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
	public void withoutPlayServicesClearAndBack() {
		openMap();
		assertTrue(!map.isMyLocationEnabled()); // the screen never asked for its map
		maps.onContextItemSelected(new RoboMenuItem(R.id.Limpiar));
		maps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(maps.isFinishing());
		screen.pause().stop().destroy();
	}
}
