// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the named colours the app uses.
package com.itextpdf.kernel.colors;

public class ColorConstants {
    public static final Color BLACK = new Color(0, 0, 0);
}
