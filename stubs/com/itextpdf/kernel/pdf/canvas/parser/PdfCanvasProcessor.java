// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: reads the text of a page with
// Apache PDFBox and hands each run (each string of a Tj or TJ operator) to the listener as a
// RENDER_TEXT event with its baseline in page space and its font size.
package com.itextpdf.kernel.pdf.canvas.parser;

import com.itextpdf.kernel.geom.LineSegment;
import com.itextpdf.kernel.geom.Vector;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.parser.data.TextRenderInfo;
import com.itextpdf.kernel.pdf.canvas.parser.listener.IEventListener;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfCanvasProcessor {
    private final IEventListener listener;

    public PdfCanvasProcessor(IEventListener listener) {
        this.listener = listener;
    }

    public void processPageContent(PdfPage page) {
        // PDFBox places glyphs relative to the crop box's lower left corner: moved back to page space.
        PDRectangle crop = page.getPDPage().getCropBox();
        float dx = crop.getLowerLeftX(), dy = crop.getLowerLeftY();
        List<TextPosition> run = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void showText(byte[] string) throws IOException {
                    run.clear();
                    super.showText(string);
                    if (run.isEmpty()) return;
                    StringBuilder text = new StringBuilder();
                    for (TextPosition t : run) text.append(t.getUnicode());
                    Matrix first = run.get(0).getTextMatrix();
                    TextPosition end = run.get(run.size() - 1);
                    LineSegment baseline = new LineSegment(
                            new Vector(first.getTranslateX() + dx, first.getTranslateY() + dy, 1),
                            new Vector(end.getTextMatrix().getTranslateX() + end.getWidth() + dx, end.getTextMatrix().getTranslateY() + dy, 1));
                    listener.eventOccurred(new TextRenderInfo(text.toString(), baseline, run.get(0).getFontSize()), EventType.RENDER_TEXT);
                }

                @Override
                protected void processTextPosition(TextPosition text) {
                    run.add(text);
                }
            };
            stripper.setStartPage(page.getNumber());
            stripper.setEndPage(page.getNumber());
            stripper.getText(page.getPDDocument());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Each call of processPageContent starts afresh, so there is no state to clear. */
    public void reset() {
    }
}
