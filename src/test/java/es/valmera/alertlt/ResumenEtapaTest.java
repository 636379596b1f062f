/*
 * Robolectric test of the stage report flow. A map is opened as user 7 with a two-waypoint
 * roadbook, and a day's track of 31 points is written. ResumenEtapa turns the chosen track into a
 * PDF, and the export screen copies that PDF to a document the user creates. The helpers idle the
 * main looper 600 ms after each step, and choose answers a pending FileChooser request with a file
 * path, which is how every file pick here is made. PDFBox checks the PDF's text and renders it so
 * ZXing can read the QR code and the hash printed below it.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import es.valmera.alertlt.RB_Digital.RoadbookRB;

/** The stage report: GoogleMaps' menu InformeEtapa -> ResumenEtapa -> the chosen day's track ->
 * WPInform PDF (table, QR with hash) -> PDFViewActivity; and its export (ExportarInformeEtapa). */
@RunWith(RobolectricTestRunner.class)
public class ResumenEtapaTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/** Maps of earlier tests keep ticking over the shared static waypoint lists (see GoogleMapsTest). */
	@org.junit.Before
	public void ownWaypointLists() {
		GoogleMaps.wptListNav = null;
		GoogleMaps.wptList = new java.util.ArrayList<>();
	}

	private static void idle() {
		// 600 ms of simulated time runs the posted and delayed tasks the screens queue after each
		// step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static <T extends Activity> T start(Class<T> cls, Intent i) {
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	private static void choose(Activity a, File f) {
		// The FileChooser intent the activity started is answered with RESULT_OK and the path in
		// the "GetFileName" extra.
		shadowOf(a).receiveResult(EditModeTest.next(a, es.valmera.alertlt.Ficheros.FileChooser.class), Activity.RESULT_OK, new Intent().putExtra("GetFileName", f.getAbsolutePath()));
		idle();
	}

	/** Opens the map as user 7 (dorsal 900, rally 1) with a roadbook of two waypoints loaded. */
	private static GoogleMaps mapWithRoadbook(File tracks) {
		Context c = RuntimeEnvironment.getApplication();
		// These preferences set user 7 with dorsal 900 in rally 1 and category 1 before any screen
		// starts.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("UserID", "7").putString("DORSAL", "900")
				.putString("RALLY", "1").putString("CATEGORIA", "1").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.floatingActionButton).performClick();
		// The main screen's floating button starts GoogleMaps, and the map activity is built from
		// that intent.
		GoogleMaps maps = start(GoogleMaps.class, EditModeTest.next(main, GoogleMaps.class));
		File rb = new File(tracks, "etapa.gps");
		RoadbookRB r = new RoadbookRB(c, rb.getAbsolutePath());
		// Two waypoints: km 1 gets pk 1000 and y 40009000, km 2 gets pk 2000 and y 40018000. Both
		// have x -3000000, type "wpm", open 800 and clear 90, which give the PDF rows "1 800 90"
		// and "2 800 90".
		for (int km = 1; km <= 2; km++) {
			PK pk = new PK();
			pk.pk = km * 1000;
			pk.y = 40000000 + km * 9000;
			pk.x = -3000000;
			pk.v = 1;
			pk.tipo = "wpm";
			pk.open = 800;
			pk.clear = 90;
			r.insertPK(pk);
		}
		// The Track menu item asks for a file, and choosing the roadbook file loads it into the
		// map.
		maps.onContextItemSelected(new RoboMenuItem(R.id.Track));
		choose(maps, rb);
		return maps;
	}

	@Test
	public void stageReportPdfWithTableAndQr() throws Exception {
		File tracks = Util.creaDirectorios(RuntimeEnvironment.getApplication(), "Tracks");
		GoogleMaps maps = mapWithRoadbook(tracks);
		// the day's track: north along the waypoints, a point every 10 s
		File day = new File(tracks, "20261217_7.gps");
		RoadbookRB t = new RoadbookRB(RuntimeEnvironment.getApplication(), day.getAbsolutePath());
		// 31 points from latitude 40.000 to 40.030 in 0.001 steps at longitude -3.0, with
		// timestamps 10 s apart, so the track spans 300 s.
		for (int i = 0; i <= 30; i++) {
			Location l = new Location("gps");
			l.setLatitude(40.0 + i * 0.001);
			l.setLongitude(-3.0);
			l.setTime(1_700_000_000_000L + i * 10_000L);
			t.insertLocation(l);
		}
		maps.onContextItemSelected(new RoboMenuItem(R.id.InformeEtapa));
		ResumenEtapa resumen = start(ResumenEtapa.class, EditModeTest.next(maps, ResumenEtapa.class));
		// The header shows today's date from Util.dameFecha and the stored user ID, not the date
		// of the track chosen next.
		assertEquals("FECHA: " + Util.dameFecha() + "  ID: 7", ((TextView) resumen.findViewById(R.id.FechaTrack2)).getText().toString());
		// Picking the track builds the PDF, starts PDFViewActivity with its path in "fileName" and
		// finishes ResumenEtapa.
		choose(resumen, day);
		Intent view = EditModeTest.next(resumen, PDFViewActivity.class);
		File pdf = new File(view.getStringExtra("fileName"));
		// The report name joins the roadbook's base name, "_" and the track's base name, and the
		// report sits in the same Tracks folder.
		assertEquals(new File(tracks, "etapa_20261217_7.pdf"), pdf);
		assertTrue(resumen.isFinishing());
		start(PDFViewActivity.class, view);

		try (PDDocument doc = Loader.loadPDF(pdf)) {
			String text = new PDFTextStripper().getText(doc);
			for (String s : new String[] {"Resumen de la Etapa", "DORSAL: 900", "etapa", "20261217_7.gps", "Type", "Open", "Clear", "Date",
					"1 800 90", "2 800 90", "1.00 40", "2.00 40"}) // the type by its icon
				assertTrue(s, text.contains(s));
			// Page 0 is rendered at 150 DPI, and its ARGB pixels go to QRCodeReader through a
			// luminance source and a hybrid binarizer.
			BufferedImage img = new PDFRenderer(doc).renderImageWithDPI(0, 150);
			int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
			// summary lines, then '#' and the hash (Util.sha256_hash) of the summary with the rally id, printed below the QR
			String[] parts = qr.split("\n#");
			assertTrue(qr, parts[0].startsWith("900\netapa\n20261217_7.gps\n1,wpm,"));
			// The first three lines are dorsal, roadbook name and track file name, so what remains
			// is one line per waypoint: 2.
			assertEquals(2, parts[0].split("\n").length - 3);
			// The hash covers the summary with the rally ID "1" appended, rebuilt here with
			// Util.sha256_hash.
			assertEquals(Util.sha256_hash(parts[0] + "1"), parts[1]);
			// Whitespace is stripped from the extracted text so the printed hash matches even if
			// extraction splits it.
			assertTrue(text.replaceAll("\\s", "").contains(parts[1]));
		}

		// export: the report picked from Tracks/ is copied to the document the user creates
		maps.onContextItemSelected(new RoboMenuItem(R.id.ExportarInformeEtapa));
		// The controller is kept so that the export activity can be recreated later.
		ActivityController<activity_exportar> c = Robolectric.buildActivity(activity_exportar.class, EditModeTest.next(maps, activity_exportar.class)).setup();
		idle();
		choose(c.get(), pdf);
		// After the pick, the next started activity is the create-document request for a PDF.
		Intent create = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		assertEquals("application/pdf", create.getType());
		// turned while the create screen is open: no second chooser, the report picked is kept
		activity_exportar exp = c.recreate().get();
		// Drains every intent started since, failing on any that targets FileChooser.
		for (Intent n; (n = shadowOf(exp).getNextStartedActivity()) != null; ) assertFalse(n.toString(), String.valueOf(n.getComponent()).contains("FileChooser"));
		File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.pdf");
		// The create request is answered with a file Uri in the cache folder, and the copy is
		// written through that Uri.
		shadowOf(exp).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));
		assertTrue(exp.isFinishing());
		// and the copy leaves neither file open
		for (File f : new File("/proc/self/fd").listFiles())
			assertFalse(f.getCanonicalFile().equals(out.getCanonicalFile()) || f.getCanonicalFile().equals(pdf.getCanonicalFile()));
	}
}
