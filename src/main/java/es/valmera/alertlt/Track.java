package es.valmera.alertlt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.io.File;

public class Track
{
	SQLiteDatabase db=null;
	private double INC_REGISTRO = 16;
	private double INC_ANGULO = 15;

	Context m_context;

	private Location _loc=null;
	public long nPuntosTrack=0;
	public Integer ultimoT=0; // último tiempo guardado del track
	public String m_fecha="";
	protected String m_fichero;
	private es.valmera.alertlt.gpsDB gpsDB;

	public Track(Context context)
	{
		m_context = context;
		_loc = null;
		m_fecha = Util.dameFecha();
		Integer userID=Util.getUserID(m_context);
		m_fichero = m_fecha + "_" + userID.toString();

		m_fichero = Util.creaDirectorios(context,"Tracks")+ File.separator + m_fichero;
		gpsDB = new es.valmera.alertlt.gpsDB(m_context,m_fichero + ".gps", null, 1);

		openDB();

		nPuntosTrack=getnPuntos();
	}

	// Cerrar la base de datos
	public void closeDB()
	{
		if (db!=null)
		{
			db.close();
		}
	}

	// Abrir la base de datos
	public void openDB()
	{
		if (gpsDB != null)
		{
			db = gpsDB.getWritableDatabase();
		}
	}

	public long getnPuntos()
	{
		if (db!=null)
		{
			return DatabaseUtils.longForQuery(db, "SELECT count(*) from track", null); // número de puntos guardados en la base de datos
		}
		else
			return 0;
	}

	public void SetClaveDesbloqueo(String cadena)
	{
		ContentValues valores = new ContentValues();
		valores.put("k", Util.sha256_hash(cadena)); // guardamos el hash MD5

		Cursor c = db.rawQuery("SELECT k FROM meta", null);
		if (c.moveToFirst()) // Ya estaba, lo sobreescribimos
		{
			db.update("meta", valores, null, null);
		}
		else // No estaba, insertamos
		{
			db.insert("meta", null, valores);
		}
		c.close();
	}

	public void addLocationToTrack(Location loc)
	{
		addLocationToTrack(loc,false);
	}

	public void addLocationToTrack(Location loc,boolean bForzado)
	{
		if (loc == null) return;

		if (bForzado || (_loc==null)) // El primer punto registrado siempre se guarda
		{
			insertPK(loc);
			_loc = loc;
			return;
		}

		double distancia = loc.distanceTo(_loc);	// Distancia desde el anterior
		double INC_REGISTRO_auto = INC_REGISTRO;
		if (distancia < INC_REGISTRO_auto / 2) return;

		if (loc.hasBearing() && _loc.hasBearing())
		{
			double diferenciaAngulo = Math.abs(loc.getBearing() - _loc.getBearing());
			if (diferenciaAngulo > 180)
			{
				diferenciaAngulo = 360 - diferenciaAngulo;
			}
			if (diferenciaAngulo > INC_ANGULO)
			{
				insertPK(loc);
				_loc = loc;
				return;
			}
		}

		if (loc.hasSpeed())
		{
			double velocidad = loc.getSpeed(); // Es en m/s
			if (velocidad > 13.9) // por encima de unos 50 km/h
			{
				INC_REGISTRO_auto = 3.4 * velocidad; // un punto cada 3,4 segundos a partir de unos 50 Km/h
			}
		}
		if (distancia < INC_REGISTRO_auto)
		{ // guarda punto siguiente siendo dinámico el incremento de guardar registro en el track
			return;
		}

		insertPK(loc);
		_loc = loc;
	}

	// Inserta el punto en la base de datos del trayecto
	public void insertPK(Location loc)
	{
		if (db != null)
		{
			ContentValues valores = new ContentValues();
			valores.put("x", (int) (loc.getLongitude() * 1e6)); // 6 decimales, en micro-grados = ~ 0.1 m
			valores.put("y", (int) (loc.getLatitude() * 1e6));
			long tiempo = loc.getTime();
			int segundos = (int) (tiempo / 1000 - Util.A2020); // segundos desde la referencia A2020
			valores.put("t", segundos); // segundos desde la referencia A2020
			db.insert("track", null, valores);
			nPuntosTrack = nPuntosTrack + 1;
			ultimoT = segundos;
		}
	}
}
