package es.valmera.alertlt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.source.ByteArrayOutputStream;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.properties.BorderCollapsePropertyValue;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;

import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Exports the waypoints of a .gps or .gpx roadbook to an A4 PDF with a cover, a summary table, one
 * image per waypoint and the lexico drawables, then makes that PDF the current roadbook.
 */
public class Exportar2PDF extends AppCompatActivity {
    String openrally;
    String pdfFile;
    ProgressBar progressbar1;
    Button export;
    TextView txtOrigen;
    TextView txtDestino;
    List<WPT> wptList;
    TextView informeError;
    // Creating Handler object on main thread
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportar2_pdf);

        Intent intent = getIntent();
        // The "openrally" extra must hold the source file path; its extension decides how the
        // waypoints are read.
        openrally = intent.getExtras().getString("openrally");
        String ext = Util.dameExt(openrally).toLowerCase();

        // Only "gps" and "gpx" fill wptList. Any other extension leaves it null, and the export
        // button then does nothing.
        switch (ext) {
            case "gps":
                RoadbookRB roadbookRB = new RoadbookRB(this, openrally);
                wptList = roadbookRB.dameWPTs(false);
                break;
            case "gpx":
                GPX gpx = new GPX((new File(openrally)), 1, this);
                wptList = gpx.WPTs;
        }

        // From here on openrally holds only the file name, used for the PDF name, the cover title
        // and the origin label.
        openrally = (new File(openrally)).getName();
        String path = Util.creaDirectorios(this, "PDF").getPath();
        // For example, "rally.gpx" becomes "<PDF dir>/rally.pdf". An existing file with that name
        // is overwritten.
        pdfFile = path + "/" + Util.quitaExtension(openrally) + ".pdf";

        informeError = (TextView) findViewById(R.id.TextInformeError2);
        informeError.setText("");
        txtDestino = (TextView) findViewById(R.id.textView12);
        txtDestino.setText(pdfFile);
        txtOrigen = (TextView) findViewById(R.id.textView11);
        txtOrigen.setText(openrally);


        progressbar1 = (ProgressBar) findViewById(R.id.progressBar);
        progressbar1.setMax(100);
        progressbar1.setProgress(0);


        export = (Button) findViewById(R.id.Emportar);
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export only runs once a supported file has produced a waypoint list, and only
                // once: a second tap would write the same file from a second thread.
                if (wptList != null && copyingThread == null) {
                        getPDF();
                }
            }
        });

    }

    /**
     * Kept in a field so onDestroy can interrupt a running export.
     */
    Thread copyingThread;
    public void getPDF() {
        WPTView wptView = new WPTView(this, wptList);
        PdfWriter writer = null;
        try {
            // A path that cannot be opened is rethrown unchecked on the UI thread, so no export
            // thread is started.
            writer = new PdfWriter(new FileOutputStream(pdfFile));
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        PdfDocument pdf = new PdfDocument(writer);
        Document document = new Document(pdf);

        // Set before any content is added, so every page, including the cover, is A4.
        pdf.setDefaultPageSize(PageSize.A4);
        float[] columnWidths = {180f, 180f, 180f};

        // Margen a cero
        document.setMargins(0, 0, 0,0);

        // Carátula
        document.add(new Paragraph("WWW.ROADBOOK.EXAMPLE").setFontSize(20).setTextAlignment(TextAlignment.CENTER));
        document.add(new Paragraph(Util.quitaExtension(openrally)).setBold().setFontSize(32).setTextAlignment(TextAlignment.CENTER));

        // Tabla índice: distancia e imagen de cada waypoint
        Table tbl_index = new Table(new float[]{2,600});
        // The table is filled on the worker thread and added to the document only after the loop,
        // on its own page.
        tbl_index.setBorderCollapse(BorderCollapsePropertyValue.COLLAPSE);
        tbl_index.setHorizontalAlignment(HorizontalAlignment.CENTER);

        // Lanza el Thread donde saca waypoints, después contents y después index
        copyingThread = new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                int percent = 0;
                                int i;
                                WPT wp ;

                                // 1 Bucle waypoints
                                for (i = 0; i < wptList.size(); i++) {
                                    wp = wptList.get(i);
                                    // The first waypoint with a negative distance ends the export,
                                    // so later waypoints are left out. Interruption from onDestroy
                                    // is checked here and once after the loop.
                                    if ((wp.openrally_distance < 0) || (Thread.currentThread().isInterrupted()))break;

                                    // The index matches wptList because wptView was built from the
                                    // same list.
                                    Bitmap bm = wptView.getBitmap(i);

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality argument has no effect here.
                                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    ImageData imageData = ImageDataFactory.create(stream.toByteArray());

                                    Image image = new Image(imageData);
                                    image.setWidth(570f);

                                    // Safe to recycle here because the pixels were already copied
                                    // into imageData.
                                    bm.recycle();

                                    String dist = Util.doubleATexto(wp.openrally_distance, 2);
                                    tbl_index.addCell(new Cell().add(new Paragraph(new Text(dist).setFontSize(2))).setBorder(Border.NO_BORDER));
                                    tbl_index.addCell(new Cell().add(new Paragraph().add(image)).setBorder(Border.NO_BORDER));


                                    // For example, i = 5 of 20 gives 25. The value is posted only
                                    // when it grows, so the bar never gets more than about 100
                                    // updates and stays below 100 inside the loop.
                                    int _percent = (int) ((double) i / wptList.size() * 100);
                                    if (_percent > percent) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Views are only touched on the main thread, through
                                                // mainHandler.
                                                progressbar1.setProgress(_percent);
                                            }
                                        });
                                        percent = _percent;
                                    }
                                }

                                // Left from onDestroy: the part written is neither kept nor made
                                // the current roadbook.
                                if (Thread.currentThread().isInterrupted()) {
                                    document.close();
                                    new File(pdfFile).delete();
                                    return;
                                }

                                // Salir del BUCLE para hacer las tablas de Contents y después Index e imprimir
                                // Pagina de contenidos

                                Table tbl = new Table(columnWidths);
                                tbl.setHorizontalAlignment(HorizontalAlignment.CENTER);

                                // add category
                                tbl.addCell(new Cell().add(new Paragraph("Waypoints").setBold()).setFontSize(16));
                                tbl.addCell(new Cell().add(new Paragraph("Kilometers").setBold()).setFontSize(16));
                                tbl.addCell(new Cell().add(new Paragraph("Fuel Range").setBold()).setFontSize(16));


                                // After the loop, i is the number of waypoints placed in the index
                                // table.
                                String valor = String.valueOf(i);
                                // Distance covered from the first waypoint to the last one
                                // included; 0 when none was placed.
                                Double _distancia = (i > 0) ? wptList.get(i-1).openrally_distance - wptList.get(0).openrally_distance : 0.0;
                                tbl.addCell(new Cell().add(new Paragraph(valor).setFontSize(20)));
                                tbl.addCell(new Cell().add(new Paragraph(Util.doubleATexto(_distancia, 1)).setFontSize(20)));
                                tbl.addCell(new Cell().add(new Paragraph(Util.doubleATexto( FuelRange(), 1)).setFontSize(20)));

                                // The summary table follows the cover on the first page.
                                document.add(tbl);

                                // Página de la parrilla de etapas
                                pdf.addNewPage();
                                // The waypoint images start on a fresh page, and the lexico images
                                // start on another after them.
                                document.add(tbl_index);
                                pdf.addNewPage();

                                // Looks up the drawables lexico1 to lexico9 by name. getIdentifier
                                // returns 0 for names that do not exist, so those are skipped.
                                for (Integer p = 1; p < 10; p++) {
                                    String resourceName = "drawable/lexico" + p.toString();
                                    int resourceId = getResources().getIdentifier(resourceName, null, getPackageName());
                                    if (resourceId > 0) {
                                        Bitmap bm = BitmapFactory.decodeResource(getResources(), resourceId);
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                        ImageData imageData = ImageDataFactory.create(stream.toByteArray());
                                        Image image = new Image(imageData);
                                        image.setWidth(570f);
                                        image.setHorizontalAlignment(HorizontalAlignment.CENTER);

                                        document.add(image);
                                        bm.recycle();
                                    }
                                }

                                // Fin de todo y cerrar archivo
                                document.close();

                                // Called on the worker thread only after the document is closed,
                                // so the PDF on disk is complete before it becomes the current
                                // roadbook.
                                OK();
                            }
                        });

        // Inicia el hilo
        copyingThread.start();
    }

// Método para calcular la mayor distancia entre repostajes:
    private double FuelRange() {
        if (wptList.isEmpty()) return 0.0;
        // Inicializar la distancia del último combustible y la distancia máxima entre dos puntos de combustible
        WPT ultimoWPT = wptList.get(0);
        // Legs are measured from distance 0, so the first fuel point counts its full distance from
        // the start.
        double ultimaDistanciaCombustible = 0.0;
        double distanciaMaximaEntreCombustibles = 0.0;

        // Recorrer la lista de puntos de paso
        for (WPT wpt : wptList) {

            // Si llegamos al rango negativo (OVER), dejamos de recorrer
            if (wpt.openrally_distance < 0 )break;

            // Si el punto de paso es un punto de combustible, actualizar la distancia máxima entre combustibles
            if (wpt.openrally_fuel) {
                // For example, fuel at 50, 170 and 260 gives legs of 50, 120 and 90.
                double distanciaEntreCombustibles = wpt.openrally_distance - ultimaDistanciaCombustible;
                if (distanciaEntreCombustibles > distanciaMaximaEntreCombustibles) {
                    distanciaMaximaEntreCombustibles = distanciaEntreCombustibles;
                }
                ultimaDistanciaCombustible = wpt.openrally_distance;
            }

            // Tracks the last waypoint before any negative distance, which closes the final leg.
            ultimoWPT = wpt;
        }

        // The stretch from the last fuel point to the end also counts. With no fuel points, the
        // whole distance is the range.
        double difDistancias = ultimoWPT.openrally_distance - ultimaDistanciaCombustible;

        if (difDistancias > distanciaMaximaEntreCombustibles)
            distanciaMaximaEntreCombustibles = difDistancias;

        // Devolver la distancia máxima recorrida entre usos de combustible
        return distanciaMaximaEntreCombustibles;
    }

    private void OK() {
        // The new roadbook starts at position 0, and both values are stored so they persist.
        MainActivity.yo.NombreRoadbook = pdfFile;

        MainActivity.yo.guardaConfiguracion("Position", "0");
        MainActivity.yo.guardaConfiguracion("NombreRoadbook", pdfFile);

        finish();
    }

    @Override
    protected void onDestroy(){
        // Detén el hilo de copia al destruir la actividad
        if (copyingThread != null && copyingThread.isAlive()) {
            // The thread checks this flag at the top of the waypoint loop and once after it; an
            // export already past that point runs to the end.
            copyingThread.interrupt();
        }
        super.onDestroy();
    }
}
