// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a QR code, encoded by ZXing and
// drawn as a form XObject of one unit per module (with ZXing's quiet zone) through OpenPDF.
package com.itextpdf.barcodes;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import com.lowagie.text.pdf.PdfTemplate;

public class BarcodeQRCode {
    private final String code;

    public BarcodeQRCode(String code) {
        this.code = code;
    }

    public PdfFormXObject createFormXObject(Color foreground, PdfDocument document) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        document.getOpenPdfDocument(true);
        PdfTemplate form = PdfTemplate.createTemplate(document.getOpenPdfWriter(), m.getWidth(), m.getHeight());
        form.setRGBColorFill(foreground.red, foreground.green, foreground.blue);
        // One rectangle per run of dark modules in a row; PDF rows count from the bottom.
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                int start = x;
                while (x < m.getWidth() && m.get(x, y)) x++;
                if (x > start) form.rectangle(start, m.getHeight() - 1 - y, x - start, 1);
            }
        }
        form.fill();
        return new PdfFormXObject(com.lowagie.text.Image.getInstance(form));
    }
}
