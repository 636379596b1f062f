// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a table cell of paragraphs with a
// padding of 2 and a thin black border unless it is given NO_BORDER, handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;

public class Cell {
    private final java.util.List<Paragraph> paragraphs = new ArrayList<>();
    private float fontSize = 12;
    private boolean border = true;

    public Cell add(Paragraph paragraph) {
        paragraphs.add(paragraph);
        return this;
    }

    public Cell setBorder(Border border) {
        this.border = border != Border.NO_BORDER;
        return this;
    }

    /** The size of its paragraphs' texts that set none. */
    public Cell setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    PdfPCell toOpenPdf() {
        PdfPCell cell = new PdfPCell();
        cell.setPadding(2);
        if (border) cell.setBorderWidth(0.5f);
        else cell.setBorder(Rectangle.NO_BORDER);
        for (Paragraph p : paragraphs) cell.addElement(p.toOpenPdf(fontSize, false));
        return cell;
    }

    float minWidth() {
        float w = 0;
        for (Paragraph p : paragraphs) w = Math.max(w, p.minWidth(fontSize, false));
        return w + 5;
    }
}
