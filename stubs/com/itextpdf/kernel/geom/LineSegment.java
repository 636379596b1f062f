// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the baseline of a text run.
package com.itextpdf.kernel.geom;

public class LineSegment {
    private final Vector start, end;

    public LineSegment(Vector start, Vector end) {
        this.start = start;
        this.end = end;
    }

    public Vector getStartPoint() { return start; }

    public Vector getEndPoint() { return end; }
}
