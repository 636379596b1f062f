/*
 * Exercises the roadbook editor's exports end to end under Robolectric: the GPX export and its
 * re-import into a new roadbook, the PDF export, the help PDF and the file chooser that the
 * exports use. Each test builds an editor on a fresh roadbook, follows the Intents that one screen
 * starts into the next, and answers them with receiveResult to stand in for the user. It then
 * checks the files written on disk. The GPX is parsed as XML and the PDF through PDFBox. A local
 * test server is started once, before any test runs.
 */
package es.valmera.alertlt;

import static es.valmera.alertlt.AlertRBTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.Ficheros.Item;
import es.valmera.alertlt.RB_Digital.AlertRB;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The editor's exports (GPX, PDF), its GPX import, help PDF and the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
	@BeforeClass
	public static void server() throws Exception { TestServer.start(); }

	@Test
	public void gpxExportThenImport() throws Exception {
		AlertRB a = editorOn(null, "Ida & Enlace", 1200, 4500);
		RoadbookRB ida = new RoadbookRB(a, a.getExternalFilesDir(null) + "/Tracks/Ida & Enlace.gps");
		// Changes the stored PK at 4500 m and writes it back with insertPK, so that the export
		// sees danger 3 and no drawing or notes.
		PK dangerous = ida.RetrivePK(1, 4500);
		dangerous.danger = 3;
		// with neither drawing nor notes
		dangerous.image = null;
		dangerous.notes = null;
		ida.insertPK(dangerous);
		Intent exp = menu(a, a.findViewById(R.id.Menu), "Exportar GPX");
		Activity e = Robolectric.buildActivity(activity_exportar.class, exp).setup().get();
		Intent fc = shadowOf(e).getNextStartedActivity();
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, fc).setup().get();
		ListView l = chooser.findViewById(R.id.listViewFiles);
		// Picks the roadbook's .gps row by its name. The click sets the chooser's result, which
		// the next line hands to the export screen.
		for (int i = 0; i < l.getCount(); i++) if (((Item) l.getAdapter().getItem(i)).getName().equals("Ida & Enlace.gps")) l.performItemClick(null, i, i);
		// The export screen answers the pick by asking for a destination, titled with the .gps
		// name ending in .gpx instead.
		shadowOf(e).receiveResult(fc, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		Intent create = shadowOf(e).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		assertEquals("Ida & Enlace.gpx", create.getStringExtra(Intent.EXTRA_TITLE));
		File out = new File(a.getExternalFilesDir(null), "Tracks/Ida & Enlace.gpx");
		// The destination is a file Uri under Tracks, so the export writes to a path the test can
		// read back.
		shadowOf(e).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		String gpx = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// 4500 m is written as 4.5 km. The stored x of -3655000, read again after import, is
		// -3.655 degrees.
		assertTrue(gpx, gpx.contains("<openrally:distance>4.5") && gpx.contains("lon=\"-3.655") && gpx.contains("<openrally:danger>3"));
		// well-formed XML, the name's ampersand escaped
		assertEquals(2, javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out).getElementsByTagName("wpt").getLength());
		assertTrue(e.isFinishing());
		// the GPX, picked on the device, back into a new roadbook: its PKs
		AlertRB b = editorOn(null, "Vuelta", 0);
		Intent imp = menu(b, b.findViewById(R.id.Menu), "Importar GPX");
		assertEquals(ImportarFicheros.class.getName(), imp.getComponent().getClassName());
		Intent copied = MainActivityTest.fromDevice(imp, "Vuelta.gpx", out);
		// The device pick copies the bytes unchanged into Vuelta.gpx, beside the exported file.
		assertEquals(gpx, new String(Files.readAllBytes(new File(out.getParent(), "Vuelta.gpx").toPath()), "UTF-8"));
		shadowOf(b).receiveResult(imp, Activity.RESULT_OK, copied);
		// Drains the main looper so the import posted by the result finishes before the checks.
		idle();
		assertEquals("0.00", text(b, R.id.editTextPK));
		RoadbookRB rb = new RoadbookRB(b, b.getExternalFilesDir(null) + "/Tracks/Vuelta.gps");
		assertTrue(rb.existPK(1, 1200) && rb.existPK(1, 4500));
		assertEquals(-3655000, rb.RetrivePK(1, 4500).x);
		assertEquals(3, rb.RetrivePK(1, 4500).danger);
	}

	@Test
	public void pdfExport() throws Exception {
		Intent i = fromMainMenu("Editor de roadbook");
		AlertRB a = editorOn(i, "Etapa Norte", 0, 2500, 10000);
		Intent pdf = menu(a, a.findViewById(R.id.Menu), "Exportar PDF");
		Activity x = Robolectric.buildActivity(Exportar2PDF.class, pdf).setup().get();
		File out = new File(a.getExternalFilesDir(null), "PDF/Etapa Norte.pdf");
		// The screen shows its destination, PDF/<roadbook name>.pdf, before anything is written.
		assertEquals(out.getPath(), ((TextView) x.findViewById(R.id.textView12)).getText().toString());
		x.findViewById(R.id.Emportar).performClick();
		// The export's background thread is read directly, so that the second tap can be compared
		// against it.
		Thread first = ((Exportar2PDF) x).copyingThread;
		// a second tap while it runs starts no second export over the same file
		x.findViewById(R.id.Emportar).performClick();
		assertSame(first, ((Exportar2PDF) x).copyingThread);
		exported(x);
		try (PDDocument d = Loader.loadPDF(out)) {
			String text = new PDFTextStripper().getText(d);
			assertTrue(text, text.contains("WWW.ROADBOOK.EXAMPLE") && text.contains("Etapa Norte"));
			assertTrue(text, text.contains("Waypoints") && text.contains("Kilometers") && text.contains("Fuel Range") && text.contains("10.0"));
			assertTrue(text, text.contains("2.50") && text.contains("0.00"));
			// the nine lexico pages follow the PKs' page, an image each
			assertEquals(11, d.getNumberOfPages());
			// Index 10 is the eleventh and last page. Its first XObject must be an image.
			PDResources last = d.getPage(10).getResources();
			assertTrue(last.isImageXObject(last.getXObjectNames().iterator().next()));
		}
		// A finished export makes the PDF the current roadbook of MainActivity.yo.
		assertEquals(out.getPath(), MainActivity.yo.NombreRoadbook);
		// an empty roadbook exports its cover and summary
		AlertRB v = editorOn(i, "Vacia");
		Activity e = Robolectric.buildActivity(Exportar2PDF.class, menu(v, v.findViewById(R.id.Menu), "Exportar PDF")).setup().get();
		e.findViewById(R.id.Emportar).performClick();
		exported(e);
		File empty = new File(out.getParent(), "Vacia.pdf");
		try (PDDocument d = Loader.loadPDF(empty)) { assertTrue(new PDFTextStripper().getText(d).contains("Waypoints")); }
		// the screen closed mid-export: the part written is neither kept nor made the roadbook
		int[] pks = new int[50];
		// 50 PKs at 0, 100, ..., 4900 m make the export long enough to be cut off by the destroy
		// below.
		for (int k = 0; k < pks.length; k++) pks[k] = k * 100;
		AlertRB b = editorOn(i, "Larga", pks);
		ActivityController<Exportar2PDF> c = Robolectric.buildActivity(Exportar2PDF.class, menu(b, b.findViewById(R.id.Menu), "Exportar PDF")).setup();
		c.get().findViewById(R.id.Emportar).performClick();
		c.pause().stop().destroy();
		// Waits for the cut-off thread to end, so that the file checks see its final state.
		c.get().copyingThread.join();
		// NombreRoadbook is still the empty roadbook's PDF from the previous export.
		assertEquals(empty.getPath(), MainActivity.yo.NombreRoadbook);
		assertFalse(new File(out.getParent(), "Larga.pdf").exists());
	}

	/** Waits for an export screen to finish its thread and close. */
	private static void exported(Activity x) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 s of real time. The looper is advanced for callbacks
		// posted to the main thread, and the real sleep lets the export thread run.
		for (int t = 0; t < 300 && !x.isFinishing(); t++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50); }
		assertTrue(x.isFinishing());
	}

	@Test
	public void helpPdf() throws Exception {
		Intent i = fromMainMenu("Editor de roadbook");
		AlertRB a = editorOn(i, "Ayuda", 0);
		Intent help = menu(a, a.findViewById(R.id.Menu), "Ayuda");
		// The help entry passes the lexicon PDF's path as fileName. The next line requires that
		// file to exist already with content.
		assertEquals(new File(a.getExternalFilesDir(null), "PDF/Lexico.pdf").getPath(), help.getStringExtra("fileName"));
		assertTrue(new File(help.getStringExtra("fileName")).length() > 0);
		Activity v = Robolectric.buildActivity(PDFViewActivity.class, help).setup().get();
		idle();
		assertTrue(v.findViewById(R.id.pdfView2).isShown());
	}

	@Test
	public void fileChooserListsFiltersPicksDeletes() throws Exception {
		File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Lista");
		dir.mkdirs();
		// Removes files left by earlier runs so that the counts below are exact.
		for (File f : dir.listFiles()) f.delete();
		Files.write(new File(dir, "b.GPS").toPath(), new byte[2048]);
		Files.write(new File(dir, "a.gpx").toPath(), new byte[10]);
		Files.write(new File(dir, "c.txt").toPath(), new byte[1]);
		// started without ".EXT": the default ".*" lists every file
		Intent todos = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FileChooser.class).putExtra("SDDIR", "/Lista");
		assertEquals(3, ((ListView) Robolectric.buildActivity(FileChooser.class, todos).setup().get().findViewById(R.id.listViewFiles)).getCount());
		// .EXT holds extensions split by ';'. b.GPS is still listed, so the match ignores case.
		Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FileChooser.class).putExtra("SDDIR", "/Lista").putExtra(".EXT", ".gps;.gpx").putExtra("OPCIONES", 1);
		FileChooser c = Robolectric.buildActivity(FileChooser.class, in).setup().get();
		ListView l = c.findViewById(R.id.listViewFiles);
		assertEquals(2, l.getCount());
		// a.gpx comes before b.GPS, so the rows are ordered by name, and each size reads as
		// "<bytes> Byte".
		Item first = (Item) l.getAdapter().getItem(0);
		assertEquals("a.gpx", first.getName());
		assertEquals("10 Byte", first.getData());
		assertFalse(first.getDate().isEmpty());
		assertEquals("2048 Byte", ((Item) l.getAdapter().getItem(1)).getData());
		// long press and delete
		l.getOnItemLongClickListener().onItemLongClick(l, null, 1, 1);
		c.findViewById(R.id.eliminar).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(dir, "b.GPS").exists());
		// After the delete the list is refilled, leaving only a.gpx.
		assertEquals(1, l.getCount());
		// a tap picks
		l.performItemClick(null, 0, 0);
		// A tap returns the file's full path in GetFileName and closes the chooser.
		assertEquals(new File(dir, "a.gpx").getPath(), shadowOf(c).getResultIntent().getStringExtra("GetFileName"));
		assertTrue(c.isFinishing());
	}
}
