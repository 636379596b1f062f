// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a table with one column per width
// given (in points), filled row by row with cells, handed on to OpenPDF. A column is widened to
// its widest word or image, and a table wider than the page gives up first what its columns
// hold beyond that.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.BorderCollapsePropertyValue;
import com.itextpdf.layout.properties.HorizontalAlignment;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;

public class Table implements IBlockElement {
    private final float[] widths;
    private final java.util.List<Cell> cells = new ArrayList<>();
    private boolean centred;

    public Table(float[] pointColumnWidths) {
        widths = pointColumnWidths.clone();
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    /** OpenPDF draws one border between adjacent cells, as COLLAPSE asks. */
    public Table setBorderCollapse(BorderCollapsePropertyValue value) {
        return this;
    }

    public Table setHorizontalAlignment(HorizontalAlignment alignment) {
        centred = alignment == HorizontalAlignment.CENTER;
        return this;
    }

    @Override
    public Element toOpenPdf(float available) {
        int n = widths.length;
        float[] w = widths.clone(), min = new float[n];
        for (int i = 0; i < cells.size(); i++) min[i % n] = Math.max(min[i % n], cells.get(i).minWidth());
        float sum = 0, slack = 0;
        for (int j = 0; j < n; j++) {
            w[j] = Math.max(w[j], min[j]);
            sum += w[j];
            slack += w[j] - min[j];
        }
        float over = sum - available;
        for (int j = 0; j < n && over > 0; j++) {
            w[j] = over <= slack ? w[j] - (w[j] - min[j]) * over / slack : w[j] * available / sum;
        }
        PdfPTable table = new PdfPTable(n);
        table.setTotalWidth(w);
        table.setLockedWidth(true);
        table.setHorizontalAlignment(centred ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
        for (Cell cell : cells) table.addCell(cell.toOpenPdf());
        table.completeRow();
        return table;
    }
}
