// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: where a table or image sits across the page.
package com.itextpdf.layout.properties;

public enum HorizontalAlignment {
    CENTER
}
