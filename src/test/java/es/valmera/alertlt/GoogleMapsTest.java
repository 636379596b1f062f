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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import es.valmera.alertlt.RB_Digital.RoadbookRB;

/** The navigation map (GoogleMaps), opened by MainActivity's map FAB for a registered organiser
 * (user 7 of the server's sample data: dorsal 900, rally 1, category 1). */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapsTest {
	private GoogleMaps maps;
	private GoogleMap map;

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private void openMap() {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("UserID", "7").putString("DORSAL", "900")
				.putString("RALLY", "1").putString("CATEGORIA", "1").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.floatingActionButton).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		while (next != null && !GoogleMaps.class.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()))
			next = shadowOf(main).getNextStartedActivity();
		maps = Robolectric.buildActivity(GoogleMaps.class, next).setup().get();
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
	public void roadbookTrackMarkersAndListPanel() {
		openMap();
		String path = roadbook("rb.gps", 0, 0, 0.5, 1.2, 2.0);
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
		assertEquals(40.0 + 2.0 / 111.195, map.getCameraPosition().target.latitude, 1e-6);
		// row long press: tulip settings dialog; Tulip opens PaintActivity on that PK
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.Tulip).performClick();
		Intent paint = shadowOf(maps).getNextStartedActivity();
		assertEquals("es.valmera.alertlt.RB_Digital.PaintActivity", paint.getComponent().getClassName());
		assertEquals(1200, paint.getIntExtra("PK", 0));
		assertEquals(1, paint.getIntExtra("Tulip", -1));
		assertEquals(path, paint.getStringExtra("NombreRoadbook"));
	}
}
