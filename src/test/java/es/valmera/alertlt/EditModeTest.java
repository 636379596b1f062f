/*
 * Runs MainActivity under Robolectric with user 21 and a roadbook PDF path in the preferences. One
 * test points that path at a file that does not exist, and checks that calibrating then opens no
 * dialog and does not finish the activity. The other writes a blank four-page PDF and turns on
 * edit mode through a faked Settings result. It types two entries at two scroll positions, checks
 * them in the rb.gps beside the PDF, then calibrates and checks the rescaled positions and the km
 * readout.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Entries added at the scroll position into the roadbook's .gps, and the roadbook calibrated. */
@RunWith(RobolectricTestRunner.class)
public class EditModeTest {
	@BeforeClass
	public static void server() throws Exception {
		// Starts TestServer once before the tests in this class run.
		TestServer.start();
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i;
		// Drops started intents that have no component or name another class; the assert fails
		// when the queue runs out first.
		do i = shadowOf(a).getNextStartedActivity(); while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(c.getName())));
		assertTrue(c.getName(), i != null);
		return i;
	}

	private static void teclea(AlertDialog d, int... teclas) {
		// Presses the keypad buttons by id in order, then bOK to save the entry.
		for (int t : teclas) d.findViewById(t).performClick();
		d.findViewById(R.id.bOK).performClick();
	}

	@Test
	public void calibrateWithNoRoadbookLoaded() throws Exception {
		// the last roadbook is gone from the device: nothing loads, and calibrating does nothing
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("UserID", "21").putString("NombreRoadbook", "/borrado/rb.pdf").commit();
		// ReportTest.start brings up MainActivity for these preferences.
		MainActivity m = ReportTest.start();
		m.onContextItemSelected(new RoboMenuItem(R.id.calibrarRoadbook));
		// No dialog appears because no roadbook loaded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(m.isFinishing());
	}

	@Test
	public void addsEntriesAtTheScrollPositionAndCalibrates() throws Exception {
		File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PDF/rb.pdf");
		pdf.getParentFile().mkdirs();
		try (PDDocument d = new PDDocument()) {
			// Four blank pages give the PDF view something to scroll.
			for (int i = 0; i < 4; i++) d.addPage(new PDPage());
			d.save(pdf);
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("UserID", "21").putString("NombreRoadbook", pdf.getPath()).commit();
		MainActivity m = ReportTest.start();
		// The add button stays hidden until edit mode is switched on.
		assertFalse(m.findViewById(R.id.floatingActionEditPKs).isShown());
		// Settings come back with edit mode on and a scroll step of 500
		m.Ajustes();
		// Feeds back the result Settings would return, as if the Ajustes activity had closed with
		// edit mode 1 and a scroll step of 500.
		shadowOf(m).receiveResult(next(m, Ajustes.class), Activity.RESULT_OK, new Intent().putExtra("editarPKs", 1).putExtra("aScroll", 500));
		// ReportTest.until waits until the button shows after the result is handled.
		ReportTest.until("add button", () -> m.findViewById(R.id.floatingActionEditPKs).isShown());

		m.pdfView.setPositionOffset(0.2f);
		m.findViewById(R.id.floatingActionEditPKs).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The asserts here and at 5000 below tie offset 0.2 to position 2000 and offset 0.5 to
		// position 5000.
		assertEquals("Position: 2000", ((TextView) d.findViewById(R.id.TextPK)).getText().toString());
		// This key sequence is stored as km 1500 at position 2000, as the asserts below check.
		teclea(d, R.id.b1, R.id.b11, R.id.b5);
		// a tap on the partial counter scrolls one step and asks for the next entry
		m.findViewById(R.id.Mas).performClick();
		teclea((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), R.id.b2, R.id.b11, R.id.b7, R.id.b5);
		RoadbookRB rb = new RoadbookRB(m, new File(pdf.getParentFile(), "rb.gps").getPath());
		List<PK> pks = rb.damePKSiguientes(0);
		assertEquals(2, pks.size());
		// tramo holds the scroll position of the entry and pk holds the km typed, in metres.
		assertEquals(2000, pks.get(0).tramo);
		assertEquals(1500, pks.get(0).pk);
		assertEquals(2500, pks.get(1).tramo);
		assertEquals(2750, pks.get(1).pk);

		// calibration: the last entry now lies at the position in view, the others scale with it
		m.pdfView.setPositionOffset(0.5f);
		m.onContextItemSelected(new RoboMenuItem(R.id.calibrarRoadbook));
		d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The last entry moves from 2500 to 5000, a factor of 2, so the earlier 2000 is expected
		// to become 4000.
		assertTrue(((TextView) d.findViewById(R.id.antiguaPosicion)).getText().toString().endsWith("2500"));
		assertTrue(((TextView) d.findViewById(R.id.nuevaPosicion)).getText().toString().endsWith("5000"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted after OK before the .gps is read again.
		shadowOf(Looper.getMainLooper()).idle();
		pks = rb.damePKSiguientes(0);
		assertEquals(4000, pks.get(0).tramo);
		assertEquals(5000, pks.get(1).tramo);
		// the readout shows the km of the next entry
		m.pdfView.setPositionOffset(0.45f);
		// Position 4500 lies between the entries at 4000 and 5000, and the readout shows the next
		// one's 2750 m as 2.75.
		assertEquals("2.75", ((TextView) m.findViewById(R.id.Position2)).getText().toString());
	}
}
