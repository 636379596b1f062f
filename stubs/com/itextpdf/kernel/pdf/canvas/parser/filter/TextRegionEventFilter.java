// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: passes on the text runs whose
// baseline starts inside a region of the page.
package com.itextpdf.kernel.pdf.canvas.parser.filter;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.geom.Vector;
import com.itextpdf.kernel.pdf.canvas.parser.EventType;
import com.itextpdf.kernel.pdf.canvas.parser.data.IEventData;
import com.itextpdf.kernel.pdf.canvas.parser.data.TextRenderInfo;

public class TextRegionEventFilter {
    private final Rectangle region;

    public TextRegionEventFilter(Rectangle region) {
        this.region = region;
    }

    public boolean accept(IEventData data, EventType type) {
        if (type != EventType.RENDER_TEXT) return true;
        Vector p = ((TextRenderInfo) data).getBaseline().getStartPoint();
        float x = p.get(Vector.I1), y = p.get(Vector.I2);
        return x >= region.getX() && x <= region.getX() + region.getWidth()
                && y >= region.getY() && y <= region.getY() + region.getHeight();
    }
}
