/*
 * Represents one roadbook waypoint: where it is, its type with open and clear values, its heading,
 * fuel and danger flags, and tulip and notes images. It also holds what happens during the race:
 * whether it was seen or cleared, where it was found, and its track index. A waypoint is created
 * either empty, with -99 marking unset numbers, or from a PK. It can turn itself into a map
 * marker, plain or labelled and coloured by type. Images come in as base64 PNG data URLs and go
 * out as JPEG bytes.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Base64;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.io.ByteArrayOutputStream;
import java.time.Instant;

public class WPT {

    public int visto;                       // Si es un WPM /PK3/WPV/WPW ya ha sido comprobado en el estado EN MARCHA. 0 pendiente de comprobación
    public int cleared;                     // Si es un timecontrol o contador  0-> pendiente de despegar. Si 1-> despegado correctamente
    public int tramo;                       // Tramo al que pertenece la ultima WPM pulsada
    /**
     * Defaults to -99. When built from a PK it is pk scaled by 0.001.
     */
    public double openrally_distance;
    public String tipo;
    public Integer openrally_cap;           // Rumbo previsto en la protección

    public int open;
    public int clear;
    public String timecontrol;
    public int vmax;
    public Location pt;                     // El propio punto de interés
    public boolean openrally_fuel;          // Aviso de posible punto para repostar

    public boolean openrally_show_coordinates;
    public Integer openrally_danger;

    /**
     * Epoch milliseconds set by setTime; 0 until then.
     */
    private long m_time;
    public int hora;
    public int minuto;

    public Location v;                      // Donde encontré el WPT durante la carrera
    /**
     * -1 means no track point has been matched yet.
     */
    public int index;                       // último índice en el track gpx que corresponde al WPT
    public String name;
    String src;
    public Bitmap getTulip() {
        return openrally_tulip;
    }

    private Bitmap openrally_tulip;

    public Bitmap getNotes() {
        return openrally_notes;
    }

    private Bitmap openrally_notes;
    /**
     * Defaults to -99; negative numbers are left out of the stage report.
     */
    public int nWPN;

    /**
     * Unset numeric fields take -99 as their sentinel. index is -1, and text fields are empty.
     */
    public WPT() {
        tramo = 1;
        openrally_distance = -99;
        tipo = "";
        timecontrol = "";
        open = -99;
        clear = -99;
        vmax = -99;
        openrally_cap = -99;
        visto = 0;
        pt = new android.location.Location("wpt");
        openrally_show_coordinates = false;
        openrally_fuel = false;
        openrally_tulip = null;
        openrally_notes = null;

        m_time = 0;
        hora = -99;
        minuto = 0;
        v = null;
        index = -1;
        name = "";                  // Grabaremos el PK
        cmt = "";                   // El nombre largo
        desc = "";
        src = "";
        cleared = 0;
        nWPN = -99;
        openrally_danger = 0;
    }

    /**
     * Sets the same defaults as the empty constructor, then overwrites them from the PK.
     */
    public WPT(PK aPK) {
        tramo = 1;
        visto = 0;
        pt = new android.location.Location("wpt");
        index = -1;
        name = "";                  // Grabaremos el PK
        cmt = "";                   // El nombre largo
        desc = "";
        src = "";
        openrally_distance = -99;
        tipo = "";
        open = -99;
        clear = -99;
        timecontrol = "";
        vmax = -99;
        openrally_cap = -99;
        visto = 0;
        openrally_show_coordinates = false;
        openrally_fuel = false;
        openrally_tulip = null;
        openrally_notes = null;
        m_time = 0;
        hora = -99;
        minuto = 0;
        v = null;
        cleared = 0;
        openrally_danger = 0;
        nWPN = -99;
        openrally_distance = aPK.pk * 0.001;
        openrally_tulip = aPK.getImage();
        openrally_notes = aPK.getNotes();
        // An empty or "menos" type keeps tipo empty and leaves open and clear at -99.
        if (!aPK.tipo.isEmpty() && !aPK.tipo.equals("menos")) {
            tipo = aPK.tipo;
            open = aPK.open;
            clear = aPK.clear;
        }
        openrally_show_coordinates = aPK.v == 1;
        openrally_fuel = aPK.fuel == 1;
        openrally_cap = aPK.rumbo;
        openrally_danger = aPK.danger;

        // PK coordinates are stored in millionths of a degree; for example, y = 40416775 becomes
        // 40.416775.
        pt.setLatitude(aPK.y / 1e6);
        pt.setLongitude(aPK.x / 1e6);
        // The name is the scaled pk, formatted with 2 passed as the precision argument.
        name = Util.doubleATexto(aPK.pk * 0.001, 2);
    }
    /**
     * Without info the marker uses the fixed wpt drawable. With info it shows the name as a text
     * icon coloured by type.
     */
    public MarkerOptions WPT2MarkerOptions(boolean conInfo, Context context) {
        // Convert WPT to MarkerOptions
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(pt.getLatitude(), pt.getLongitude()))
                .title(this.name)
                .snippet(this.desc);

        if (!conInfo) {
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.wpt)); // Icono por defecto
        } else {
            String texto = name;
            // Si el nombre tiene '_' se quedará con la parte última
            int index = texto.lastIndexOf("_");
            if (index > 0) {
                texto = texto.substring(index + 1);
            }
            IconGenerator iconFactory = new IconGenerator(context);
            Drawable d;
            // Empty, "wpe" and any type not listed keep IconGenerator's default background.
            if (!tipo.isEmpty() && !tipo.equals("wpe")) {
               switch (tipo) {
                   case "wpc":  // Amarillo
                        d = context.getResources().getDrawable(R.drawable.borderfondoamarillo);
                        iconFactory.setBackground(d);
                        break;
                   case "wpm":  // Azul
                   case "wpv":
                        d = context.getResources().getDrawable(R.drawable.borderfondoazul);
                        iconFactory.setBackground(d);
                        break;
                   case "wpn":  // Rosa
                       d = context.getResources().getDrawable(R.drawable.borderfondorosa);
                       iconFactory.setBackground(d);
                       break;
                   case "wps":  // Salmón
                       d = context.getResources().getDrawable(R.drawable.borderfondosalmon);
                       iconFactory.setBackground(d);
                       break;
               }
            }

            options.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(texto)));
        }

        return options;
    }

    /**
     * Accepts only text that starts with the PNG data URL prefix and contains a comma. Anything
     * else, including empty input, gives null.
     */
    private Bitmap decodeImage(String base64) {
        if (base64.isEmpty()) {
            return null;
        }
        if (base64.startsWith("data:image/png;base64")) {
            int commaIndex = base64.indexOf(',');
            byte[] decodedBytes;
            if (commaIndex != -1) {
                base64 = base64.substring(commaIndex + 1);
                decodedBytes = Base64.decode(base64, Base64.DEFAULT);
            } else {
                return null;
            }

            // Convert the decoded bytes into a Bitmap
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } else {
            return null;
        }
    }

    /**
     * Scales both axes by alto / height, which keeps the aspect ratio. For example, 360x244 with
     * alto 122 gives 180x122.
     */
    public Bitmap getResizedBitmap(Bitmap image, int ancho, int alto) {
        int width = image.getWidth();
        int height = image.getHeight();

        float scale = (float)alto / height;
        // A zero scale, for example when alto is 0, falls back to the original size.
        if (scale == 0) {
            scale = 1;
        }

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scale, scale);

        // recreate the new Bitmap and set it back
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
    }

    String cmt;
    String desc;

    public void setTulip(String stuff) {
        openrally_tulip = decodeImage(stuff);
    }
    /**
     * Replaces the tulip with a blank 360x244 ARGB bitmap.
     */
    public void setTupip() {
        openrally_tulip = Bitmap.createBitmap(360,244, Bitmap.Config.ARGB_8888);
    }
    public void setNotes(String stuff) {
        openrally_notes = decodeImage(stuff);
    }

    /**
     * Needs a non-null tulip. JPEG keeps no alpha channel.
     */
    public byte[] getBytesTulip() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        openrally_tulip.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    public byte[] getBytesNotes() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        openrally_notes.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }


    public Integer getOpenrally_cap() {
        return openrally_cap;
    }


    public long getTime() {
        return m_time;

    }

    public String getName() {
        return name;
    }

    public Double getOpenrally_distance() {
        return openrally_distance;
    }

    /**
     * Expects an ISO-8601 instant in UTC "Z" form. Other text throws a DateTimeParseException.
     */
    private long Time(String dateTime) {
        Instant instant = Instant.parse(dateTime);
        return instant.toEpochMilli();
    }

    public void setTime(String time) {
        m_time = Time(time);
    }

}
