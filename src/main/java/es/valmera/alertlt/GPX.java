/*
 * Loads a GPX file through ParseGPX into waypoints, per-track point lists and map polylines, and
 * can write them out as an SQLite .gps file. The constructor runs ReadGPX straight away. ReadGPX
 * copies the parser's flags, builds the track lists with ReadTracks unless the file is marked
 * openrally and the category is 2 or more, and then takes the parser's waypoint list. Exportar2GPS
 * writes whatever tracks and WPTs that pass left behind.
 */
package es.valmera.alertlt;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GPX {
    public ArrayList<WPT> WPTs = new ArrayList<>();
    public List<PolylineOptions> myTracks =  new ArrayList<PolylineOptions>();
    public List<List<Location>> tracks = new ArrayList<List<Location>>();
    public List<LatLng> todo = new ArrayList<LatLng>();
    public boolean openrally = false;
    public boolean Rally_Navigator = false;
    public ParseGPX parseGPX;
    private File m_file;
    private int m_categoria = 0;
    Context m_context;

    public GPX(File rally, int categoria, Context context) {
        // A missing file returns before anything is set, leaving the lists empty, both flags
        // false, and m_file and m_context null.
        if (!rally.exists()) return;

        m_file = rally;
        m_categoria = categoria;
        m_context = context;
        ReadGPX(m_file);
    }

    private void ReadGPX(File rally) {
        parseGPX = new ParseGPX(rally);
        openrally = parseGPX.openrally;
        Rally_Navigator = parseGPX.Rally_Navigator;

        if (openrally) {
            if (m_categoria < 2)
                ReadTracks();
        } else
            ReadTracks();


        WPTs = parseGPX.getWPTS();

   }

    private void ReadTracks() {
        // pasar el GPX de WPTs a una lista de tracks  y waypoints
        for (List<WPT> points : parseGPX.getTracks()) {
            // Montar una LIST simple para guardar los Puntos
            List<Location> puntosTrack = new ArrayList<Location>();
            // Polilínea del track para el mapa
            PolylineOptions line = new PolylineOptions();

            for (WPT punto : points) {
                // The time is copied onto the Location before it is stored, so the points in
                // tracks carry the timestamps that Exportar2GPS writes.
                punto.pt.setTime(punto.getTime());
                puntosTrack.add(punto.pt);
                LatLng latLng = new LatLng(punto.pt.getLatitude(), punto.pt.getLongitude());
                line.add(latLng);
                todo.add(latLng);
            }
            tracks.add(puntosTrack);
            myTracks.add(line);
        }
    }

    private void ordenarTracks() {
    }

    /**
     * Returns the first and last location. A one-point list gives the same location twice, and an
     * empty list throws IndexOutOfBoundsException.
     */
    private List<Location> dameExtremos(List<Location> l) {
        List<Location> res = new ArrayList<Location>();
        res.add(l.get(0));
        res.add(l.get(l.size()-1));
        return res;
    }


    private Integer buscaSiguienteTramo(Location punto) {
        return 0;
    }
    /**
     * Reverses the list in place by swapping from both ends up to size/2. With 5 points it swaps
     * 0↔4 and 1↔3 and leaves 2 where it is.
     */
    private void reverseTrack(List<Location> l) {
        Integer nMed = l.size();
        Location aux;

        for (Integer n=0; n< nMed/2; n++) {
            aux = l.get(n);
            l.set(n, l.get(nMed - 1 - n));
            l.set(nMed - 1 - n, aux);
        }
    }

    // Exportar tracks y waypoints a un archivo GPS
    public  void Exportar2GPS() {
        String path = Util.creaDirectorios(m_context, "Tracks") + File.separator +  m_file.getName() + ".gps";

        // Borra el archivo si ya existe
        File file = new File(path);
        // Deleting first means the database is built in a new file rather than in an earlier
        // export with the same name.
        if (file.exists()) file.delete();

        SQLiteDatabase db = new gpsDB(m_context, path, null, 1).getWritableDatabase();

        Thread copyingThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    if (db != null) {
                        ContentValues values;

                        // One ContentValues is reused: each put overwrites the previous point's x,
                        // y and t before the insert. Coordinates become whole millionths of a
                        // degree, truncated toward zero, so longitude -3.7038 gives -3703800.
                        values = new ContentValues();
                        for (List<Location> puntos : tracks) {
                            for (Location punto : puntos) {
                                values.put("x", (int) (punto.getLongitude() * 1000000));
                                values.put("y", (int) (punto.getLatitude() * 1000000));
                                values.put("t", (int) (punto.getTime() / 1000 - 1576800000));
                                db.insert("track", null, values);
                            }
                        }


                        values = new ContentValues();
                        // Tramo numbers the waypoints 1, 2, 3… in list order. PK_Id is the
                        // distance times 1000, truncated, so 12.3456 becomes 12345.
                        Integer tramo = 1;
                        for (WPT pk : WPTs) {
                            values.put("Tramo", tramo);
                            values.put("PK_Id", (int) (pk.openrally_distance * 1000));
                            values.put("x", (int) (pk.pt.getLongitude() * 1000000));
                            values.put("y", (int) (pk.pt.getLatitude() * 1000000));
                            values.put("Text", pk.name);
                            values.put("Tulip", pk.getBytesTulip());
                            values.put("Notes", pk.getBytesNotes());
                            db.insert("PKS", null, values);
                            tramo++;
                        }
                        db.close();
                    }
                }
            });

        // Inicia el hilo
        copyingThread.start();

    }
}
