// Stand-in for iText 7 (served only under the AGPL, not used here), handing its work on to open
// libraries (OpenPDF, Apache PDFBox, ZXing). This part: a point of a text baseline (x, y, z).
package com.itextpdf.kernel.geom;

public class Vector {
    public static final int I1 = 0, I2 = 1, I3 = 2;
    private final float[] v;

    public Vector(float x, float y, float z) {
        v = new float[]{x, y, z};
    }

    public float get(int index) { return v[index]; }
}
