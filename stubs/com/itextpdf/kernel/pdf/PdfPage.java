// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a page of a PDF being read, held
// by Apache PDFBox.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {
    private final PDDocument document;
    private final int number;

    PdfPage(PDDocument document, int number) {
        this.document = document;
        this.number = number;
    }

    /** The media box. */
    public Rectangle getPageSize() {
        PDRectangle box = getPDPage().getMediaBox();
        return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
    }

    /** Number of the page, from 1. */
    public int getNumber() { return number; }

    public PDDocument getPDDocument() { return document; }

    public PDPage getPDPage() { return document.getPage(number - 1); }
}
