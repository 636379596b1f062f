// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: how the lines of a paragraph are aligned.
package com.itextpdf.layout.properties;

public enum TextAlignment {
    CENTER
}
