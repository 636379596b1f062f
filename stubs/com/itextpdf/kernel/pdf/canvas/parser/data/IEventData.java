// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: the data of a content event.
package com.itextpdf.kernel.pdf.canvas.parser.data;

public interface IEventData {
}
