// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a piece of text in Helvetica, with
// its own size and style, or those of the paragraph or cell it is in.
package com.itextpdf.layout.element;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

public class Text {
    private final String text;
    private Float fontSize;
    private boolean bold, italic, underline;

    public Text(String text) {
        this.text = text;
    }

    public Text setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Text setBold() {
        bold = true;
        return this;
    }

    public Text setItalic() {
        italic = true;
        return this;
    }

    public Text setUnderline() {
        underline = true;
        return this;
    }

    public String getText() { return text; }

    Font font(float size, boolean boldToo) {
        int style = (bold || boldToo ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0) | (underline ? Font.UNDERLINE : 0);
        return new Font(Font.HELVETICA, fontSize != null ? fontSize : size, style);
    }

    /** Width of its longest word. */
    float minWidth(float size, boolean boldToo) {
        Font f = font(size, boldToo);
        BaseFont bf = f.getCalculatedBaseFont(false);
        float w = 0;
        for (String word : text.split(" ")) w = Math.max(w, bf.getWidthPoint(word, f.getSize()));
        return w;
    }
}
