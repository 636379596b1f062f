// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the page sizes the app picks, in points.
package com.itextpdf.kernel.geom;

public class PageSize extends Rectangle {
    public static final PageSize A4 = new PageSize(595, 842);
    public static final PageSize A5 = new PageSize(420, 595);

    public PageSize(float width, float height) {
        super(0, 0, width, height);
    }
}
