// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a PDF being written (handed on
// to OpenPDF, whose document opens when the first content is added, so that the page size and
// margins set before that apply from the first page on) or being read (held by Apache PDFBox).
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.UncheckedIOException;

public class PdfDocument {
    private Document document;
    private com.lowagie.text.pdf.PdfWriter writer;
    private PDDocument read;

    public PdfDocument(PdfWriter writer) {
        document = new Document();
        this.writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.out);
        // Images that do not fit the rest of a page wait for the next one, and so does what follows.
        this.writer.setStrictImageSequence(true);
    }

    public PdfDocument(PdfReader reader) {
        read = reader.document;
    }

    public void setDefaultPageSize(PageSize size) {
        document.setPageSize(new Rectangle(size.getWidth(), size.getHeight()));
    }

    /** Content added from now on starts on a new page. */
    public void addNewPage() {
        getOpenPdfDocument(true).newPage();
    }

    public int getNumberOfPages() { return read.getNumberOfPages(); }

    public PdfPage getPage(int number) { return new PdfPage(read, number); }

    public PdfPage getFirstPage() { return getPage(1); }

    /** The OpenPDF document this one writes through, opened if open is set and it is not yet. */
    public Document getOpenPdfDocument(boolean open) {
        if (open && !document.isOpen()) document.open();
        return document;
    }

    public com.lowagie.text.pdf.PdfWriter getOpenPdfWriter() { return writer; }

    public void close() {
        if (read != null) {
            try {
                read.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return;
        }
        // A document with nothing in it still gets one blank page.
        if (writer.getPageNumber() == 1 && writer.isPageEmpty()) writer.setPageEmpty(false);
        getOpenPdfDocument(true).close();
    }
}
