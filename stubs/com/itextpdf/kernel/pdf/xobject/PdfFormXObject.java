// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a form XObject (drawn content that
// an Image places), held as the OpenPDF image of a template.
package com.itextpdf.kernel.pdf.xobject;

public class PdfFormXObject {
    private final com.lowagie.text.Image image;

    public PdfFormXObject(com.lowagie.text.Image image) {
        this.image = image;
    }

    public com.lowagie.text.Image getOpenPdfImage() { return image; }
}
