// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: turns simple HTML (paragraphs,
// headings, lists, tables, fonts) into an A4 PDF with OpenPDF's HTMLWorker.
package com.itextpdf.html2pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

public class HtmlConverter {
    public static void convertToPdf(String html, OutputStream pdfStream) throws IOException {
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, pdfStream);
        document.open();
        for (Element element : HTMLWorker.parseToList(new StringReader(html), null)) document.add(element);
        // An HTML without content still gives a PDF of one blank page.
        writer.setPageEmpty(false);
        document.close();
    }
}
