// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: one run of text shown on a page
// (one string of a Tj or TJ operator), as read by Apache PDFBox: its text, baseline and font size.
package com.itextpdf.kernel.pdf.canvas.parser.data;

import com.itextpdf.kernel.geom.LineSegment;

public class TextRenderInfo implements IEventData {
    private final String text;
    private final LineSegment baseline;
    private final float fontSize;

    public TextRenderInfo(String text, LineSegment baseline, float fontSize) {
        this.text = text;
        this.baseline = baseline;
        this.fontSize = fontSize;
    }

    public String getText() { return text; }

    /** From the origin of the first glyph to the end of the last one, in page space. */
    public LineSegment getBaseline() { return baseline; }

    /** The size set by the Tf operator. */
    public float getFontSize() { return fontSize; }
}
