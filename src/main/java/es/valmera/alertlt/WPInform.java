/*
 * Lays out a one-page-size (A5) stage report for a racer's waypoint list and writes it as a PDF
 * next to the database file. generarInforme walks the list once and does two things for each
 * waypoint with a non-negative number. It adds a row to an eight-column table, and it adds a line
 * to a plain-text record held in a StringBuilder. That record, with the rally value appended, is
 * fed to Util.sha256_hash. The record and the resulting hash are then printed as a QR code, and
 * the hash is printed again as text. createPdf is a separate HTML-to-PDF helper that shares no
 * state with the report.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.itextpdf.barcodes.BarcodeQRCode;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.source.ByteArrayOutputStream;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Builds an A5 PDF stage summary: a table with one row per numbered waypoint, then a QR code and a
 * MD5 hash of the same data as plain text.
 */
public class WPInform{
    /**
     * Used for drawable lookups, the package name and the rally value that is mixed into the hash.
     */
    Context m_context;
    private final String m_nombreDB;
    private final String m_openrallyGPX;
    private final Integer m_dorsal;
    private final List<WPT> m_wptList;
    /**
     * Only the six-argument constructor sets this; with the other constructor it stays null.
     */
    public Uri m_uriPdf = null;

    /**
     * Stays empty until generarInforme builds the output path.
     */
    public String pdfFile = "";
    /**
     * Stays null when the constructors get a null list; generarInforme returns early in that case,
     * so it is never used while null.
     */
    BuscaWPTs m_buscaWPTs;

    /**
     * Same as the five-argument constructor, but it also keeps the PDF Uri.
     */
    public WPInform(Context context,int iDorsal, String nombreDB, List<WPT> wptList, String openrallyGPX, Uri uriPDF) {
        m_uriPdf = uriPDF;
        m_context = context;
        m_dorsal = iDorsal;
        m_nombreDB = nombreDB;
        m_wptList = wptList;
        m_openrallyGPX = openrallyGPX;
        // A null list leaves m_buscaWPTs unset, and generarInforme will then do nothing.
        if (m_wptList == null) {
            return;
        }
        m_buscaWPTs=new BuscaWPTs(m_context ,m_wptList, m_nombreDB);
    }

    public WPInform(Context context,int iDorsal, String nombreDB, List<WPT> wptList, String openrallyGPX) {
        m_context = context;
        m_dorsal = iDorsal;
        m_nombreDB = nombreDB;
        m_wptList = wptList;
        m_openrallyGPX = openrallyGPX;
        if (m_wptList == null) {
            return;
        }
        m_buscaWPTs=new BuscaWPTs(m_context ,m_wptList, m_nombreDB);
    }

    /**
     * Converts an HTML string straight into a PDF file at pdfPath, independent of the waypoint
     * report.
     */
    public void createPdf(String html, String pdfPath) throws IOException {
        HtmlConverter.convertToPdf(html, new FileOutputStream(pdfPath));
    }

    /**
     * Returns silently on a null list. It throws a RuntimeException if the output file cannot be
     * opened.
     */
    public void generarInforme() {
        if (m_wptList == null) {
            return;
        }

        StringBuilder res = new StringBuilder();
        // The record starts with three header lines: the dorsal, the GPX name without its
        // extension, and the database file name with its extension.
        res.append(m_dorsal.toString()).append("\n");


        File file = new File(m_openrallyGPX);
        String nombreGPX = Util.quitaExtension(file.getName());
        res.append(nombreGPX).append("\n");
        file = new File(m_nombreDB);
        String nombreDB = file.getName();
        res.append(nombreDB).append("\n");

        // The PDF is written in the database file's folder. Its name joins the GPX and database
        // file names with their extensions removed.
        pdfFile = file.getParent() + "/" + nombreGPX + "_" + Util.quitaExtension(nombreDB) + ".pdf";

        FileOutputStream dest = null;
        try {
            // A FileNotFoundException, for example from a missing or read-only folder, is rethrown
            // unchecked.
            dest = new FileOutputStream(pdfFile);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        PdfWriter writer = new PdfWriter(dest);

        PdfDocument pdfDoc = new PdfDocument(writer);
        Document document = new Document(pdfDoc);
        // Set before any content is added, so every page uses A5.
        pdfDoc.setDefaultPageSize(PageSize.A5);
        document.setMargins(0,0,0,0);

        // Eight widths for the eight header cells. Each loop pass must add exactly eight cells, in
        // header order, or the columns shift.
        float []  columnWidths = { 60, 60, 60,  60,  80,   80,  60, 60};
        Table table = new Table(columnWidths);
        Cell cell = new Cell().add(new Paragraph("N").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Type").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Open").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Clear").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Date").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Time").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("D").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        cell =new Cell().add(new Paragraph("Speed").setBold());
        cell.setFontSize(16);
        table.addCell(cell);
        table.setHorizontalAlignment(HorizontalAlignment.CENTER);
        Paragraph p = new Paragraph();
        String texto;
        // The offset taken from the first waypoint that has a track index makes the D column start
        // at that waypoint's roadbook distance.
        double distancia_previa = 0.0;
        boolean bEsLaPrimera = false;
        for (WPT wpt:m_wptList){
            // Unnumbered waypoints (nWPN defaults to -99) get neither a table row nor a record
            // line.
            if (wpt.nWPN < 0) continue;
            p = new Paragraph();
            Text t = new Text(String.valueOf(wpt.nWPN));
            t = t.setBold();
            t = t.setFontSize(20);
            p.add(t);
            cell =new Cell().add(p);
            table.addCell(cell);
            // Each record line is "number,type,date,time,distance" followed by a newline; open,
            // clear and speed are left out of it.
            res.append(t.getText()).append(",");

            String drawableName = "drawable/"+ wpt.tipo;
            res.append(wpt.tipo).append(",");
            // getIdentifier returns 0 when the type has no matching drawable, and the type text is
            // shown instead.
            int resourceId = m_context.getResources().getIdentifier(drawableName, null, m_context.getPackageName());
            if(resourceId > 0){
               Bitmap mBitmap = BitmapFactory.decodeResource(m_context.getResources(), resourceId);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG bytes for iText. After that the Android bitmap
                // is no longer needed and can be recycled.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                ImageData imageData = ImageDataFactory.create(stream.toByteArray());

                // Create an Image object for the table cell
                Image image = new Image(imageData);
                image.setHeight(30);
                image.setWidth(30);
                image.setMarginLeft(10);
                image.setHorizontalAlignment(HorizontalAlignment.CENTER);

                mBitmap.recycle();
                cell = new Cell().add(new Paragraph().add(image));
                table.addCell(cell);
            }else {
                t = new Text(String.valueOf(wpt.tipo));
                t = t.setFontSize(20);
                cell = new Cell().add(new Paragraph(t));
                table.addCell(cell);
            }

            // These placeholders stay in place unless the waypoint is cleared and has a recorded
            // location.
            String dia = "xxxxxxxx",hora="xx:xx:xx",velocidad = "xx";
            if (wpt.cleared == 1) {
                if (wpt.v != null) {
                    dia = Util.dameDate(wpt.v);
                    hora = Util.dameTime2(wpt.v);
                    // Location speed is in m/s, so multiplying by 3.6 gives km/h; for example, 10
                    // m/s becomes 36.
                    velocidad = Util.doubleATexto(wpt.v.getSpeed() * 3.6, 0);
                }
            }
            texto = String.valueOf(wpt.open);
            // Timecontrol waypoints show their timecontrol text in the Open column instead of the
            // open number.
            if (wpt.tipo.equals("timecontrol")) {
                texto = wpt.timecontrol;
            }
            cell = new Cell().add(new Paragraph(texto).setFontSize(20));
            table.addCell(cell);
            texto = String.valueOf(wpt.clear);
            cell = new Cell().add(new Paragraph(texto).setFontSize(20));
            table.addCell(cell);
            t = new Text(dia);
            t =t.setFontSize(20);
            cell =new Cell().add(new Paragraph(t));
            table.addCell(cell);
            res.append(dia).append(",");
            t = new Text(hora);
            t =t.setFontSize(20);
            cell = new Cell().add(new Paragraph(t));
            table.addCell(cell);
            res.append(hora).append(",");
            // Waypoints with no track index (index -1) show "xx".
            if (wpt.index > -1) {
                double distanciaTrack = m_buscaWPTs.calculaDistanciaSobrePolyLine(0, wpt.index);
                if (!bEsLaPrimera){
                    // Example: the first located waypoint has a track distance of 12.5 and a
                    // roadbook distance of 10.0, so the offset is 2.5 and the row shows 10.0. A
                    // later waypoint at a track distance of 20.5 then shows 18.0.
                    distancia_previa = distanciaTrack - wpt.openrally_distance;
                    bEsLaPrimera = true;
                }
                texto = Util.doubleATexto(distanciaTrack-distancia_previa,2);
            }
            else
                texto = "xx";
            t = new Text(texto);
            t =t.setFontSize(20);
            cell = new Cell().add(new Paragraph(t));
            table.addCell(cell);
            res.append(texto);
            t = new Text(velocidad);
            t =t.setFontSize(20);
            cell = new Cell().add(new Paragraph(t));
            table.addCell(cell);
            res.append("\n");

        }
        // The title lines go in before the table, which was only built in memory during the loop.
        Paragraph paragraph = new Paragraph("Resumen de la Etapa").setBold().setFontSize(32).
                setTextAlignment(TextAlignment.CENTER);
        document.add(paragraph);
        paragraph = new Paragraph("DORSAL: " + m_dorsal.toString()).setFontSize(30).
                setTextAlignment(TextAlignment.CENTER);
        document.add(paragraph);
        paragraph = new Paragraph(nombreGPX).setFontSize(20).setTextAlignment(TextAlignment.CENTER);
        document.add(paragraph);
        paragraph = new Paragraph(nombreDB).setFontSize(20).setTextAlignment(TextAlignment.CENTER);
        document.add(paragraph);
        document.add(table);

        String rally = Util.getRALLY(m_context).toString();
        // The hash covers the record plus the rally value. The rally value itself is not printed
        // or put in the QR code.
        String hash = res.toString() + rally;
        hash = Util.sha256_hash(hash);


        // The QR payload is the record, a blank line, then "#" and the hash.
        BarcodeQRCode qrCode = new BarcodeQRCode(res + "\n#" + hash);
        PdfFormXObject qrCodeObject = qrCode.createFormXObject(ColorConstants.BLACK, pdfDoc);
        Image qrCodeImage = new Image(qrCodeObject).setWidth(260);
        qrCodeImage.setHorizontalAlignment(HorizontalAlignment.CENTER);
        document.add(qrCodeImage);
        paragraph = new Paragraph(hash).setFontSize(20).setTextAlignment(TextAlignment.CENTER);
        document.add(paragraph);

        // Closing the document finishes the PDF and writes it to pdfFile; without this the file is
        // incomplete.
        document.close();
    }


}
