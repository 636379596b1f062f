// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: how the borders of adjacent table cells meet
// (OpenPDF always draws one shared border, which is what COLLAPSE asks).
package com.itextpdf.layout.properties;

public enum BorderCollapsePropertyValue {
    COLLAPSE
}
