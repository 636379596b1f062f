// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a list of texts, each after a dash,
// handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.ListItem;

import java.util.ArrayList;

public class List implements IBlockElement {
    private final java.util.List<String> items = new ArrayList<>();

    public List add(String text) {
        items.add(text);
        return this;
    }

    @Override
    public Element toOpenPdf(float width) {
        com.lowagie.text.List list = new com.lowagie.text.List(false, 12);
        for (String item : items) list.add(new ListItem(item));
        return list;
    }
}
