/*
 * Robolectric tests that drive MainActivity and Login against the rally test server, which the
 * class starts before its tests. TransferTest reuses the static helpers: start launches the
 * launcher activity with location and account permissions granted, until polls the main looper for
 * a condition, and fix feeds GPS fixes one simulated second apart. participantes reads back from
 * the server what the app reported. Each test judges a whole flow by what it leaves behind:
 * dialogs, toasts, spoken text, stored preferences, the server's participant list and the track
 * database on disk.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, position reports with alerts and their acknowledgement, SOS, daily track. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@BeforeClass
	public static void server() throws Exception {
		// TestServer.start returns at once while the server process is still alive, so every test
		// class can call it.
		TestServer.start();
	}

	static MainActivity start() {
		// the host has no sound files: every sound the app plays lasts 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Both permissions are granted before the activity is built, so the app runs with them
		// already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS");
		Context c = RuntimeEnvironment.getApplication();
		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/**
	 * Polls up to 200 rounds, each idling the main looper and then sleeping 50 ms, so replies from
	 * the server get about 10 seconds before the test fails with the given name.
	 */
	static void until(String what, BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Work posted to the main looper runs only when the looper is idled, so each round
			// idles it before checking.
			shadowOf(Looper.getMainLooper()).idle();
			if (ok.getAsBoolean()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Builds a GPS fix at the given degrees with 5 m accuracy and the current wall-clock time,
	 * then delivers it through the shadowed LocationManager.
	 */
	static void fix(MainActivity m, double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5f);
		l.setTime(System.currentTimeMillis());
		// fixes come a second apart, as the app asks the GPS
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The elapsed-realtime stamp is taken after the one-second idle, so consecutive fixes
		// carry stamps one second apart.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * On any failure the exception's text is returned instead, so a contains check stays false and
	 * until keeps polling.
	 */
	static String participantes(int rally) {
		try (InputStream in = new URL("http://roadbook.example/app.php?D=0&R=" + rally).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return e.toString();
		}
	}

	static String mensaje(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void newUserLogsInRegistersReportsAndAcknowledgesAnAlert() throws Exception {
		MainActivity m = start();
		Intent login = MainActivityTest.next(m);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// the e-mail + PIN form, with the extras About's logout gives it
		Login l = Robolectric.buildActivity(Login.class, new Intent(m, Login.class).putExtra("Pin", 1)).setup().get();
		((TextView) l.findViewById(R.id.user)).setText("piloto102@rally.example");
		((TextView) l.findViewById(R.id.pin)).setText("3456");
		// The reply shows the welcome text and makes the OK button visible, which the next wait
		// relies on.
		l.findViewById(R.id.buttonOKPin).performClick();
		View ok = l.findViewById(R.id.buttonOK);
		until("login reply", () -> ok.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) l.findViewById(R.id.Bienvenida)).getText().toString().contains("Íñigo Peña"));
		ok.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		// Robolectric does not deliver activity results by itself, so Login's result is handed to
		// MainActivity as the answer to its login intent.
		shadowOf(m).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		until("registration", () -> Util.getDORSAL(m) == 102);
		assertEquals(1, (int) Util.getRALLY(m));
		assertEquals(23, (int) Util.getUserID(m));

		// the first fix is reported at once; the reply brings the two alerts of dorsal 102
		fix(m, 41.12345, -3.70379);
		until("alerts", () -> ShadowAlertDialog.getShownDialogs().size() == 2);
		// Coordinates reach the server as degrees times 100000: 41.12345 becomes 4112345 and
		// -3.70379 becomes -370379.
		assertTrue(participantes(1).contains("{\"Dor\":\"102\",\"Lon\":\"-370379\",\"Lat\":\"4112345\",\"SOS\":\"0\""));
		assertEquals("Dorsal 102: presentaos en el control horario de Pedraza.", shadowOf(m.textToSpeech).getLastSpokenText());
		AlertDialog primera = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(mensaje(primera).startsWith("ALERTA   1 de 2"));
		assertTrue(mensaje(primera).contains("Tramo 2 neutralizado"));
		primera.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("acknowledgement", () -> "Anulada la alerta".equals(ShadowToast.getTextOfLatestToast()));

		// the timer's fifth minute sends the next report: the acknowledged alert is not sent again
		m.contadorMinutos = 4L;
		m.contadorSegundos = 299L;
		until("next report", () -> ShadowAlertDialog.getShownDialogs().size() == 3);
		String otra = mensaje((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		// The reply now holds one alert, the spoken one, so the acknowledged "Tramo 2" alert was
		// left out.
		assertTrue(otra, otra.startsWith("ALERTA   1 de 1") && otra.contains("Dorsal 102: presentaos"));
	}

	@Test
	public void sosToggleAndDailyTrack() throws Exception {
		// With user ID 31 already stored, no login screen is driven; the test waits for the
		// registration of dorsal 201 instead.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserID", "31").commit();
		MainActivity m = start();
		until("registration", () -> Util.getDORSAL(m) == 201);
		fix(m, 41.5, -4.0);
		until("report", () -> participantes(2).contains("\"Dor\":\"201\""));
		// A second fix 0.0005 degrees further north gives today's track its second point.
		fix(m, 41.5005, -4.0);
		// a long press on the SOS button reports at once with the SOS flag, and again without it
		View sos = m.findViewById(R.id.floatingActionButtonSOS);
		sos.performLongClick();
		until("SOS", () -> "SOS recibido".equals(ShadowToast.getTextOfLatestToast()) && participantes(2).contains("\"SOS\":\"1\""));
		sos.performLongClick();
		until("SOS off", () -> participantes(2).contains("\"SOS\":\"0\""));
		// both fixes are in today's track
		File f = new File(Util.creaDirectorios(m, "Tracks"), Util.dameFecha() + "_31.gps");
		assertTrue(f.getPath(), f.isFile());
		// The app's handle on the track database is closed before the test opens the same file
		// read-only.
		m.track.closeDB();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			// Two fixes were delivered, so the track holds two rows.
			assertEquals(2, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM track", null));
		}
	}
}
