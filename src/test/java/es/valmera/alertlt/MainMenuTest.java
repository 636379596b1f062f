/*
 * Drives the main screen's options menu and hardware keys under Robolectric, using helpers
 * imported from MainActivityTest to prepare and launch the main screen and to read its views and
 * preferences. Each screen a menu item asks for is built by hand from the intent the main screen
 * started. Where a result matters, the child's result code and intent are handed back with
 * receiveResult, as the system would return them. A test server is started once, before any test
 * in the class.
 */
package es.valmera.alertlt;

import static es.valmera.alertlt.MainActivityTest.await;
import static es.valmera.alertlt.MainActivityTest.crew;
import static es.valmera.alertlt.MainActivityTest.keypad;
import static es.valmera.alertlt.MainActivityTest.menu;
import static es.valmera.alertlt.MainActivityTest.next;
import static es.valmera.alertlt.MainActivityTest.pref;
import static es.valmera.alertlt.MainActivityTest.shown;
import static es.valmera.alertlt.MainActivityTest.start;
import static es.valmera.alertlt.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main screen: settings, about, help, Bluetooth key map and hardware keys, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Runs once before all tests, so every test can reach the server the main screen and the about
	 * screen read from.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Picks the menu item and starts the screen it asks for, with the intent it gives. */
	static Activity open(MainActivity a, String title) {
		// Selects the titled item. next then returns the intent that selection started, and the
		// new screen is built from that same intent, so its getIntent carries the extras the main
		// screen put in.
		menu(a, title);
		Intent i = next(a);
		// The cast is unchecked: if the class named in the intent's component is not an Activity,
		// building it fails here.
		return Robolectric.buildActivity((Class<? extends Activity>) classOf(i), i).setup().get();
	}

	static Class<?> classOf(Intent i) {
		// An unknown class name becomes an AssertionError so the test fails at this point. An
		// intent with no component would throw a NullPointerException instead.
		try { return Class.forName(i.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
	}

	static void key(Activity a, int code) {
		// Only the key-down event is sent, with no matching key-up. idle then runs the pending
		// main-looper work so the key's effect is visible to the next assertion.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		MainActivityTest.idle();
	}

	@Test
	public void settingsRoundTrip() {
		crew();
		MainActivity a = start();
		Activity s = open(a, "Ajustes");
		Intent asked = s.getIntent();
		// The settings screen is started with 23 under aScroll. Its getIntent is the very intent
		// open built it from.
		assertEquals(23, asked.getIntExtra("aScroll", 0));
		s.findViewById(R.id.checkBoxVerCentenas).performClick();
		s.findViewById(R.id.Mas1).performClick();
		s.findViewById(R.id.OK).performClick();
		// The settings result is handed back with the request intent read above. The preference
		// checks that follow are made only after the main screen has taken that result.
		shadowOf(a).receiveResult(asked, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("0", pref("verCentenas"));
		assertEquals("1", pref("verMasMenos"));
		// With hundreds hidden (verCentenas "0"), keying 123.45 leaves 23.45 on the distance
		// display: the hundreds digit is dropped.
		keypad(a, "123.45");
		assertEquals("23.45", text(a, R.id.DistT));
		// Cancel hands back nothing
		s = open(a, "Ajustes");
		// The checkbox is ticked again but Cancel is pressed, so verCentenas must stay at the "0"
		// the first round saved.
		s.findViewById(R.id.checkBoxVerCentenas).performClick();
		s.findViewById(R.id.Cancel).performClick();
		shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("0", pref("verCentenas"));
	}

	@Test
	public void aboutShowsRegistrationHelpOpensLinksLongPressLogsOut() throws Exception {
		crew();
		MainActivity a = start();
		// Waits for the rally name preference before opening the about screen, which is expected
		// to show that name.
		await(() -> "Rally Sierra Norte".equals(pref("NOMBRERALLY")));
		Activity h = open(a, "Ayuda");
		// Tapping the video text on the help screen must start an ACTION_VIEW intent carrying the
		// link as its data.
		h.findViewById(R.id.textVideoI).performClick();
		Intent v = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, v.getAction());
		assertEquals("https://youtu.be/example01", v.getDataString());
		Activity about = open(a, "Acerca de");
		assertEquals("21", text(about, R.id.DeviceID));
		assertEquals("101/1/2", text(about, R.id.Dorsal));
		assertEquals("Rally Sierra Norte", text(about, R.id.Rally));
		assertEquals("http://servidor.example/", text(about, R.id.URL));
		// KEYCODE_VOLUME_UP is 24, so the about screen reports the pressed key's code before the
		// slash.
		key(about, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("24 / 0", text(about, R.id.txtKeyCode));
		// A long press logs out: UserID becomes "-1" and Nombre is masked. Login is started for a
		// result with Pin 1, and the about screen finishes.
		about.findViewById(R.id.fullscreen_content).performLongClick();
		assertEquals("-1", pref("UserID"));
		assertEquals("*******", pref("Nombre"));
		Intent login = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("Pin", 0));
		assertTrue(about.isFinishing());
	}

	@Test
	public void bluetoothKeyMapDrivesHardwareKeys() throws Exception {
		crew();
		MainActivity a = start();
		// the factory map: right adds 10 m, left takes them off (stop opens the map, at the end)
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Worked through the factory map: two presses right add 20 m, one press left takes off 10
		// m, leaving 10 m, shown as 0.01.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("0.01", text(a, R.id.DistT));
		// the editor shows the map and the code of a pressed key; saved, the new map takes over
		Activity b = open(a, "Teclas Bluetooth");
		EditText t = b.findViewById(R.id.editTextTextMultiLine);
		// The editor opens with the current map, which includes a totalfordward entry. Pressing F1
		// there shows its key code, 131.
		assertTrue(t.getText().toString().contains("<totalfordward>"));
		key(b, KeyEvent.KEYCODE_F1);
		assertEquals("131", text(b, R.id.txtKeyCode));
		// The new map binds only code 131 to totalfordward. After saving, F1 moves the total from
		// 0.01 to 0.02, and DPAD_RIGHT, which is no longer mapped, leaves it at 0.02.
		t.setText("<bluetooth><totalfordward><keyCode>131</keyCode></totalfordward></bluetooth>");
		b.findViewById(R.id.guardar).performClick();
		assertTrue(b.isFinishing());
		key(a, KeyEvent.KEYCODE_F1);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("0.02", text(a, R.id.DistT));
		// a map that is not XML is replaced by the factory one
		b = open(a, "Teclas Bluetooth");
		((EditText) b.findViewById(R.id.editTextTextMultiLine)).setText("<bluetooth><auto>");
		// An unclosed map is offered to be replaced. Pressing the positive button of that dialog
		// accepts the replacement, and idle lets its handler run before the checks.
		b.findViewById(R.id.guardar).performClick();
		((AlertDialog) shown(d -> d instanceof AlertDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivityTest.idle();
		assertTrue(b.isFinishing());
		// The file written back is the factory map, recognised here by its scrollup entry.
		String xml = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PDF/bluetooth.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("<scrollup>"));
		// With the factory map back, right again adds 10 m (0.02 to 0.03), and the stop key starts
		// the GoogleMaps screen.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("0.03", text(a, R.id.DistT));
		key(a, KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(GoogleMaps.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void exitAsksFirst() {
		crew();
		MainActivity a = start();
		// Back does not leave at once; it shows a confirmation dialog. Its negative button keeps
		// the screen open.
		key(a, KeyEvent.KEYCODE_BACK);
		AlertDialog d = (AlertDialog) shown(x -> x instanceof AlertDialog);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MainActivityTest.idle();
		assertFalse(a.isFinishing());
		menu(a, "Salir");
		((AlertDialog) shown(x -> x instanceof AlertDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The Salir menu item shows the same kind of dialog. Its positive button finishes the
		// screen.
		MainActivityTest.idle();
		assertTrue(a.isFinishing());
	}
}
