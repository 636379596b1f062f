package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.Ficheros.Item;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

/** Main screen: start, opening a roadbook PDF, GPS odometer, scroll keys and position readout. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final AtomicInteger sounds = new AtomicInteger();
	Context app;
	File ext;

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ext = app.getExternalFilesDir(null);
		// the phone plays the app's sounds: every MediaPlayer.create is counted
		ShadowMediaPlayer.setMediaInfoProvider(ds -> { sounds.incrementAndGet(); return new ShadowMediaPlayer.MediaInfo(100, 0); });
	}

	static void prefs(String... kv) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < kv.length; i += 2) e.putString(kv[i], kv[i + 1]);
		e.commit();
	}

	static String pref(String k) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(k, null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier ok) throws Exception {
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) { idle(); Thread.sleep(50); }
		assertTrue(ok.getAsBoolean());
	}

	/** A crew member of rally 1 (user 21, dorsal 101) who registered before. */
	static void crew() {
		prefs("UserID", "21", "DORSAL", "101", "RALLY", "1");
	}

	static MainActivity start(Intent i) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS");
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		idle();
		return a;
	}

	static MainActivity start() {
		Context c = RuntimeEnvironment.getApplication();
		return start(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	/** A roadbook PDF of the given pages, locked with the password of a rally, and its entries (tramo, pk in m). */
	File roadbook(String name, String password, int... tramoPk) throws Exception {
		File f = new File(ext, "PDF/" + name);
		f.getParentFile().mkdirs();
		try (PDDocument d = new PDDocument()) {
			for (int i = 0; i < 4; i++) d.addPage(new PDPage());
			StandardProtectionPolicy p = new StandardProtectionPolicy("owner", password, new AccessPermission());
			p.setEncryptionKeyLength(128);
			d.protect(p);
			d.save(f);
		}
		RoadbookRB rb = new RoadbookRB(app, Util.quitaExtension(f.getPath()) + ".gps");
		for (int i = 0; i < tramoPk.length; i += 2) {
			PK pk = new PK();
			pk.tramo = tramoPk[i];
			pk.pk = tramoPk[i + 1];
			rb.insertPK(pk);
		}
		return f;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The GPS gives a fix (accuracy 5 m) at t seconds. */
	static void fix(double lat, double lon, float speed, float bearing, int t) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setTime(1_700_000_000_000L + t * 1000L);
		l.setElapsedRealtimeNanos(t * 1_000_000_000L);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** Types a value on the keypad dialog that a tap on the total opens, then OK. */
	static void keypad(MainActivity a, String value) {
		a.findViewById(R.id.DistT).performClick();
		Dialog d = shown(x -> x.findViewById(R.id.b12) != null);
		d.findViewById(R.id.b12).performLongClick();
		int[] keys = {R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7, R.id.b8, R.id.b9};
		for (char c : value.toCharArray()) d.findViewById(c == '.' ? R.id.b11 : keys[c - '0']).performClick();
		d.findViewById(R.id.bOK).performClick();
		idle();
	}

	/** The next screen the activity started (the battery settings request has no component). */
	static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		while (i != null && i.getComponent() == null) i = shadowOf(a).getNextStartedActivity();
		return i;
	}

	/** The last shown dialog of that kind (a server alert may come in between). */
	static Dialog shown(java.util.function.Predicate<Dialog> kind) {
		java.util.List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing() && kind.test(l.get(i))) return l.get(i);
		throw new AssertionError("no such dialog");
	}

	/** Long press on MENU opens the context menu `main`; picks the item with that title. */
	static void menu(MainActivity a, String title) {
		a.findViewById(R.id.MENU).performLongClick();
		idle();
		ListView l = ((AlertDialog) shown(x -> x instanceof AlertDialog && ((AlertDialog) x).getListView() != null)).getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(title)) { shadowOf(l).performItemClick(i); idle(); return; }
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void startRegistersCrewAndReopensLastRoadbook() throws Exception {
		crew();
		File pdf = roadbook("etapa1.pdf", "PDF_PASSWORD1", 3000, 12500);
		prefs("NombreRoadbook", pdf.getPath(), "Position", "2500");
		MainActivity a = start();
		for (String d : new String[] {"PDF", "mapfiles", "Tracks"}) assertTrue(new File(ext, d).isDirectory());
		assertTrue(new File(ext, "PDF/bluetooth.xml").isFile());
		assertTrue(new File(ext, "PDF/Lexico pdfroadbook.pdf").isFile());
		await(() -> "Rally Sierra Norte".equals(pref("NOMBRERALLY")));
		assertEquals("101", pref("DORSAL"));
		assertEquals("2", pref("CATEGORIA"));
		assertEquals("sierranorte", pref("NOMBREBBDD"));
		assertEquals("http://servidor.example/", pref("AltServer"));
		assertEquals(Util.dameFecha(), pref("UltimaConexion"));
		// the roadbook opened with the rally's password at the stored position; next entry 12.50 km
		assertEquals("2500", text(a, R.id.Position));
		assertEquals("12.50", text(a, R.id.Position2));
	}

	@Test
	public void startGates() throws Exception {
		// first start: the app asks for the permissions and goes no further
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		assertEquals(2, asked.length);
		a.onRequestPermissionsResult(MainActivity.REQUEST_ID_MULTIPLE_PERMISSIONS, asked, new int[] {0, 0});
		assertTrue(a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// granted but no user: the login screen opens
		a = start();
		assertEquals(Login.class.getName(), next(a).getComponent().getClassName());
		// a user the server does not know gets dorsal -1: no map, no SOS
		prefs("UserID", "9999");
		a = start();
		await(() -> "-1".equals(pref("DORSAL")));
		assertTrue(((FloatingActionButton) a.findViewById(R.id.floatingActionButton)).isOrWillBeHidden());
	}

	@Test
	public void opensRoadbookFromChooserImportAndViewIntent() throws Exception {
		crew();
		MainActivity a = start();
		File pdf = roadbook("etapa2.pdf", "PDF_PASSWORD1", 5000, 7300);
		menu(a, "Abrir roadbook");
		Intent chooser = next(a);
		Activity fc = Robolectric.buildActivity(FileChooser.class, chooser).setup().get();
		ListView files = fc.findViewById(R.id.listViewFiles);
		int row = 0;
		while (!((Item) files.getAdapter().getItem(row)).getName().equals("etapa2.pdf")) row++;
		shadowOf(files).performItemClick(row);
		shadowOf(a).receiveResult(chooser, shadowOf(fc).getResultCode(), shadowOf(fc).getResultIntent());
		idle();
		assertEquals(pdf.getPath(), pref("NombreRoadbook"));
		assertEquals("7.30", text(a, R.id.Position2));
		// import from the device: the system picker hands a content Uri
		menu(a, "Importar PDF");
		Intent imp = next(a);
		Intent copied = fromDevice(imp, "tramo3.pdf", pdf);
		File imported = new File(ext, "PDF/tramo3.pdf");
		assertEquals(pdf.length(), imported.length());
		shadowOf(a).receiveResult(imp, Activity.RESULT_OK, copied);
		idle();
		assertEquals(imported.getPath(), pref("NombreRoadbook"));
		// two picked at once, the first slower to read: both copied whole before the import returns
		Uri lento = Uri.parse("content://docs/tramo4.pdf"), otro = Uri.parse("content://docs/tramo5.pdf");
		shadowOf(app.getContentResolver()).registerInputStream(lento, new FilterInputStream(new ByteArrayInputStream(Files.readAllBytes(pdf.toPath()))) {
			@Override public int read(byte[] b, int off, int len) throws IOException {
				try { Thread.sleep(500); } catch (InterruptedException e) { throw new InterruptedIOException(); }
				return super.read(b, off, len);
			}
		});
		shadowOf(app.getContentResolver()).registerInputStream(otro, new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())));
		ClipData dos = new ClipData("docs", new String[] {"application/pdf"}, new ClipData.Item(lento));
		dos.addItem(new ClipData.Item(otro));
		Intent ambos = new Intent();
		ambos.setClipData(dos);
		Activity im = picked(imp, ambos);
		await(im::isFinishing);
		assertEquals(pdf.length(), new File(ext, "PDF/tramo4.pdf").length());
		assertEquals(pdf.length(), new File(ext, "PDF/tramo5.pdf").length());
		shadowOf(a).receiveResult(imp, Activity.RESULT_OK, shadowOf(im).getResultIntent());
		idle();
		assertEquals(new File(ext, "PDF/tramo4.pdf").getPath(), pref("NombreRoadbook"));
		// a copy that breaks off is no import: the screen stays with the error, the part copied goes
		Uri roto = Uri.parse("content://docs/tramo6.pdf");
		shadowOf(app.getContentResolver()).registerInputStream(roto, new InputStream() {
			int n;
			@Override public int read() throws IOException { if (n++ < 100) return 'x'; throw new IOException("sin conexión"); }
		});
		Activity fallo = picked(imp, new Intent().setData(roto));
		await(() -> fallo.isFinishing() || !text(fallo, R.id.TextInformeError2).isEmpty());
		assertFalse(fallo.isFinishing());
		assertFalse(new File(ext, "PDF/tramo6.pdf").exists());
		// a PDF handed in by another app (VIEW): copied into PDF/ and opened at the top
		shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://docs/visto.pdf"), new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())));
		prefs("Position", "4000");
		a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs/visto.pdf")));
		assertEquals(new File(ext, "PDF/visto.pdf").getPath(), pref("NombreRoadbook"));
		assertEquals(pdf.length(), new File(ext, "PDF/visto.pdf").length());
		assertEquals("0", text(a, R.id.Position));
	}

	@Test
	public void odometerCountsGpsAndKeypad() throws Exception {
		crew();
		MainActivity a = start();
		fix(40.0, -3.0, 25, 90, 0);
		fix(40.001, -3.0, 25, 90, 1);
		assertEquals("0.11", text(a, R.id.DistT));
		assertEquals("0.11", text(a, R.id.Mas));
		assertEquals("090", text(a, R.id.Speed));
		assertEquals("090º", text(a, R.id.Heading));
		await(() -> text(a, R.id.UTC).matches("\\d\\d:\\d\\d:\\d\\d"));
		keypad(a, "12.5");
		assertEquals("12.50", text(a, R.id.DistT));
		a.findViewById(R.id.Mas1).performClick();
		assertEquals("12.51", text(a, R.id.DistT));
		a.findViewById(R.id.Menos1).performClick();
		a.findViewById(R.id.Menos1).performClick();
		assertEquals("12.49", text(a, R.id.DistT));
		fix(40.002, -3.0, 25, 90, 2);
		assertEquals("12.60", text(a, R.id.DistT));
		assertEquals("0.11", text(a, R.id.Mas));
		a.findViewById(R.id.Mas).performClick();
		assertEquals("0.00", text(a, R.id.Mas));
		// a fix under 2 m away or less accurate than 30 m adds nothing
		fix(40.002015, -3.0, 25, 90, 3);
		assertEquals("12.60", text(a, R.id.DistT));
	}

	@Test
	public void clockStopsWithTheScreen() throws Exception {
		// closed otherwise than by the exit dialog (Back in an alert, the offline gate): the one-second timer goes with it
		crew();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		await(() -> a.contadorSegundos > 1);
		a.finish();
		c.pause().stop().destroy();
		Thread.sleep(100);
		idle();
		long n = a.contadorSegundos;
		Thread.sleep(1500);
		idle();
		assertEquals(n, (long) a.contadorSegundos);
	}

	@Test
	public void autoModeBeepsAndJumpsToNextEntry() throws Exception {
		crew();
		prefs("NombreRoadbook", roadbook("auto.pdf", "PDF_PASSWORD1", 3000, 1000, 6000, 2000).getPath());
		MainActivity a = start();
		assertEquals("1.00", text(a, R.id.Position2));
		a.findViewById(R.id.auto).performClick();
		assertEquals("3000", text(a, R.id.Position));
		assertEquals("1.00", text(a, R.id.Mas));
		int before = sounds.get();
		keypad(a, "0.92");
		assertEquals("0.08", text(a, R.id.Mas));
		assertEquals(before + 1, sounds.get());
		// long press on the total: it jumps to the next entry's km
		a.findViewById(R.id.DistT).performLongClick();
		assertEquals("1.00", text(a, R.id.DistT));
		fix(40.0, -3.0, 20, 0, 0);
		fix(40.0008, -3.0, 20, 0, 1);
		// 89 m past the entry: the view moves to the next one
		assertEquals("6000", text(a, R.id.Position));
		assertEquals("0.91", text(a, R.id.Mas));
	}

	@Test
	public void scrollKeysMoveAndReadNextEntry() throws Exception {
		crew();
		prefs("NombreRoadbook", roadbook("scroll.pdf", "PDF_PASSWORD1", 3000, 1000, 3020, 1500).getPath(), "Position", "3000");
		MainActivity a = start();
		assertEquals("1.00", text(a, R.id.Position2));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		int p = Integer.parseInt(text(a, R.id.Position));
		assertTrue(p >= 3021 && p <= 3023);
		assertEquals("", text(a, R.id.Position2));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		p = Integer.parseInt(text(a, R.id.Position));
		assertTrue(p >= 2975 && p <= 2977);
		assertEquals("1.00", text(a, R.id.Position2));
		// a wrong password (another rally's) opens nothing: the readout stays as laid out
		prefs("RALLY", "2");
		a = start();
		assertEquals("0", text(a, R.id.Position));
		assertEquals("", text(a, R.id.Position2));
	}

	/** ImportarFicheros started by imp, handed the device's document `name` (the bytes of from) by the system
	 * picker: its result once the copy is done. */
	static Intent fromDevice(Intent imp, String name, File from) throws Exception {
		Robolectric.setupContentProvider(Docs.class, "docs");
		Docs.from = from;
		Uri doc = Uri.parse("content://docs/" + name);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(Files.readAllBytes(from.toPath())));
		Activity im = picked(imp, new Intent().setData(doc));
		await(im::isFinishing);
		return shadowOf(im).getResultIntent();
	}

	/** ImportarFicheros started by imp, handed what the system picker returned (picked: setData or setClipData). */
	static Activity picked(Intent imp, Intent picked) {
		Activity im = Robolectric.buildActivity(ImportarFicheros.class, imp).setup().get();
		shadowOf(im).receiveResult(shadowOf(im).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		return im;
	}

	/** The device's document store: names the file `from` under any name (its bytes: registered streams). */
	public static class Docs extends ContentProvider {
		static File from;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {u.getLastPathSegment(), from.length()});
			return c;
		}
		@Override public String getType(Uri u) { return "application/pdf"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
