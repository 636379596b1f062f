/*
 * Builds a two-page A4 roadbook PDF with PDFBox and points the NombreRoadbook preference at it. It
 * then opens PdfTools from the main screen's context menu and checks two things: the listed
 * position;km lines, and the entries imported into the roadbook.
 */
package es.valmera.alertlt;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** PDF tools: the km texts of a roadbook PDF become entries at their positions. */
@RunWith(RobolectricTestRunner.class)
public class PdfToolsTest {
	/**
	 * The test server is started once for the class, before the main screen is launched.
	 */
	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** A two-page roadbook: its maker's line at the foot of page 1, big km texts on the left. */
	private static File roadbook(String... textos) throws Exception {
		// The PDF is written to PDF/libro.pdf under the app's external files folder, creating that
		// folder first.
		File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "PDF/libro.pdf");
		pdf.getParentFile().mkdirs();
		PDType1Font f = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		try (PDDocument d = new PDDocument()) {
			for (int p = 0; p < 2; p++) {
				PDPage page = new PDPage(PDRectangle.A4);
				d.addPage(page);
				try (PDPageContentStream c = new PDPageContentStream(d, page)) {
					// Texts alternate pages: even indexes go to page 1 and odd to page 2. Each
					// sits at height 700 - 200 * (i / 2). For example, "4 ,5" (index 4) lands on
					// page 1 at 300, and "12,80" (index 1) on page 2 at 700.
					for (int i = p; i < textos.length; i += 2) {
						// An empty entry draws nothing but still takes up its index, and so its
						// page and height.
						if (textos[i].isEmpty()) continue;
						// Each entry is text@x@font size.
						String[] t = textos[i].split("@");
						c.beginText();
						c.setFont(f, Float.parseFloat(t[2]));
						c.newLineAtOffset(Float.parseFloat(t[1]), 700 - 200 * (i / 2));
						c.showText(t[0]);
						c.endText();
					}
					// Only page 1 gets the line near its foot, at (40, 30) in 10-point type.
					if (p == 0) {
						c.beginText();
						c.setFont(f, 10);
						c.newLineAtOffset(40, 30);
						c.showText("WWW.RALLYNAVIGATOR.COM");
						c.endText();
					}
				}
			}
			d.save(pdf);
		}
		return pdf;
	}

	@Test
	public void importsTheKmTextsAsEntries() throws Exception {
		// page 1: 1,25 and 4,5 (and a small text and a text right of x 120, both left out); page 2: 12,80
		File pdf = roadbook("1,25@50@40", "12,80@40@36", "nota@50@20", "", "4 ,5@50@40", "", "99@300@40");
		// commit writes the preferences synchronously, so the main screen sees the user and the
		// roadbook path when it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("UserID", "21").putString("NombreRoadbook", pdf.getPath()).commit();
		MainActivity m = ReportTest.start();
		m.onContextItemSelected(new RoboMenuItem(R.id.tools));
		PdfTools t = Robolectric.buildActivity(PdfTools.class, EditModeTest.next(m, PdfTools.class)).setup().get();
		String texto = ((TextView) t.findViewById(R.id.file_content_et)).getText().toString();
		// positions over about 10000 units for the whole file, less twice the offset
		assertEquals("546;1.25\n2922;4.5\n5546;12.80\n", texto);
		t.findViewById(R.id.buttonImportar).performClick();
		// Each imported entry takes the listed position as tramo and the km times 1000 as pk: 1.25
		// gives 1250.
		List<PK> pks = m.rb.damePKSiguientes(0);
		assertEquals(546, pks.get(0).tramo);
		assertEquals(1250, pks.get(0).pk);
		assertEquals(2922, pks.get(1).tramo);
		assertEquals(4500, pks.get(1).pk);
		// From 3000 on, only the page 2 entry (12.80, at 5546) is left.
		pks = m.rb.damePKSiguientes(3000);
		assertEquals(1, pks.size());
		assertEquals(12800, pks.get(0).pk);
	}
}
