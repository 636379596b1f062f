// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: opens a PDF file for reading, with
// Apache PDFBox.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PdfReader {
    final PDDocument document;

    public PdfReader(String filename) throws IOException {
        document = Loader.loadPDF(new File(filename));
    }
}
