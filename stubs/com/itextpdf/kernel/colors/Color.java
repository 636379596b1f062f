// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: an RGB colour (0..255 each).
package com.itextpdf.kernel.colors;

public class Color {
    public final int red, green, blue;

    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
