// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the precision setting of clipping.
// Text runs come from Apache PDFBox here, which does its own clipping, so the value is kept and not used.
package com.itextpdf.kernel.pdf.canvas.parser.clipper;

public class ClipperBridge {
    public static double floatMultiplier = Math.pow(2, 14);
}
