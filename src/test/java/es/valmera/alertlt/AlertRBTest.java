package es.valmera.alertlt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.valmera.alertlt.RB_Digital.AlertRB;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The roadbook editor (AlertRB), opened from the main screen's menu by an organiser. */
@RunWith(RobolectricTestRunner.class)
public class AlertRBTest {
	@BeforeClass
	public static void server() throws Exception { TestServer.start(); }

	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	/** Main screen of the organiser (user 7, category 1), then the menu item titled item. */
	static Intent fromMainMenu(String item) throws Exception {
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.GET_ACCOUNTS", "android.permission.CAMERA");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UserID", "7").commit();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100 && Util.getCATEGORIA(m) != 1; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
		return menu(m, m.findViewById(R.id.MENU), item);
	}

	/** Long press on v, then the context menu's item titled item: the activity started next. */
	static Intent menu(Activity a, View v, String item) {
		assertTrue(v.performLongClick());
		idle();
		ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(item)) l.performItemClick(null, i, i);
		idle();
		Intent next;
		while ((next = shadowOf(a).getNextStartedActivity()) != null && next.getComponent() == null && next.getAction() == null);
		return next;
	}

	/** The editor on a roadbook made for the run with PKs at the given metres. */
	static AlertRB editorOn(Intent from, String name, int... pks) {
		Application app = RuntimeEnvironment.getApplication();
		String path = Util.creaDirectorios(app, "Tracks") + "/" + name + ".gps";
		new File(path).delete();
		RoadbookRB rb = new RoadbookRB(app, path);
		for (int p : pks) { PK pk = new PK(); pk.pk = p; pk.x = -3700000 + p * 10; pk.y = 40400000; rb.insertPK(pk); }
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NombreRoadbook_RB", path).putString("DistT_RB", "0.00").commit();
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		AlertRB a = Robolectric.buildActivity(AlertRB.class, from).setup().get();
		idle();
		return a;
	}

	static void enter(AlertRB a, int id, String text) {
		EditText e = a.findViewById(id);
		e.setText(text);
		e.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	static String text(AlertRB a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void click(AlertRB a, int id) { a.findViewById(id).performClick(); idle(); }

	@Test
	public void newRoadbookAndItsPKs() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("NombreRoadbook_RB", "").commit();
		Intent i = fromMainMenu("Editor de roadbook");
		assertEquals(AlertRB.class.getName(), i.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<AlertRB> c = Robolectric.buildActivity(AlertRB.class, i).setup();
		AlertRB a = c.get();
		idle();
		// no roadbook yet: the name is asked
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Nombre del Roadbook", shadowOf(d).getTitle());
		File f = new File(Util.creaDirectorios(a, "Tracks"), "Etapa1.gps");
		f.delete();
		findEdit(d.getWindow().getDecorView()).setText(" Etapa1 ");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("RB: " + f.getPath(), text(a, R.id.Acc));
		// PKs typed in km are created at once
		enter(a, R.id.editTextPK, "1,5");
		enter(a, R.id.editTextPK, "3.25");
		RoadbookRB rb = new RoadbookRB(a, f.getPath());
		assertTrue(rb.existPK(1, 1500) && rb.existPK(1, 3250));
		// waypoint type from the chooser with its open/clear, heading, saved
		a.findViewById(R.id.wptBtn).performLongClick();
		idle();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.getWindow().getDecorView().findViewWithTag("wpc").performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.editOpen).getVisibility());
		((EditText) a.findViewById(R.id.editOpen)).setText("800");
		((EditText) a.findViewById(R.id.editClear)).setText("30");
		((EditText) a.findViewById(R.id.editRumbo)).setText("45");
		click(a, R.id.save_btn_pk);
		PK saved = rb.RetrivePK(1, 3250);
		assertEquals(45, saved.rumbo);
		assertEquals("wpc", saved.tipo);
		assertEquals(800, saved.open);
		assertEquals(30, saved.clear);
		// an imported type is kept when moving across its PK
		PK imported = rb.RetrivePK(1, 1500);
		imported.tipo = "dss";
		rb.insertPK(imported);
		// moving between PKs
		click(a, R.id.primero);
		assertEquals("1.50", text(a, R.id.editTextPK));
		assertEquals("", text(a, R.id.editRumbo));
		click(a, R.id.siguiente);
		assertEquals("3.25", text(a, R.id.editTextPK));
		assertEquals("45", text(a, R.id.editRumbo));
		assertEquals("dss", rb.RetrivePK(1, 1500).tipo);
		assertEquals("wpc", rb.RetrivePK(1, 3250).tipo);
		// photo notes: the camera app, which the manifest's query makes visible, writes the photo that becomes the notes
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()))
				.matches("(?s).*<queries>\\s*<intent>\\s*<action android:name=\"android.media.action.IMAGE_CAPTURE\" />.*"));
		android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
		camera.activityInfo = new android.content.pm.ActivityInfo();
		camera.activityInfo.packageName = "camara";
		camera.activityInfo.name = "camara.Foto";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		click(a, R.id.anterior);
		click(a, R.id.imageFoto1);
		Intent photo = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
		Bitmap red = Bitmap.createBitmap(720, 488, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (java.io.OutputStream o = a.getContentResolver().openOutputStream(photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) { red.compress(Bitmap.CompressFormat.JPEG, 90, o); }
		// the editor is recreated while the camera app is in front: the photo goes to the PK shown, whose type stays
		c.recreate();
		a = c.get();
		shadowOf(a).receiveResult(photo, Activity.RESULT_OK, null);
		assertEquals("1.50", text(a, R.id.editTextPK));
		assertEquals("dss", rb.RetrivePK(1, 1500).tipo);
		Bitmap notes = rb.RetrivePK(1, 1500).getNotes();
		assertEquals(360, notes.getWidth());
		assertTrue(Color.red(notes.getPixel(180, 100)) > 240 && Color.green(notes.getPixel(180, 100)) < 15);
		// delete asks, then shows the previous PK
		click(a, R.id.siguiente);
		click(a, R.id.DeletePK);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(rb.existPK(1, 3250));
		assertEquals("1.50", text(a, R.id.editTextPK));
	}

	@Test
	public void renumberAndDanger() throws Exception {
		AlertRB a = editorOn(null, "Reglas", 1000, 2000, 3000);
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Reglas.gps");
		click(a, R.id.anterior);
		assertEquals("2.00", text(a, R.id.editTextPK));
		// renumber from here: 2000 -> 2300 moves 3000 too
		click(a, R.id.editarDist);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editTextNewDist)).setText("2.3");
		((android.widget.CheckBox) d.findViewById(R.id.checkBox)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(rb.existPK(1, 1000) && rb.existPK(1, 2300) && rb.existPK(1, 3300) && !rb.existPK(1, 3000));
		// danger: spinner position 2 is stored as level 3 and shown back at position 2
		((Spinner) a.findViewById(R.id.danger_spinner)).setSelection(2);
		idle();
		click(a, R.id.save_btn_pk);
		assertEquals(3, rb.RetrivePK(1, 2300).danger);
		click(a, R.id.primero);
		click(a, R.id.siguiente);
		assertEquals(2, ((Spinner) a.findViewById(R.id.danger_spinner)).getSelectedItemPosition());
		// deleting the first PK shows the next one, and a move does not store the deleted one again
		click(a, R.id.primero);
		click(a, R.id.DeletePK);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2.30", text(a, R.id.editTextPK));
		click(a, R.id.siguiente);
		assertFalse(rb.existPK(1, 1000));
	}

	@Test
	public void dates() throws Exception {
		AlertRB a = editorOn(null, "Fechas", 1000);
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Fechas.gps");
		ViewGroup f = menuRB(a, "Fechas del roadbook");
		assertEquals("aaaammdd", ((EditText) f.getChildAt(0)).getHint());
		accept(f, "20240301", "20240310");
		// stored as the window GoogleMaps reads: [1] the last day, [2] the first, [0] the day set
		assertArrayEquals(new Integer[] {Integer.parseInt(Util.dameFecha()), 20240310, 20240301}, rb.GetFechas());
		// shown again, then changed
		f = menuRB(a, "Fechas del roadbook");
		assertEquals("20240301", ((EditText) f.getChildAt(0)).getText().toString());
		assertEquals("20240310", ((EditText) f.getChildAt(1)).getText().toString());
		accept(f, "20240301", "20991231");
		assertEquals(20991231, (int) rb.GetFechas()[1]);
	}

	@Test
	public void unlockKey() throws Exception {
		AlertRB a = editorOn(null, "Clave", 1000);
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Clave.gps");
		assertFalse(rb.GetClaveDesbloqueo(""));
		accept(menuRB(a, "Clave de desbloqueo"), "Ruta 7");
		assertFalse(rb.GetClaveDesbloqueo("ruta 7"));
		assertTrue(rb.GetClaveDesbloqueo("Ruta 7"));
		// dates set after the key go into the same meta row and keep it
		accept(menuRB(a, "Fechas del roadbook"), "20240301", "20991231");
		assertEquals(20991231, (int) rb.GetFechas()[1]);
		// a new key replaces the old one
		accept(menuRB(a, "Clave de desbloqueo"), "Ruta 8");
		assertFalse(rb.GetClaveDesbloqueo("Ruta 7"));
		assertTrue(rb.GetClaveDesbloqueo("Ruta 8"));
		assertEquals(20240301, (int) rb.GetFechas()[2]);
	}

	@Test
	public void vacuum() throws Exception {
		AlertRB a = editorOn(null, "Compactar", 1000, 2000);
		menu(a, a.findViewById(R.id.Menu), "Compactar base de datos");
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Compactar.gps");
		assertTrue(rb.existPK(1, 1000) && rb.existPK(1, 2000));
		click(a, R.id.primero);
		assertEquals("1.00", text(a, R.id.editTextPK));
	}

	@Test
	public void odometerAndTrackFromGPS() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		AlertRB a = editorOn(null, "Odometro", 1000);
		a.findViewById(R.id.GPS).performLongClick();
		idle();
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		fix(lm, 40.4, 10);          // first fix: reference only
		assertEquals("RB: Odometro  ---º  40.40000  10  -3.70000", text(a, R.id.Acc));
		fix(lm, 40.40225, 10);      // 250 m north
		fix(lm, 40.5, 50);          // too inaccurate: dropped
		fix(lm, 40.40227, 10);      // 2 m: neither summed nor recorded
		assertEquals("1.25", text(a, R.id.DistT1));   // counted on from the PK shown (1.00)
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Odometro.gps");
		assertEquals(2, rb.trackReadGPS().getPoints().size());
		// a PK at the odometer reading with the last counted fix's coordinates
		a.findViewById(R.id.setPK).performLongClick();
		click(a, R.id.save_btn_pk);
		assertEquals(40402250, rb.RetrivePK(1, 1250).y);
		// off: fixes no longer reach the editor
		a.findViewById(R.id.GPS).performLongClick();
		idle();
		fix(lm, 40.41, 10);
		assertEquals("1.25", text(a, R.id.DistT1));
		assertEquals("RB: Odometro", text(a, R.id.Acc));
		// a long press on the odometer sets it to the PK field, and leaves it with the field empty
		((EditText) a.findViewById(R.id.editTextPK)).setText("2,5");
		a.findViewById(R.id.DistT1).performLongClick();
		assertEquals("2.50", text(a, R.id.DistT1));
		((EditText) a.findViewById(R.id.editTextPK)).setText("");
		a.findViewById(R.id.DistT1).performLongClick();
		assertEquals("2.50", text(a, R.id.DistT1));
	}

	@Test
	public void movesAcrossTramos() throws Exception {
		AlertRB a = editorOn(null, "Tramos", 1000, 2000);
		RoadbookRB rb = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Tramos.gps");
		for (int p : new int[] {3000, 4000}) { PK pk = new PK(); pk.tramo = 2; pk.pk = p; rb.insertPK(pk); }
		click(a, R.id.ultimo);
		assertEquals("4.00", text(a, R.id.editTextPK));
		click(a, R.id.anterior);
		assertEquals("3.00", text(a, R.id.editTextPK));
		click(a, R.id.anterior);
		assertEquals("2.00", text(a, R.id.editTextPK));
		click(a, R.id.siguiente);
		assertEquals("3.00", text(a, R.id.editTextPK));
	}

	static void fix(ShadowLocationManager lm, double lat, float acc) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-3.7);
		l.setAccuracy(acc);
		l.setTime(System.currentTimeMillis());
		lm.simulateLocation(l);
		idle();
	}

	/** The editor's menu item titled item: the fields of the dialog it opens. */
	static ViewGroup menuRB(AlertRB a, String item) {
		menu(a, a.findViewById(R.id.Menu), item);
		return (ViewGroup) findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getParent();
	}

	static void accept(ViewGroup fields, String... texts) {
		for (int i = 0; i < texts.length; i++) ((EditText) fields.getChildAt(i)).setText(texts[i]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}
}
