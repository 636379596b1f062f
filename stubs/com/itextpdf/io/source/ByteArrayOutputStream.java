// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a byte buffer that Bitmap.compress writes into.
package com.itextpdf.io.source;

public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
}
