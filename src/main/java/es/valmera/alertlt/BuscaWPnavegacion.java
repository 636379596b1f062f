/*
 * Guides navigation toward waypoints in order and validates each one that the moving position
 * passes close to. The constructor projects every waypoint with an oblique stereographic
 * projection centred on the first one. buscarWP projects each new fix the same way and compares it
 * with the previous fix. BuscaWPTmasProximo picks the target and leaves its distance in dMin, and
 * valida marks waypoints cleared and plays a sound. Until the target is reached, the arrow,
 * compass and text views show the bearing and distance to it.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import es.valmera.alertlt.GEO.OblicuaStereografica;
import es.valmera.alertlt.GEO.Point2D;
import es.valmera.alertlt.GEO.Vector2D;
import es.valmera.alertlt.GEO.Window2D;

import java.util.ArrayList;
import java.util.List;

public class BuscaWPnavegacion {
	public double dWP;
    private final List<WPT> wptListNavGeo;
    /**
     * Projected waypoints, index-aligned with wptListNavGeo; the projected x is kept as longitude
     * and y as latitude.
     */
    private List<Location> wptListNavProj = new ArrayList<Location>();
	private Point2D              p1 = null;
	/**
	 * Distance from the latest fix to the current target, set by BuscaWPTmasProximo and read by
	 * buscarWP.
	 */
	private double         dMin = 9999999999.;
	public OblicuaStereografica  oblicuaStereografica = null;
	private final Context context;

	public BuscaWPnavegacion(Context context, List<WPT> wptList, ImageView imageViewFlecha, Drawable drawable, boolean bFlecha
			,TableLayout circleFlecha, ImageView imageCompass, TextView textInfoWPT, TextView textAzWPT) {
		this.context = context;
		this.wptListNavGeo = wptList;
		this.flecha=imageViewFlecha;
		this.drawable=drawable;
		this.bFlecha =bFlecha;
		this.circleFlecha= circleFlecha;
		this.imageCompass= imageCompass;
		this.textInfoWPT= textInfoWPT;
		this.textAzWPT=textAzWPT;

		if(wptListNavGeo == null || wptListNavGeo.size() <= 0)
			return;
		oblicuaStereografica = new OblicuaStereografica(wptListNavGeo.get(0).pt);
		for(int i=0;i < wptListNavGeo.size();i++)
		{
			WPT wpt = wptListNavGeo.get(i);
			wptListNavProj.add(oblicuaStereografica.Geo2Proj(wpt.pt));
		}
	}

	ImageView flecha ;
	Drawable drawable;
	TableLayout circleFlecha;
	ImageView imageCompass;
	TextView textInfoWPT;
	TextView textAzWPT;
	/**
	 * Tracks whether the arrow circle is shown, so its drawable is set only when it first appears.
	 */
	boolean bFlecha;
	public double openrally_distance;
	public boolean buscarWP(Location v) { // proyectar puntos en navegación
		if(oblicuaStereografica == null || wptListNavGeo == null || v == null)
			return false;
		
		Location Vproj = oblicuaStereografica.Geo2Proj(v);
		Point2D p2 = new Point2D(Vproj.getLongitude(), Vproj.getLatitude());

		// The first fix only seeds p1, because passing a waypoint is judged on the segment between
		// two fixes.
		if(p1 == null)
		{
			p1 = p2;
			return false;
		}

        // menos de 2 metros desde la última posición
		if(p1.Distancia( p2 ) < 2)
			return false;

		// The segment runs from the new fix back to the previous one. p1 advances before the
		// search, so the next call continues from this fix.
		Vector2D v12 = new Vector2D(p2, p1); // línea desde cierre del último vector, hasta posición
        p1 = p2;

		//WPT más cercano a la posicion del vector que estamos recibiendo
		int wp0 = BuscaWPTmasProximo(p2);
		if(wp0 == -1)
		{
            if (bFlecha) {
                circleFlecha.setVisibility(View.GONE);
            }

            bFlecha = false;
            return false;
		}

		WPT wpt = wptListNavGeo.get(wp0);
		Point2D wp0proj = new Point2D(wptListNavProj.get(wp0).getLongitude(), wptListNavProj.get(wp0).getLatitude());
		// Case one: the current fix itself is inside the clear radius. dMin*0.001 turns projected
		// units into kilometres; openrally_distance 12.0 and dMin 40 give a dWP of 11.96.
		if(dMin < wpt.clear)
		{
			valida(v, wp0);
			dWP = wpt.openrally_distance -  dMin*0.001;
			return true;
		}
		Point2D    p0 = v12.Perpendicular(wp0proj);  // Perpendicular desde WPT a línea
		Window2D    w = v12.Window2D();

		double  dmin1 = (wp0proj.Distancia(p0));

		// Case two: the fixes straddle the waypoint. The foot of the perpendicular must fall
		// inside the segment's bounding window and lie closer than clear; dWP then adds the
		// distance to the current fix.
		if( (w.Contains(p0)) && (dmin1 < wpt.clear) )
		{
			valida(v, wp0);
			dWP = wpt.openrally_distance +  dMin*0.001;
			return true; // deja paso
		}

        //Si NO hemos empezado a dibujar la flecha, empezamos
        if (!bFlecha){
            bFlecha = true;
            flecha.setImageDrawable(drawable);
            circleFlecha.setVisibility(View.VISIBLE);

        }


		double azimut = p2.Azimuth ( wp0proj);

		int bearing = 0;
		if ( v.hasBearing())
		{
			bearing = (int) v.getBearing();
		}
		// Shows the waypoint number and the rounded distance, such as "5@230".
		textInfoWPT.setText(wpt.nWPN + "@" + Util.doubleATexto(dMin,0));
		textAzWPT.setText(Util.doubleATexto(azimut, 0) +"º");

		// Turns the compass so the target is drawn relative to the heading: bearing 10 and azimuth
		// 30 give 380, wrapped to 20. With no bearing, the absolute azimuth is shown.
		double rotation = 360-bearing + azimut;
		if (rotation > 360)
			rotation = rotation-360;
	 	imageCompass.setRotation((float) (rotation));
		return false;
	}

	private int BuscaWPTmasProximo(Point2D pv) {

		double dMasProximo = 9999999999.0;
		int indiceMasProximo = -1;
		WPT wptMasProximo =null;

		for (int i = 0; i < wptListNavGeo.size(); i++) {
			WPT wpt = wptListNavGeo.get(i);

			// Waypoints that are already cleared, or that have a negative clear radius, are never
			// targets.
			if (wpt.cleared == 1)
				continue;

			if (wpt.clear < 0)
				continue;

			Point2D pWpt = new Point2D(wptListNavProj.get(i).getLongitude(), wptListNavProj.get(i).getLatitude());
			double d = pWpt.Distancia(pv);
			if(d < dMasProximo)
			{
				dMasProximo = d;
				indiceMasProximo = i;
				wptMasProximo = wpt;
			}
		}

		// dMin is the distance to the waypoint returned: the nearest uncleared one, or the
		// fallback below.
		dMin = dMasProximo;

		// When even the nearest waypoint is farther than its open radius, the target becomes the
		// first uncleared "wpv" waypoint that is first in the list or whose predecessor is
		// cleared, and dMin is recomputed for it; with no such waypoint, -1 is returned.
		if(indiceMasProximo > -1 && dMin > wptMasProximo.open)
		{
			for (int i = 0; i < wptListNavGeo.size(); i++) {
				WPT wpt = wptListNavGeo.get(i);

				if (wpt.cleared == 1)
					continue;

				if(!wpt.tipo.equals("wpv"))
					continue;

				if(i > 0 && wptListNavGeo.get(i-1).cleared != 1)
					continue;
				dMin = new Point2D(wptListNavProj.get(i).getLongitude(), wptListNavProj.get(i).getLatitude()).Distancia(pv);
				return i;
			}
			return -1;
		}
		
		return indiceMasProximo;
	}

	private void valida(Location Vpv, int wp0) {
		// Validating wp0 also clears every earlier waypoint, so skipped waypoints are not targeted
		// later.
		for(int i = 0 ;  i <= wp0 ; i++ )
			wptListNavGeo.get(i).cleared = 1;
		
		WPT w = wptListNavGeo.get(wp0);
		w.v = Vpv;
		openrally_distance =w.openrally_distance;
		playSound(R.raw.success1);
        bFlecha = false;
        circleFlecha.setVisibility(View.GONE);
	 
	}

	public void playSound(int idSound) {
		final MediaPlayer mp = MediaPlayer.create(context, idSound);
		// Each call creates its own player and releases it when playback ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

}
