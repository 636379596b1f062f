/*
 * Finds where a target position falls on a recorded track. The constructor projects every track
 * point into planar metres around the first point; LocalizaBlanco projects the target the same
 * way, then checks the last point, each earlier point in order, and the foot of the perpendicular
 * on each segment against a distance limit. A match is returned as a copy of a track point whose
 * provider field holds the point's index as a string and whose coordinates stay in projected
 * metres; null means no match.
 */
package es.valmera.alertlt.GEO;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class ProyectaPuntoEnTrack 
{
	public OblicuaStereografica oblicuaStereografica;
	
	private List<Location> m_tracksLocationsProj = new ArrayList<>();
	

	/**
	 * The list must be non-empty, because the first point becomes the projection origin.
	 */
	public ProyectaPuntoEnTrack(List<Location> tracksLocations)
	{
		
		oblicuaStereografica = new OblicuaStereografica(tracksLocations.get(0));
		
		for (Location locationWG : tracksLocations)
			m_tracksLocationsProj.add(oblicuaStereografica.Geo2Proj(locationWG));

	}
	public Location LocalizaBlanco(Location blancoWG, double distanciaAceptable)
	{
		Location blancoLocationProj = oblicuaStereografica.Geo2Proj(blancoWG);

		Location uRF = null;

		Point2D punto = new Point2D(blancoLocationProj.getLongitude(),blancoLocationProj.getLatitude());

		int maxInd = m_tracksLocationsProj.size()-1;

		Point2D extremo = new Point2D(m_tracksLocationsProj.get(maxInd).getLongitude(),m_tracksLocationsProj.get(maxInd).getLatitude());

		double distanciaPunto = extremo.Distancia(punto);

		// The track's last point is checked before any segment, so a target near the end wins over
		// matches further back.
		if (distanciaPunto < distanciaAceptable)
		{
			uRF = new Location(m_tracksLocationsProj.get(maxInd));
			uRF.setProvider(String.valueOf(maxInd));
			return uRF;
		}

		// Each i pairs point i with point i+1, so the loop stops one short of the end, and the
		// earliest matching point or segment is returned.
		for (int i = 0; i < m_tracksLocationsProj.size() - 1; i++)
		{
			extremo = new Point2D(m_tracksLocationsProj.get(i).getLongitude(), m_tracksLocationsProj.get(i).getLatitude());

			distanciaPunto = extremo.Distancia(punto);

			if (distanciaPunto < distanciaAceptable)
			{
				uRF = new Location(m_tracksLocationsProj.get(i));
				uRF.setProvider(String.valueOf(i));
				return uRF;
			}

			Point2D extremo2 = new Point2D(m_tracksLocationsProj.get(i + 1).getLongitude(), m_tracksLocationsProj.get(i + 1).getLatitude());

			Vector2D vector = new Vector2D(extremo, extremo2);

			Point2D perpendicular = vector.Perpendicular(punto);

			Window2D ventana = vector.Window2D();

			// The foot always lies on the infinite line, so falling inside the segment's bounding
			// box means it lies between the segment's ends.
			if (ventana.Contains(perpendicular))
			{
				double distancia = punto.Distancia(perpendicular);

				if (distancia <= distanciaAceptable)
				{
					uRF = new Location(m_tracksLocationsProj.get(i));
					uRF.setProvider(String.valueOf(i));
					uRF.setLongitude(perpendicular.X);
					uRF.setLatitude(perpendicular.Y);

					double distanciaToutRFBlanco =vector.Origin.Distancia(perpendicular);
					double tiempoTotal = m_tracksLocationsProj.get(i+1).getTime() - m_tracksLocationsProj.get(i).getTime();
					double distanciaTotal = vector.Origin.Distancia(vector.Destination);

					// Time is interpolated in proportion to distance along the segment: a 100 m
					// segment taking 10000 ms with the foot 25 m from its start adds 2500 ms.
					long tiempoToutRFBlanco=(long)(tiempoTotal * distanciaToutRFBlanco / distanciaTotal);
					uRF.setTime(m_tracksLocationsProj.get(i).getTime() + tiempoToutRFBlanco);
					

					return uRF;
				}
			}
		}

		return uRF;
	}
}
