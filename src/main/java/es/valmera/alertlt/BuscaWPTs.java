/*
 * Reads a recorded track from a SQLite database and marks which waypoints of a list lie on it. The
 * constructor loads the track points into tracksLocations and builds a ProyectaPuntoEnTrack over
 * them. It then runs buscaWPTs, which stores for each located waypoint its position, its track
 * index and the speed of the track segment ending there. calculaDistanciaSobrePolyLine measures
 * distance along the same points.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import es.valmera.alertlt.GEO.ProyectaPuntoEnTrack;

import java.util.ArrayList;
import java.util.List;

public class BuscaWPTs {
	private List<WPT> m_wptList;
	Context m_context;
	private String m_nombreDB;
private final List<Location> tracksLocations = new ArrayList<Location>();
	private ProyectaPuntoEnTrack proyectaPuntoEnTrack = null;

	public BuscaWPTs(Context context, List<WPT> wptList, String nombreDB) {
		m_context = context;
		m_wptList = wptList;
		m_nombreDB = nombreDB;

		leeTrack();

		buscaWPTs();

	}

	public void buscaWPTs() {
				for (int i = 0;i<m_wptList.size(); i++) {
					WPT wpt = m_wptList.get(i);

					if (wpt.nWPN < 0)
						continue;

					// Without a loaded track nothing can be matched, so the scan stops at the
					// first waypoint that has a number.
					if (proyectaPuntoEnTrack == null)
						return;


					Location v = proyectaPuntoEnTrack.LocalizaBlanco(wpt.pt,wpt.clear);
					if (v != null)
					{
						wpt.cleared = 1;
						wpt.v = v;
						// Locating a waypoint also marks every waypoint before it as cleared.
						for(int k1=0;k1<=i;k1++)
							m_wptList.get(k1).cleared = 1;

						// The track index of the match is read from the provider string of the
						// returned Location; index 0 has no previous point, so no speed is set.
						wpt.index = Integer.parseInt(v.getProvider());
						if(wpt.index > 0)
						{
							Location locationOrigen = tracksLocations.get(wpt.index-1);
							Location locationDestino = tracksLocations.get(wpt.index);
							// velocidad = distancia / segundos entre los dos puntos del track
							float distance= locationOrigen.distanceTo(locationDestino);
							// Elapsed time is in whole seconds. Two points with the same time give
							// no speed.
							long elapsed=(locationDestino.getTime()-locationOrigen.getTime())/1000;
							// Example: track points 150 m and 10 s apart give 15 m/s.
							if (elapsed > 0) wpt.v.setSpeed(distance / elapsed);

						}
					}

				}
			}

	private void leeTrack() {


		gpsDB helper= new gpsDB(m_context, m_nombreDB, null,1);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		if (db==null) return;

		Cursor cursor = db.rawQuery("SELECT count(PK_Id) FROM PKS", null);

		// Recorremos el número de registros obtenido

		if (cursor.moveToFirst()) {

			do {
				int nPKs = cursor.getInt(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		String k="";

		Cursor d = db.rawQuery(
				"SELECT k FROM meta", null);

		if (d.moveToFirst()) {
			k=d.getString(d.getColumnIndex("k"));

			// A non-empty meta k value stops loading before any track point is read, so
			// proyectaPuntoEnTrack stays null and buscaWPTs matches nothing.
			if (!k.isEmpty() )
				return;
		}
		d.close();

		Cursor c = db.rawQuery("SELECT x,y,t FROM track", null);

		Location v = null;

		if (c.moveToFirst()) {
			do {

				// The stored t is shifted by 1576800000 seconds and converted to milliseconds for
				// Location.setTime.
				long t = (c.getInt(2) + 1576800000L);
				t=t*1000;

				v = new Location("wpt");
				// Coordinates are stored as integer millionths of a degree; y is latitude and x is
				// longitude.
				v.setLatitude(c.getInt(1) / 1e6);
				v.setLongitude(c.getInt(0) / 1e6);
				v.setTime(t);
				tracksLocations.add(v);

			} while (c.moveToNext());
			proyectaPuntoEnTrack = new ProyectaPuntoEnTrack(tracksLocations);

		}
		c.close();
		db.close();

	}


	public double calculaDistanciaSobrePolyLine(int a, int b)
	{
		double d = 0;
		// The endpoints may come in either order; they are swapped so that a <= b.
		if(a > b)
		{
			int i = b;
			b = a;
			a = i;
		}


		// An index outside the track gives 0, and so does a == b.
		if(a < 0 || b < 0 || a >= tracksLocations.size() || b >= tracksLocations.size())
			return 0;
		for(;a < b; a++)
		{
			Location v0 = tracksLocations.get(a);
			Location v1 = tracksLocations.get(a+1);
			d += v0.distanceTo(v1);
		}

		// The sum of segment lengths is in metres and is returned in kilometres: three segments of
		// 500 m give 1.5.
		return d/1000;


	}


}
