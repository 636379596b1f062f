// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: an image from PNG or JPEG bytes or
// from a form XObject (the QR code), scaled to the width or height set (keeping its aspect when
// only one is set), handed on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.properties.HorizontalAlignment;

import com.lowagie.text.Element;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Image implements IBlockElement {
    private final com.lowagie.text.Image image;
    private Float width, height;
    float marginLeft;
    boolean centred;

    public Image(ImageData data) {
        try {
            image = com.lowagie.text.Image.getInstance(data.getData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Image(PdfFormXObject form) {
        image = form.getOpenPdfImage();
    }

    public Image setWidth(float width) {
        this.width = width;
        return this;
    }

    public Image setHeight(float height) {
        this.height = height;
        return this;
    }

    public Image setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        return this;
    }

    public Image setHorizontalAlignment(HorizontalAlignment alignment) {
        centred = alignment == HorizontalAlignment.CENTER;
        return this;
    }

    @Override
    public Element toOpenPdf(float available) {
        return toOpenPdf();
    }

    com.lowagie.text.Image toOpenPdf() {
        float w = image.getWidth(), h = image.getHeight();
        if (width != null && height != null) image.scaleAbsolute(width, height);
        else if (width != null) image.scaleAbsolute(width, h * width / w);
        else if (height != null) image.scaleAbsolute(w * height / h, height);
        image.setIndentationLeft(marginLeft);
        image.setAlignment(centred ? com.lowagie.text.Image.MIDDLE : com.lowagie.text.Image.LEFT);
        return image;
    }

    float minWidth() {
        return toOpenPdf().getScaledWidth() + marginLeft;
    }
}
