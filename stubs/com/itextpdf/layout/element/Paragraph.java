// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a paragraph of texts and inline
// images (Helvetica 12 unless a size is set on it or on its cell), handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.TextAlignment;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;

import java.util.ArrayList;

public class Paragraph implements IBlockElement {
    private final java.util.List<Object> parts = new ArrayList<>();
    private Float fontSize;
    private boolean bold, centred;

    public Paragraph() {
    }

    public Paragraph(String text) {
        this(new Text(text));
    }

    public Paragraph(Text text) {
        parts.add(text);
    }

    public Paragraph add(Text text) {
        parts.add(text);
        return this;
    }

    public Paragraph add(Image image) {
        parts.add(image);
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setBold() {
        bold = true;
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment alignment) {
        centred = alignment == TextAlignment.CENTER;
        return this;
    }

    @Override
    public Element toOpenPdf(float width) {
        return toOpenPdf(12, false);
    }

    com.lowagie.text.Paragraph toOpenPdf(float size, boolean boldToo) {
        float s = fontSize != null ? fontSize : size;
        com.lowagie.text.Paragraph p = new com.lowagie.text.Paragraph();
        boolean centre = centred;
        float leading = 0;
        for (Object part : parts) {
            if (part instanceof Text) {
                com.lowagie.text.Font font = ((Text) part).font(s, bold || boldToo);
                p.add(new Chunk(((Text) part).getText(), font));
                leading = Math.max(leading, font.getSize() * 1.2f);
            } else {
                Image image = (Image) part;
                p.add(new Chunk(image.toOpenPdf(), image.marginLeft, 0, true));
                centre |= image.centred;
            }
        }
        // Lines are 1.2 times the largest text size apart; a line with an image is as high as the image.
        p.setLeading(leading > 0 ? leading : s * 1.2f);
        if (centre) p.setAlignment(Element.ALIGN_CENTER);
        return p;
    }

    /** Width of its widest word or image. */
    float minWidth(float size, boolean boldToo) {
        float s = fontSize != null ? fontSize : size, w = 0;
        for (Object part : parts) {
            w = Math.max(w, part instanceof Text ? ((Text) part).minWidth(s, bold || boldToo) : ((Image) part).minWidth());
        }
        return w;
    }
}
