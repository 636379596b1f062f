/*
 * Extracts positioned text from roadbook PDFs and writes it to pdf.txt in the public Downloads
 * directory; createPDF separately writes a small sample myPDF.pdf there. extractTextPdfFile reads
 * the first text line in a strip on page one, picks a text filter from it, and runs that filter
 * over every page. The filters do the work as a side effect, appending "position;text" lines to
 * the shared builder. They read pageHeight, fY and iPage, which extractTextPdfFile sets before and
 * during the page loop, and they track the last line's position in m_posicion.
 */
package es.valmera.alertlt;

import android.os.Environment;

import com.itextpdf.kernel.geom.LineSegment;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.geom.Vector;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.parser.EventType;
import com.itextpdf.kernel.pdf.canvas.parser.PdfCanvasProcessor;
import com.itextpdf.kernel.pdf.canvas.parser.clipper.ClipperBridge;
import com.itextpdf.kernel.pdf.canvas.parser.data.IEventData;
import com.itextpdf.kernel.pdf.canvas.parser.data.TextRenderInfo;
import com.itextpdf.kernel.pdf.canvas.parser.filter.TextRegionEventFilter;
import com.itextpdf.kernel.pdf.canvas.parser.listener.FilteredEventListener;
import com.itextpdf.kernel.pdf.canvas.parser.listener.LocationTextExtractionStrategy;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.List;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Text;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class iText7Util {
    int m_offset = -25;
    int m_posicion = -999;

    File downloadPath;
    StringBuilder builder;

    public iText7Util() {
        // floatMultiplier is static, so this setting applies to every later use of the iText
        // Clipper bridge in the process, not only to this instance.
        ClipperBridge.floatMultiplier = Math.pow(10,10);
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        builder = new StringBuilder();
    }

    public void createPDF() throws FileNotFoundException {
        File file = new File(downloadPath,"myPDF.pdf");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        PdfWriter pdfWriter = new PdfWriter(file);
        PdfDocument pdfDocument = new PdfDocument(pdfWriter);
        Document document = new Document(pdfDocument);

        document.add(new Paragraph("Hello world"));

        Text text = new Text("Bold").setBold();
        Text text1 = new Text("Italic").setItalic();
        Text text2 = new Text("Underline").setUnderline();
        Paragraph paragraph = new Paragraph();
        paragraph.add(text).add(text1).add(text2);
        document.add(paragraph);

        List list = new List();
        list.add("java");
        list.add("android");
        list.add("c++");
        document.add(list);
        document.close();
    }

    protected class CustomFilterRallyNavigator extends TextRegionEventFilter {
        public CustomFilterRallyNavigator(Rectangle filterRect) {
            super(filterRect);
        }
        @Override
        public boolean accept(IEventData data, EventType type) {
            if (type.equals(EventType.RENDER_TEXT)) {
                TextRenderInfo tri = (TextRenderInfo) data;
                LineSegment ls = tri.getBaseline();

                // accept never calls super.accept, so the rectangle given to the constructor is
                // not applied. Only the x limit of 120 and the font size above 32 select text.
                if (ls.getStartPoint().get(Vector.I1) > 120) return false;
                if (tri.getFontSize()>32) {
                    String lectura = tri.getText();
                    lectura = lectura.replace(" ", "");
                    lectura = lectura.replace(',', '.');
                    // Position is the distance down from the top of page one, counting whole
                    // pages, scaled so the whole document spans 10000, plus the scaled offset.
                    // With pageHeight 842 and 2 pages, fY is about 5.94 and m_offset is -148. A
                    // baseline at 800 on page 1 gives 249, so 101, and the line is written as
                    // 101-148 = -47.
                    Integer posicion = (int)((pageHeight*iPage - ls.getStartPoint().get(Vector.I2))*fY)+m_offset;

                    // A fragment whose position is not greater than the last line's joins that
                    // line, so text on the same baseline stays together.
                    if (posicion > m_posicion) {
                        // Only the first line gets no leading newline (its position may be negative).
                        if (builder.length() > 0) builder.append("\n");
                        builder.append((posicion+m_offset) + ";");
                        m_posicion = posicion;
                    }
                    if (lectura.length()>0) builder.append(lectura);
                    return true;
                }
            }
            return false;
        }
    }

    protected class CustomFilterAlert21 extends TextRegionEventFilter {
        public CustomFilterAlert21(Rectangle filterRect) {
            super(filterRect);
        }
        @Override
        public boolean accept(IEventData data, EventType type) {
            if (type.equals(EventType.RENDER_TEXT)) {
                TextRenderInfo tri = (TextRenderInfo) data;
                LineSegment ls = tri.getBaseline();

                if (ls.getStartPoint().get(Vector.I1) > 120) return false;
                // Same path as the other filter, but only text smaller than size 3 is kept, with
                // the same x limit and no rectangle check.
                if (tri.getFontSize()<3) {
                    String lectura = tri.getText();
                    lectura = lectura.replace(" ", "");
                    lectura = lectura.replace(',', '.');
                    Integer posicion = (int)((pageHeight*iPage - ls.getStartPoint().get(Vector.I2))*fY)+m_offset;

                    if (posicion > m_posicion) {
                        if (builder.length() > 0) builder.append("\n");
                        builder.append((posicion+m_offset) + ";");
                        m_posicion = posicion;
                    }
                    if (lectura.length()>0) builder.append(lectura);
                    return true;
                }
            }
            return false;
        }
    }

    protected class CustomFilterAuthor extends TextRegionEventFilter {
        public CustomFilterAuthor(Rectangle filterRect) {
            super(filterRect);
        }
        @Override
        public boolean accept(IEventData data, EventType type) {
            if (type.equals(EventType.RENDER_TEXT)) {
                // Text is accepted only inside the rectangle, through TextRegionEventFilter's own
                // check.
                return super.accept(data, type);
            }
            return false;
        }
    }

    float pageHeight,fY;
    int iPage;
    public String extractTextPdfFile(String file) {

        PdfDocument pdfDocument = null;
        try {
            PdfReader reader = new PdfReader(file);
            pdfDocument = new PdfDocument(reader);

            iText7Util.CustomFilterAuthor regionFilter;
            // The author is the first line of text in the strip at (0,0), 523 wide and 56 high, on
            // page one. It selects the per-page filter below.
            regionFilter = new iText7Util.CustomFilterAuthor(new Rectangle(0, 0, 523, 56));
            FilteredEventListener listener = new FilteredEventListener();
            LocationTextExtractionStrategy extractionStrategy = listener.attachEventListener(new LocationTextExtractionStrategy(), regionFilter);
            PdfCanvasProcessor parser = new PdfCanvasProcessor(listener);
            parser.processPageContent(pdfDocument.getPage(1));
            String ssAuthor = extractionStrategy.getResultantText();
            String sAuthor = ssAuthor.split("\n")[0];

            int iPaginas = pdfDocument.getNumberOfPages();
            TextRegionEventFilter regionFilter2;
            PdfPage firstPage = pdfDocument.getFirstPage();
            pageHeight = firstPage.getPageSize().getHeight();
            // fY scales the combined height of all pages to 10000, and the offset of -25 is scaled
            // with it.
            fY = 10000f/pageHeight/iPaginas;
            m_offset = (int)(m_offset*fY);

            for (iPage = 1; iPage <= iPaginas; iPage++){

                // Any other author gets the same filter and rectangle as RallyNavigator.
                switch (sAuthor){
                    case "WWW.RALLYNAVIGATOR.COM":
                        regionFilter2 = new iText7Util.CustomFilterRallyNavigator(new Rectangle(36, 750, 523, 56));
                        break;
                    case "WWW.ALERT21.ES":
                        regionFilter2 = new iText7Util.CustomFilterAlert21(new Rectangle(0, 0, 523, 56));
                        break;
                    default:
                        regionFilter2 = new iText7Util.CustomFilterRallyNavigator(new Rectangle(36, 750, 523, 56));
                        break;
                }

                FilteredEventListener listener2 = new FilteredEventListener();
                LocationTextExtractionStrategy extractionStrategy2 = listener2.attachEventListener(new LocationTextExtractionStrategy(), regionFilter2);
                PdfCanvasProcessor parser2 = new PdfCanvasProcessor(listener2);
                parser2.processPageContent(pdfDocument.getPage(iPage));

                String actualText = extractionStrategy2.getResultantText();
                actualText += "\n";
                parser2.reset();
            }

            builder.append("\n");
            // The text is written as bytes in the platform default charset.
            try (FileOutputStream stream = new FileOutputStream(downloadPath+"/pdf.txt")) {
                stream.write(builder.toString().getBytes());
            }

        } catch (Exception e) {
            // On any exception the stack trace is printed, and whatever the builder holds by then
            // is still returned.
            e.printStackTrace();
        } finally {
            if (pdfDocument != null) pdfDocument.close();
        }
        return builder.toString();
    }
}
