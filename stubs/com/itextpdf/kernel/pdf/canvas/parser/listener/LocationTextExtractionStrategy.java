// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: gathers the text runs it is given
// and puts them back into lines, top to bottom and left to right.
package com.itextpdf.kernel.pdf.canvas.parser.listener;

import com.itextpdf.kernel.geom.Vector;
import com.itextpdf.kernel.pdf.canvas.parser.EventType;
import com.itextpdf.kernel.pdf.canvas.parser.data.IEventData;
import com.itextpdf.kernel.pdf.canvas.parser.data.TextRenderInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocationTextExtractionStrategy implements IEventListener {
    private final List<TextRenderInfo> runs = new ArrayList<>();

    @Override
    public void eventOccurred(IEventData data, EventType type) {
        if (type == EventType.RENDER_TEXT) runs.add((TextRenderInfo) data);
    }

    public String getResultantText() {
        List<TextRenderInfo> sorted = new ArrayList<>(runs);
        // Lines from the top of the page down (a run within 1 point of a baseline is on its line),
        // runs of one line from left to right.
        sorted.sort(Comparator.comparingInt((TextRenderInfo r) -> -Math.round(at(r, Vector.I2)))
                .thenComparingDouble(r -> at(r, Vector.I1)));
        StringBuilder sb = new StringBuilder();
        TextRenderInfo last = null;
        for (TextRenderInfo r : sorted) {
            if (last != null) {
                if (Math.abs(at(r, Vector.I2) - at(last, Vector.I2)) > 1) sb.append('\n');
                else if (at(r, Vector.I1) - last.getBaseline().getEndPoint().get(Vector.I1) > r.getFontSize() / 6) sb.append(' ');
            }
            sb.append(r.getText());
            last = r;
        }
        return sb.toString();
    }

    private static float at(TextRenderInfo r, int i) {
        return r.getBaseline().getStartPoint().get(i);
    }
}
