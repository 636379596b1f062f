// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the kind of content event a page yields.
package com.itextpdf.kernel.pdf.canvas.parser;

public enum EventType {
    RENDER_TEXT
}
