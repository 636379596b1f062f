/*
 * Robolectric tests of MainActivity's file transfers and Login's account path against the rally
 * test server, using ReportTest's start and until helpers. registrado stores user ID 21 and waits
 * for dorsal 101 to register, which the download and upload tests need first. The download test
 * checks the roadbook PDF and its .gps entries against the server's data folder. The upload test
 * sends a one-point track and reads the reply. The login test covers an account chosen on the
 * phone and a refused PIN whose request keeps the e-mail and PIN out of the server's log.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.valmera.alertlt.Ficheros.FileChooser;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Roadbook download (Descargar), track upload (SubirTrack) and Login's account path. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	private static MainActivity registrado() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserID", "21").commit();
		MainActivity m = ReportTest.start();
		ReportTest.until("registration", () -> Util.getDORSAL(m) == 101);
		return m;
	}

	@Test
	public void downloadsARoadbookWithItsEntries() throws Exception {
		MainActivity m = registrado();
		m.onContextItemSelected(new RoboMenuItem(R.id.descargarPDF));
		Intent i = EditModeTest.next(m, Descargar.class);
		Descargar d = Robolectric.buildActivity(Descargar.class, i).setup().get();
		ListView l = d.findViewById(R.id.LstRoadbooks1);
		// The adapter is set only once the server's roadbook list has come in, so its presence
		// marks the reply.
		ReportTest.until("list", () -> l.getAdapter() != null);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Etapa1.pdf", l.getAdapter().getItem(0));
		// Clicking the single entry starts the download; Descargar finishes when done, returning
		// the PDF's path in "nombre".
		shadowOf(l).performItemClick(0);
		ReportTest.until("download", d::isFinishing);
		String nombre = shadowOf(d).getResultIntent().getStringExtra("nombre");
		File pdf = new File(Util.creaDirectorios(m, "PDF"), "Etapa1.pdf");
		assertEquals(pdf.getPath(), nombre);
		File data = new File("stubs/rallyserver/data/A/Id001");
		assertArrayEquals(Files.readAllBytes(new File(data, "Etapa1.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		// The .gps entries file can land after the PDF, so the wait compares its length with the
		// server's copy rather than checking that it exists.
		ReportTest.until("entries", () -> new File(pdf.getParentFile(), "Etapa1.gps").length() == new File(data, "Etapa1.gps").length());
		// the main screen opens what came down
		shadowOf(m).receiveResult(i, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(nombre, PreferenceManager.getDefaultSharedPreferences(m).getString("NombreRoadbook", ""));
		assertEquals(0, m.rb.damePKSiguientes(0).size());
	}

	@Test
	public void uploadsATrack() throws Exception {
		MainActivity m = registrado();
		Location l = new Location("gps");
		l.setLatitude(41.0);
		l.setLongitude(-3.5);
		l.setTime(System.currentTimeMillis());
		// A one-point track is written through Track and closed before it is picked; its path is
		// m_fichero plus ".gps".
		Track t = new Track(m);
		t.addLocationToTrack(l);
		t.closeDB();
		File track = new File(t.m_fichero + ".gps");
		m.onContextItemSelected(new RoboMenuItem(R.id.subirTrack));
		SubirTrack s = Robolectric.buildActivity(SubirTrack.class, EditModeTest.next(m, SubirTrack.class)).setup().get();
		// the file chooser hands back the track the user picks
		shadowOf(s).receiveResult(EditModeTest.next(s, FileChooser.class), Activity.RESULT_OK, new Intent().putExtra("GetFileName", track.getPath()));
		TextView informe = s.findViewById(R.id.Informe);
		ReportTest.until("reply", () -> informe.getText().toString().startsWith("Recibido"));
		// The reply names the file with a "D" + dorsal + "_" prefix and gives its byte length,
		// dorsal 101 and rally 1.
		assertEquals("Recibido D101_" + track.getName() + " (" + track.length() + " bytes), dorsal 101, rally 1", informe.getText().toString());
	}

	@Test
	public void loginByPhoneAccountAndRefusedPin() throws Exception {
		MainActivity m = ReportTest.start();
		Login l = Robolectric.buildActivity(Login.class, EditModeTest.next(m, Login.class)).setup().get();
		// the phone's account chooser hands back an e-mail of the rally
		Intent cuentas = shadowOf(l).getNextStartedActivity();
		shadowOf(l).receiveResult(cuentas, Activity.RESULT_OK, new Intent().putExtra("authAccount", "copiloto101@rally.example"));
		View ok = l.findViewById(R.id.buttonOK);
		ReportTest.until("login", () -> ok.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) l.findViewById(R.id.Bienvenida)).getText().toString().contains("Luis Copiloto"));
		assertEquals(22, (int) Util.getUserID(m));
		assertEquals("copiloto101@rally.example", Util.getMAIL(m));

		// a wrong PIN is refused: no user is stored and the screen closes without a result
		Util.setUserID(m, -1);
		// The "Pin" extra opens the e-mail and PIN form.
		l = Robolectric.buildActivity(Login.class, new Intent(m, Login.class).putExtra("Pin", 1)).setup().get();
		((TextView) l.findViewById(R.id.user)).setText("piloto101@rally.example");
		((TextView) l.findViewById(R.id.pin)).setText("9999");
		l.findViewById(R.id.buttonOKPin).performClick();
		View ok2 = l.findViewById(R.id.buttonOK);
		ReportTest.until("refusal", () -> ok2.getVisibility() == View.VISIBLE);
		// On refusal the greeting shows the e-mail that was entered.
		assertTrue(((TextView) l.findViewById(R.id.Bienvenida)).getText().toString().contains("piloto101@rally.example"));
		ok2.performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(l).getResultCode());
		assertEquals(-1, (int) Util.getUserID(m));
		// e-mail and PIN go in the request's body: the server's access log (request lines) holds neither
		String log = new String(Files.readAllBytes(new File("target/rallyserver.log").toPath()), "UTF-8");
		// TestServer sends the server's output to target/rallyserver.log, so only a POST to
		// app.php may appear there, with neither "pin=" nor the e-mail's domain.
		assertTrue(log, log.contains("POST /app.php") && !log.contains("pin=") && !log.contains("rally.example"));
	}
}
