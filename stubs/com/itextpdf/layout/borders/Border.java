// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the border of a table cell (a thin
// black line unless a cell is given NO_BORDER).
package com.itextpdf.layout.borders;

public class Border {
    public static final Border NO_BORDER = new Border();
}
