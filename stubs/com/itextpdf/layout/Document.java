// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: lays elements out on the pages of a
// PdfDocument, in the order they are added, handing each on to OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.IBlockElement;

public class Document {
    private final PdfDocument pdf;

    public Document(PdfDocument pdf) {
        this.pdf = pdf;
    }

    public void setMargins(float top, float right, float bottom, float left) {
        // Takes effect on the next page, or on the first one if nothing was added yet.
        pdf.getOpenPdfDocument(false).setMargins(left, right, top, bottom);
    }

    public Document add(IBlockElement element) {
        com.lowagie.text.Document doc = pdf.getOpenPdfDocument(true);
        doc.add(element.toOpenPdf(doc.right() - doc.left()));
        return this;
    }

    public void close() {
        pdf.close();
    }
}
