// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: an element a Document adds, turned
// into its OpenPDF element for a given width of the page's text area.
package com.itextpdf.layout.element;

public interface IBlockElement {
    com.lowagie.text.Element toOpenPdf(float width);
}
