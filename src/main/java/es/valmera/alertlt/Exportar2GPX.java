/*
 * Writes a GPX 1.1 document to a content Uri, entirely inside the constructor. It writes the XML
 * header and a gpx root that declares the openrally namespace, then one trk named after nombre
 * with a trkseg holding a point for each row of the track table. When completo is set, it adds a
 * wpt with openrally extensions for each PKS row. The template fields are String.format patterns,
 * and closing tags sit in fields whose names start with an underscore. Coordinates are stored as
 * integers in millionths of a degree and distances in thousandths; I/O errors are printed and
 * never reach the caller.
 */
package es.valmera.alertlt;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Exportar2GPX {

    private String GPXL1="<?xml version=\"1.0\" encoding=\"UTF-8\"  standalone=\"no\"?>\n";
    private String gpx="<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:openrally=\"http://www.openrally.org/xmlschemas/GpxExtensions/v1.0.3\" creator=\"PDF Roadbook\" version=\"1.1\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd                       http://www.openrally.org/xmlschemas/GpxExtensions/v1.0.3 openrally.xsd\">";
    private String _gpx="</gpx>\n";

    /**
     * %1$s receives the latitude and %2$s the longitude; _trkpt closes the point after the time
     * text.
     */
    String trkpt="<trkpt lat=\"%1$s\" lon=\"%2$s\">\n";
    String _trkpt="\n</trkpt>\n";

    String name="<name>%1$s</name>\n";

    String wpt="<wpt lat=\"%1$s\" lon=\"%2$s\">\n";
    String extensions="<extensions>\n";
    String openrally_distance="<openrally:distance>%1$s</openrally:distance>\n";
    String openrally_cap="<openrally:cap>%1$d</openrally:cap>\n";
    String openrally_danger="<openrally:danger>%1$d</openrally:danger>\n";
    String openrally_show_coordinates="<openrally:show_coordinates/>\n";
    String openrally_fuel="<openrally:fuel/>\n";
    /**
     * The element name comes from the PKS Tipo column; open and clear must be integers because of
     * %d.
     */
    String openrally_tipo="<openrally:%1$s open=\"%2$d\" clear=\"%3$d\"/>\n";
    /**
     * Opens a CDATA section with a PNG data-URI prefix; the Base64 payload goes between this and
     * _openrally_tulip, and the notes pair works the same way.
     */
    String openrally_tulip="<openrally:tulip>\n <![CDATA[data:image/png;base64,";
    String _openrally_tulip="]]>\n</openrally:tulip>\n";
    String openrally_notes="<openrally:notes>\n <![CDATA[data:image/png;base64,";
    String _openrally_notes="]]>\n</openrally:notes>\n";
    /* falta direction="R"*/
    String _extensions="</extensions>\n";
    String _wpt="</wpt>\n";
    String ele="<ele>%1$s</ele>";
    String desc="<desc>%1$s</desc>";

    String trk="<trk>\n";
    String _trk="</trk>\n";
    String trkseg="<trkseg>\n";
    String _trkseg="</trkseg>\n";

    /**
     * The uri must be writable, since it is opened in mode "w"; nombre is HTML-escaped before it
     * goes into the track name.
     */
    public Exportar2GPX(Activity actividad, String nombre, SQLiteDatabase BBDD, Uri uri, boolean completo){

        try {
            ParcelFileDescriptor parcelFileDescriptor=
                    actividad.getContentResolver().openFileDescriptor(uri,"w");
            // Wraps the descriptor; the stream and then the descriptor are closed after the root
            // tag is written.
            FileOutputStream fileOutputStream=new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
            fileOutputStream.write(GPXL1.getBytes());
            fileOutputStream.write(gpx.getBytes());
            fileOutputStream.write(trk.getBytes());
            String sName=String.format(name,TextUtils.htmlEncode(nombre));
            fileOutputStream.write(sName.getBytes());
            fileOutputStream.write(trkseg.getBytes());
            if (BBDD!= null) {

                // No ORDER BY, so points come out in the order SQLite returns the rows.
                Cursor c = BBDD.rawQuery("SELECT x,y,t FROM track", null);
                if (c.moveToFirst()) {
                    do {
                        int lon = c.getInt(0);
                        int lat = c.getInt(1);
                        // Read as int and widened to long, so the sum and the multiplication below
                        // are done in long.
                        long gpstime = c.getInt(2); // segundos desde A2020
                        // Adds the stored seconds to Util.A2020 and converts to milliseconds:
                        // gpstime 60 gives (A2020+60)*1000.
                        long t=(Util.A2020+gpstime)*1000;
                        // Divides by 1,000,000 and passes 6 decimals to Util.doubleATexto:
                        // 40416775 becomes 40.416775.
                        String Lat = Util.doubleATexto((double) lat / 1000000, 6);
                        String Lon = Util.doubleATexto((double) lon / 1000000, 6);
                        // Column x is longitude and y latitude, as for the waypoints below.
                        String Trk=String.format(trkpt, Lat, Lon);
                        fileOutputStream.write(Trk.getBytes());
                        String tiempo=Util.dameDateTimeUTC(t); // t en milisegundos
                        fileOutputStream.write(tiempo.getBytes());
                        fileOutputStream.write(_trkpt.getBytes());
                    } while (c.moveToNext());
                }
                fileOutputStream.write(_trkseg.getBytes());
                fileOutputStream.write(_trk.getBytes());
                c.close();

                if (completo){
                    // ###################### etiquetas ############################
                    c = BBDD.rawQuery("SELECT PK_Id,Tipo,Hora,Minuto,Rumbo,Image,Notes,x,y,v,Open,Clear,Fuel,Danger FROM PKS WHERE x != -99 ORDER BY Tramo,PK_Id", null);
                    // SUbPKs no se escribe en las etiquestas
                    if (c.moveToFirst()) {
                        // The query skips rows whose x is -99 and sorts by Tramo, then PK_Id.
                        do {
                            PK pk=new PK();
                            // Columns are looked up by name, so their order in the SELECT does not
                            // matter.
                            pk.pk=c.getInt(c.getColumnIndex("PK_Id"));
                            pk.x=c.getInt(c.getColumnIndex("x"));
                            pk.y=c.getInt(c.getColumnIndex("y"));
                            pk.hora=c.getInt(c.getColumnIndex("Hora"));
                            pk.minuto=c.getInt(c.getColumnIndex("Minuto"));
                            pk.rumbo=c.getInt(c.getColumnIndex("Rumbo"));
                            pk.image=c.getBlob(c.getColumnIndex("Image"));
                            pk.notes=c.getBlob(c.getColumnIndex("Notes"));
                            pk.v=c.getInt(c.getColumnIndex("v"));
                            pk.tipo=c.getString(c.getColumnIndex("Tipo"));
                            pk.open=c.getInt(c.getColumnIndex("Open"));
                            pk.clear=c.getInt(c.getColumnIndex("Clear"));
                            pk.fuel=c.getInt(c.getColumnIndex("Fuel"));
                            pk.danger=c.getInt(c.getColumnIndex("Danger"));

                            // PK_Id holds thousandths: 12345 gives 12.345, passed with 2 decimals;
                            // the same text fills both name and distance.
                            String Pk=Util.doubleATexto((double)pk.pk/1000,2);
                            String Lon=Util.doubleATexto((double)pk.x/1000000,6);
                            String Lat=Util.doubleATexto((double)pk.y/1000000,6);

                            // An exception inside this block is caught for this waypoint alone,
                            // and the loop moves on to the next row.
                            try {
                                String wpth = String.format(wpt, Lat, Lon);
                                fileOutputStream.write(wpth.getBytes());
                                String namep = String.format(name, Pk);
                                fileOutputStream.write(namep.getBytes());
                                fileOutputStream.write(extensions.getBytes());
                                String distance = String.format(openrally_distance, Pk);
                                fileOutputStream.write(distance.getBytes());
                                // A negative Rumbo writes no cap element.
                                if (pk.rumbo >= 0){
                                    String cap = String.format(openrally_cap, pk.rumbo);
                                    fileOutputStream.write(cap.getBytes());
                                }
                                // Only v equal to 1 adds the show_coordinates flag.
                                if (pk.v == 1){
                                    fileOutputStream.write(openrally_show_coordinates.getBytes());
                                }
                                // Type "menos" or none gets no type element. Every other value
                                // becomes the element name, carrying Open and Clear.
                                if (pk.tipo != null && !pk.tipo.equals("menos")) {
                                    String otc = String.format(openrally_tipo, pk.tipo, pk.open,pk.clear);
                                    fileOutputStream.write(otc.getBytes());
                                }
                                // Fuel is written as an empty flag element; its value beyond being
                                // positive is not kept.
                                if (pk.fuel > 0){
                                    fileOutputStream.write(openrally_fuel.getBytes());
                                }
                                // Danger is written with its number only when positive.
                                if (pk.danger > 0){
                                    String danger = String.format(openrally_danger, pk.danger);
                                    fileOutputStream.write(danger.getBytes());
                                }
                                // Base64.DEFAULT inserts line breaks, which is harmless inside the
                                // CDATA section. A PK without a drawing or notes gets empty data.
                                String b64Image=pk.image == null ? "" : Base64.encodeToString(pk.image,Base64.DEFAULT);
                                // Written even when the image is null, in which case the CDATA
                                // holds only the data-URI prefix.
                                fileOutputStream.write(openrally_tulip.getBytes());
                                fileOutputStream.write(b64Image.getBytes());
                                fileOutputStream.write(_openrally_tulip.getBytes());
                                String b64Notes=pk.notes == null ? "" : Base64.encodeToString(pk.notes,Base64.DEFAULT);
                                fileOutputStream.write(openrally_notes.getBytes());
                                fileOutputStream.write(b64Notes.getBytes());
                                fileOutputStream.write(_openrally_notes.getBytes());
                                fileOutputStream.write(_extensions.getBytes());
                                fileOutputStream.write(_wpt.getBytes());
                            }catch (Exception e){}
                        } while (c.moveToNext());
                    }
                    c.close();
                }
                // The database passed in is closed here, so the caller must not use it afterwards.
                BBDD.close();
            }
            // The root close is written on every path that reaches this point, with or without a
            // database.
            fileOutputStream.write(_gpx.getBytes());
            // Flushes and closes the stream before closing the descriptor it wraps.
            fileOutputStream.flush();
            fileOutputStream.close();
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
            // Raised when the Uri cannot be opened for writing; the stack trace is printed and the
            // caller is not told.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
