/*
 * Builds one roadbook row for a waypoint in a shared list, and can draw that row into a bitmap.
 * getView inflates the verwpt layout and fills it in: tulip and notes images, cumulative and
 * partial distance, heading, row number, clock circle, type icon and coordinates. Each part is
 * chosen from the waypoint and its neighbours in the list. getBitmap measures, lays out and draws
 * that row off screen. The list is held by reference, so any position passed in must be valid for
 * it at the time of the call; tulip width and distance text height are read from preferences once,
 * in the constructor.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import java.util.List;

public class WPTView extends WPT {

    boolean bControlVelocidad = false;
    private int id = R.layout.verwpt;
    private Context context;
    private List<WPT> wptList;
    /**
     * Width in pixels for the tulip and notes images. The distance box takes 90% of it and the
     * distance text 80%, so 440 gives 396 and 352.
     */
    int TulipWidth;
    /**
     * Text size in dip for the cumulative distance. Heading, row number and partial distance use
     * half of it, so 56 gives 28.
     */
    int TulipDistHeight;

    public WPTView(Context ctx, List<WPT> lv) {
        context = ctx;
        wptList = lv;
        // Both sizes are stored as strings in the default preferences. A stored value that is not
        // an integer makes parseInt throw NumberFormatException here.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        TulipWidth = Integer.parseInt(preferences.getString("TulipWidth", "440"));
        TulipDistHeight = Integer.parseInt(preferences.getString("TulipDistHeight", "56"));
    }
    // A "dz" waypoint opens a speed control zone and an "ft" waypoint closes it
    private boolean ZonaControlVelocidad(int i) {
        boolean zcv = false;
        // Scans from the first waypoint through i inclusive, so the last marker at or before i
        // decides. A waypoint that is itself "dz" is inside the zone, and one that is "ft" is
        // outside. Every tipo in that range must be non-null, and the cost grows with i on every
        // call.
        for(int j=0;j<=i;j++) {
            WPT w1 = wptList.get(j);
            if (w1.tipo.equals("dz")) {
                zcv = true;
            }
            if (w1.tipo.equals("ft")) {
                zcv = false;
            }
        }
        return zcv;
    }
    public View getView(int position) {

        // A fresh row is inflated on every call with no parent, so nothing is reused between
        // positions.
        View view = LayoutInflater.from(context).inflate(id,null,false);
        WPT wpt = wptList.get(position);

        ConstraintLayout wptLayout = view.findViewById(R.id.wpt);
        // Backgrounds are set in rising priority, each call replacing the last: plain border, then
        // orange inside a speed zone, then red for danger level 3.
        wptLayout.setBackgroundResource(R.drawable.border);
        if (ZonaControlVelocidad(position)) {
            wptLayout.setBackgroundResource(R.drawable.bordernaranja);
        }
        if (wpt.openrally_danger == 3) {
            wptLayout.setBackgroundResource(R.drawable.borderojo);
        }

        ConstraintLayout distancias = (ConstraintLayout) view.findViewById((R.id.DistanciasWP));
        distancias.getLayoutParams().width  = (int)(0.9*TulipWidth);
        distancias.setBackgroundColor(Color.WHITE);
        // This replaces the white colour set just before it, so the border shows until a later
        // step recolours the box.
        distancias.setBackgroundResource(R.drawable.border);

        ImageView images = view.findViewById(R.id.imageViewTulip);
        images.getLayoutParams().width  = TulipWidth;
        Bitmap imagen = wpt.getTulip();
        if (imagen != null) {
            images.setImageBitmap(imagen);
            images.setVisibility(View.VISIBLE);
            if (wpt.visto == 1) {
                images.setBackgroundResource(R.drawable.borderfondoverde);
            }
        }
        else {
            images.setVisibility(View.GONE);
        }

        double distanciaBase = 0;

        // A negative cumulative distance ends the row after the tulip. Distance, notes, heading,
        // number, clock and coordinates then keep whatever the layout defines.
        if (wpt.getOpenrally_distance() < 0) {
            return view;
        };

        TextView distancia = view.findViewById(R.id.textViewPK);
        distancia.getLayoutParams().width  = (int)(0.8*TulipWidth);
        distancia.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TulipDistHeight);
        distancia.setText(Util.doubleATexto(wpt.getOpenrally_distance(),2));

        ImageView imageDanger = view.findViewById(R.id.imageDanger);
        if (wpt.openrally_danger == 2) {
            imageDanger.setVisibility(View.VISIBLE);
        }
        else {
            imageDanger.setVisibility(View.INVISIBLE);
        }

        images = view.findViewById((R.id.imageViewNotes));
        images.getLayoutParams().width  = TulipWidth;
        imagen = wpt.getNotes();
        if (imagen != null) {
            images.setImageBitmap(imagen);
            images.setVisibility(View.VISIBLE);
        }
        else {
            images.setVisibility(View.GONE);
        }

        TextView mTextRumbo = view.findViewById((R.id.textViewRumboWPT));
        // -99 marks a waypoint without a heading, and the heading is hidden for it.
        if (wpt.getOpenrally_cap() != -99) {
            mTextRumbo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.5*TulipDistHeight));
            mTextRumbo.setText(wpt.getOpenrally_cap().toString() +"º");
            mTextRumbo.setVisibility(View.VISIBLE);
        }
        else {
            mTextRumbo.setVisibility(View.GONE);
        }

        TextView mNumeroCasilla = view.findViewById(R.id.textViewNumeroCasilla);
        mNumeroCasilla.setVisibility(View.VISIBLE);
        mNumeroCasilla.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.5*TulipDistHeight));
        mNumeroCasilla.setText(Integer.toString(position+1));

        ImageView fl = view.findViewById(R.id.imageFlecha);
        TextView dist = view.findViewById(R.id.textViewDistanciaParcial);
        dist.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int)(0.5*TulipDistHeight));
        if (position > 0) {
            // Partial distance is the difference from the previous waypoint's cumulative distance;
            // the first row shows 0. Below 0.3 the box turns green and the arrow shows, e.g. 10.20
            // after 10.00 gives 0.20.
            double d1 = wpt.getOpenrally_distance() - wptList.get(position - 1).getOpenrally_distance();
            distanciaBase = d1;
            if (d1 < 0.3) {
                distancias.setBackgroundColor(0xFF8FFE89);
                dist.setBackgroundResource(R.drawable.borderfondoverde);
                fl.setVisibility(View.VISIBLE);
            }
            else {
                fl.setVisibility(View.INVISIBLE);
            }
        }
        dist.setText(Util.doubleATexto(distanciaBase,2));

        // Whenever a next row exists, the gap to it decides the arrow again and overrides the step
        // above. With 10.00, 10.20, 11.00 the middle row is green from the 0.20 before it, but the
        // 0.80 after it hides the arrow. On the last row only the previous gap counts.
        if (position < wptList.size()-1) {
            double d1 = wptList.get(position+1).getOpenrally_distance() - wpt.getOpenrally_distance();
            if (d1 < 0.3) {
                fl.setVisibility(View.VISIBLE);
            }
            else {
                fl.setVisibility(View.INVISIBLE);
            }
        }

        RelativeLayout imageCircle = view.findViewById(R.id.circle);
        TextView textNumberRelojWPT = view.findViewById(R.id.textViewNumberWPT);
        TextView textHoraParcial = view.findViewById(R.id.textView14);

        // The clock circle shows when nWPN is above zero, except for type "wpe". It is green with
        // the time from v once v is set; otherwise it is a plain circle and the time is hidden.
        if (wpt.nWPN > 0 && !wpt.tipo.equals("wpe")) {
            imageCircle.setVisibility(View.VISIBLE);
            if (wpt.v != null) {
                imageCircle.setBackgroundResource(R.drawable.circuloverde);
                textHoraParcial.setVisibility(View.VISIBLE);
                textHoraParcial.setBackgroundResource(R.drawable.borderfondoverde);
                textHoraParcial.setText(Util.dameTime2(wpt.v));
            }
            else {
                imageCircle.setBackgroundResource(R.drawable.circulo);
                textHoraParcial.setVisibility(View.INVISIBLE);
            }
            textNumberRelojWPT.setVisibility(View.VISIBLE);
            textNumberRelojWPT.setText(String.valueOf(wpt.nWPN));
        }
        else {
            textHoraParcial.setVisibility(View.INVISIBLE);
            imageCircle.setVisibility(View.INVISIBLE);
            textNumberRelojWPT.setVisibility(View.INVISIBLE);
        }

        ImageView imagenWP = view.findViewById(R.id.imageViewWP);
        imagenWP.setVisibility(View.INVISIBLE);
        if (!wpt.tipo.isEmpty() && !wpt.tipo.equals("wpe")) {
            String uri = "drawable/"+wpt.tipo;
            // getIdentifier returns 0 when no drawable has that name, and the icon then stays
            // invisible.
            int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
            if (imageResource >0) {
                Drawable res = ResourcesCompat.getDrawable(context.getResources(), imageResource, null);
                imagenWP.setImageDrawable(res);
                imagenWP.setVisibility(View.VISIBLE);
            }
            // These type colours replace the green close-distance background set earlier. Other
            // types keep it.
            switch (wpt.tipo) {
                case "wpn":
                    distancias.setBackgroundResource(R.drawable.borderfondorosa);
                    dist.setBackgroundResource(R.drawable.borderfondorosa);
                    break;
                case "wpc":
                    distancias.setBackgroundResource(R.drawable.borderfondoamarillo);
                    dist.setBackgroundResource(R.drawable.borderfondoamarillo);
                    break;
                case "wpm":
                case "wpv":
                    distancias.setBackgroundResource(R.drawable.borderfondoazul);
                    dist.setBackgroundResource(R.drawable.borderfondoazul);
                    break;
                case "wps":
                    distancias.setBackgroundResource(R.drawable.borderfondosalmon);
                    dist.setBackgroundResource(R.drawable.borderfondosalmon);
                    break;
            }
        }

        LinearLayout vercoordenadas = view.findViewById(R.id.verCoordenadas);
        TextView lat = view.findViewById((R.id.LatWPT));
        TextView lon = view.findViewById((R.id.LonWPT));
        if (wpt.openrally_show_coordinates) {
            vercoordenadas.setVisibility(View.VISIBLE);
            // Coordinates are shown with five decimals.
            lat.setText(Util.doubleATexto(wpt.pt.getLatitude(),5));
            lon.setText(Util.doubleATexto(wpt.pt.getLongitude(),5));
        }
        else {
            vercoordenadas.setVisibility(View.GONE);
        }
        return view;
    }

    public Bitmap getBitmap(int position) {

        View view = getView(position);
        // UNSPECIFIED lets the row take its natural size. layout must follow measure and come
        // before draw, or the child views are drawn without positions. createBitmap throws if the
        // measured width or height is zero.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec,spec);

        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
        view.draw(c);
        return b;
    }

}
