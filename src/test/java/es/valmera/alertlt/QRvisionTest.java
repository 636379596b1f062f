/*
 * Exercises the QR check-in screen against the test server. It logs the organiser in on the main
 * screen, opens QRvision from its menu, and then drives ScanQRActivity with a generated QR image
 * named in the camera.frame system property. The checks cover the decoded text, the rows written
 * to the team workbook, the export copy, and the GPS report read back from the server. until keeps
 * both real time and the main looper moving while waiting for background work.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import es.valmera.alertlt.QRvision.QRvision;
import es.valmera.alertlt.QRvision.ScanQRActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** QR check-in, from MainActivity's menu item QRvision (organiser 7, rally 1 on the rally server). */
@RunWith(RobolectricTestRunner.class)
public class QRvisionTest {
	/**
	 * Started once, before any test, since each test first waits for rally data from the server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private static void until(BooleanSupplier ok) throws Exception {
		// Polls for up to 10 s of wall time. Each round sleeps 50 ms for background threads and
		// advances the main looper by 100 ms for queued UI work. It fails with "timed out" once
		// the deadline passes.
		for (long end = System.currentTimeMillis() + 10000; !ok.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** MainActivity with the organiser logged in and registered, then its menu item QRvision. */
	private QRvision qrvision() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The organiser's UserID is committed and the permissions granted before MainActivity is
		// built, so its startup already sees them.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("UserID", "7").commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName())).setup().get();
		// Waits until the rally and the category are both 1. The signatures made by signed use
		// that rally number.
		until(() -> Util.getRALLY(m) == 1 && Util.getCATEGORIA(m) == 1);
		m.onContextItemSelected(new RoboMenuItem(R.id.QRvision));
		return Robolectric.buildActivity(QRvision.class, MainActivityTest.next(m)).setup().get();
	}

	/** The scan button, then the camera looking at a QR code holding text, until the screen has reacted to it;
	 * when the screen asks for the camera, the user grants it in the system's dialog, which pauses the screen meanwhile. */
	private ScanQRActivity scan(QRvision q, String text) throws Exception {
		// Encodes the text as a 400 x 400 QR matrix. Set modules become black pixels (0) and the
		// rest white, and the image is saved to a temporary PNG.
		BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) img.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
		File png = File.createTempFile("qrframe", ".png");
		ImageIO.write(img, "png", png);
		// The camera frame is named by a JVM system property, set before the scan button is
		// pressed.
		System.setProperty("camera.frame", png.getPath());
		q.findViewById(R.id.btnScanBarcode).performClick();
		ActivityController<ScanQRActivity> c = Robolectric.buildActivity(ScanQRActivity.class, MainActivityTest.next(q)).setup();
		ScanQRActivity s = c.get();
		SurfaceView sv = s.findViewById(R.id.surfaceView);
		// The surface callbacks are called by hand with the view's holder, standing for the
		// surface being created.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(sv.getHolder());
		// If the screen asked for a permission, the pause, grant and resume mimic the system
		// dialog covering the screen while the user allows the camera.
		if (shadowOf(s).getLastRequestedPermission() != null) {
			c.pause();
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
			c.resume();
		}
		// The scan counts as handled once the SurfaceView is hidden.
		until(() -> sv.getVisibility() == View.GONE);
		return s;
	}

	private static String signed(String body) {
		// The signature line is "#" plus the SHA-256 of the body with "1", the rally number,
		// appended. The forged case below appends "2" instead.
		return body + "\n#" + Util.sha256_hash(body + "1");
	}

	private static String text(Activity a) {
		return ((TextView) a.findViewById(R.id.txtBarcodeValue)).getText().toString();
	}

	@Test
	public void serverTeamListWorkbookThenSignedCrewQR() throws Exception {
		QRvision q = qrvision();
		// Deleted first, so the workbook checked below is the one this test creates.
		File xlsx = new File(q.getExternalFilesDir(null), "Rally Sierra Norte.xlsx");
		xlsx.delete();
		// Nuevo fills the screen with the team list, which contains dorsal 102. Only then does
		// buttonT appear, and pressing it creates the workbook named after the rally.
		q.onContextItemSelected(new RoboMenuItem(R.id.Nuevo));
		until(() -> q.findViewById(R.id.buttonT).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) q.findViewById(R.id.textView15)).getText().toString().contains("<dorsal>102</dorsal>"));
		q.findViewById(R.id.buttonT).performClick();
		assertEquals(xlsx.getAbsolutePath(), ((TextView) q.findViewById(R.id.textViewExcel)).getText().toString());

		// The body lines are the dorsal (101), the stage file and a .gps file name, followed by
		// one line per waypoint.
		String qr = signed("101\netapa1.gpx\nsierra.gps\nWP1,DZ,1,08:00,0.00\nWP2,FZ,1,08:30,12.50");
		ScanQRActivity s = scan(q, qr);
		// Before saving, the screen shows the raw scanned text. After Guardar it shows the dorsal
		// and the stage.
		assertEquals(qr, text(s));
		assertEquals(View.VISIBLE, s.findViewById(R.id.Guardar).getVisibility());
		s.findViewById(R.id.Guardar).performClick();
		assertEquals("Dorsal: 101\nEtapa: etapa1.gpx", text(s));
		try (Workbook w = new XSSFWorkbook(xlsx)) {
			Sheet h = w.getSheetAt(0);
			DataFormatter f = new DataFormatter();
			// In the server-made workbook, row 0 gets the stage name in column 3. Dorsal 101's row
			// keeps the dorsal and the name in columns 0 and 1, and takes the waypoint lines,
			// newline-joined, in column 3.
			assertEquals("etapa1.gpx", f.formatCellValue(h.getRow(0).getCell(3)));
			assertEquals("101", f.formatCellValue(h.getRow(1).getCell(0)));
			assertEquals("Ana Piloto", f.formatCellValue(h.getRow(1).getCell(1)));
			assertEquals("WP1,DZ,1,08:00,0.00\nWP2,FZ,1,08:30,12.50", f.formatCellValue(h.getRow(1).getCell(3)));
		}
		// export: the workbook is copied to the document the user creates
		q.onContextItemSelected(new RoboMenuItem(R.id.Exportar));
		// Exportar asks for a document titled with the rally name. Handing back a file URI makes
		// the screen copy the workbook there, and the test waits until the lengths match before
		// comparing bytes.
		Intent crear = shadowOf(q).getNextStartedActivityForResult().intent;
		assertEquals("Rally Sierra Norte", crear.getStringExtra(Intent.EXTRA_TITLE));
		File copia = File.createTempFile("export", ".xlsx");
		shadowOf(q).receiveResult(crear, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copia)));
		until(() -> copia.length() == xlsx.length());
		assertArrayEquals(Files.readAllBytes(xlsx.toPath()), Files.readAllBytes(copia.toPath()));
	}

	@Test
	public void workbookFromFileUnknownCrewForgedSignatureAndNoGps() throws Exception {
		QRvision q = qrvision();
		// an .xls workbook on the device, imported through the system picker
		File xls = File.createTempFile("equipos", ".xls");
		try (Workbook w = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
			Sheet h = w.createSheet("Equipos");
			h.createRow(0).createCell(0).setCellValue("dorsal");
			h.createRow(1).createCell(0).setCellValue(101);
			w.write(out);
		}
		q.onContextItemSelected(new RoboMenuItem(R.id.Importar));
		Intent elegir = MainActivityTest.next(q);
		// The file picker is told the accepted extensions through its .EXT extra.
		assertEquals(".xlsx;.xls", elegir.getStringExtra(".EXT"));
		// The picked file is copied into the app's external files folder under its own name, and
		// that copy becomes the current workbook.
		shadowOf(q).receiveResult(elegir, Activity.RESULT_OK, MainActivityTest.fromDevice(elegir, "equipos.xls", xls));
		File imported = new File(q.getExternalFilesDir(null), "equipos.xls");
		assertEquals(imported.getPath(), ((TextView) q.findViewById(R.id.textViewExcel)).getText().toString());
		// a signed crew QR is written into it, as .xls
		ScanQRActivity s = scan(q, signed("101\ne1.gpx\nr.gps\nWP1"));
		s.findViewById(R.id.Guardar).performClick();
		assertEquals("Dorsal: 101\nEtapa: e1.gpx", text(s));
		try (Workbook w = new HSSFWorkbook(new FileInputStream(imported))) {
			// With only one column in this sheet, the waypoint text is written to column 1, not to
			// column 3 as in the server-made workbook.
			assertEquals("WP1", w.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
		}
		// a crew the workbook doesn't hold
		s = scan(q, signed("555\ne1.gpx\nr.gps\nWP1"));
		s.findViewById(R.id.Guardar).performClick();
		// A dorsal missing from the workbook still gets the summary, plus a not-found line.
		assertEquals("Dorsal: 555\nEtapa: e1.gpx\nDorsal no encontrado", text(s));
		// a QR signed for another rally: not offered for saving
		String otro = "101\ne1.gpx\nr.gps\nWP1";
		// The hash is made with rally 2, so it does not match rally 1. The screen shows the
		// forged-signature warning and hides Guardar.
		s = scan(q, otro + "\n#" + Util.sha256_hash(otro + "2"));
		assertTrue(text(s).startsWith("!!! FIRMA DIGITAL FALSA !!!"));
		assertEquals(View.GONE, s.findViewById(R.id.Guardar).getVisibility());
		// a dorsal QR with no GPS fix yet
		s = scan(q, "@101");
		// A QR starting with "@" carries only a dorsal. Before any location fix, the screen
		// reports a missing GPS.
		assertEquals("!!! ERROR SIN GPS !!!", text(s));
	}

	@Test
	public void dorsalQRReportsTheGpsPositionToTheServer() throws Exception {
		QRvision q = qrvision();
		// A fresh GPS fix with time and elapsed time set is fed to the location manager before the
		// scan, so the dorsal QR has a position to report.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.41650);
		l.setLongitude(-3.70380);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) q.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// the first scan on a phone that has not granted the camera yet
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.CAMERA");
		ScanQRActivity s = scan(q, "@102");
		assertEquals("android.permission.CAMERA", shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
		until(() -> text(s).startsWith("!!! GUARDADO !!!"));
		// Reads the server's record for rally 1. The coordinates come back as integers scaled by
		// 100000, so -3.70380 is -370380 and 40.41650 is 4041650. The pattern allows each value
		// with or without quotes.
		try (InputStream in = new URL("http://servidor.example/app.php?D=0&R=1").openStream()) {
			String j = new String(in.readAllBytes(), "UTF-8");
			assertTrue(j, j.matches(".*\\{\"Dor\":\"?102\"?,\"Lon\":\"?-370380\"?,\"Lat\":\"?4041650\"?.*"));
		}
	}
}
