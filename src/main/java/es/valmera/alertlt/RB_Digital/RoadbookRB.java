package es.valmera.alertlt.RB_Digital;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import es.valmera.alertlt.PK;
import es.valmera.alertlt.Util;
import es.valmera.alertlt.WPT;
import es.valmera.alertlt.gpsDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoadbookRB
{
    /**
     * LIMIT 2 because the >= bounds match the given PK itself first, so the following PK is the
     * second row. Both bounds must hold, so a PK in a later tramo with a smaller PK_ID is never
     * returned.
     */
    private String sqlSelectASC = "SELECT * FROM PKS WHERE TRAMO >= %1$s AND PK_ID >= %2$s ORDER BY TRAMO,PK_ID ASC LIMIT 2";
    /**
     * Mirror of sqlSelectASC. The first row is the given PK and the second row is the previous
     * one. A PK in an earlier tramo with a larger PK_ID is excluded.
     */
    private String sqlSelectDESC = "SELECT * FROM PKS WHERE TRAMO <= %1$s AND PK_ID <= %2$s ORDER BY TRAMO DESC,PK_ID DESC LIMIT 2";
    private String sqlPrimero = "SELECT * FROM PKS ORDER BY Tramo,PK_Id LIMIT 1";
    private String sqlUltimo = "SELECT * FROM PKS ORDER BY Tramo DESC,PK_Id DESC LIMIT 1";
    private String sqlUpdateUno = "UPDATE PKS set PK_Id = PK_Id + %1$s WHERE PK_Id = %2$s";
    private String sqlUpdateTodos = "UPDATE PKS set PK_Id = PK_Id + %1$s WHERE PK_Id >= %2$s";
    public boolean bCrearNuevaListaWPT = true;   // para crear wayPoints sólo cuando haya nuevos PKs
    public ArrayList<WPT> wptList = new ArrayList<>();   // lista de WPTs desde PK
    private Location _loc = null;
    private  gpsDB roadbookDB;
    private String m_NombreRoadbook;



    public RoadbookRB(Context ctx, String NombreFichero){

        // With an empty name no database is opened and roadbookDB stays null. Every other method
        // uses roadbookDB, so callers must pass a non-empty name.
        if (NombreFichero.equals("")) return;

        m_NombreRoadbook = NombreFichero;
        roadbookDB = new gpsDB(ctx, m_NombreRoadbook, null, 1);
    }

    /** Devuelve true si hay PKs en la base de datos
     *
     * @return true/false
     */
    public boolean isOpenRally(){

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if(db == null)
            return false;

        Cursor c=db.rawQuery("SELECT count(PK_Id) FROM PKS", null);
        // True only when a row comes back and the count is above zero.
        boolean bHayPKs = c.moveToFirst() && c.getInt(0) > 0;
        c.close();
        return bHayPKs;
    }

    /** Funcion de SQLite para liberar espacio
     *
     */
    public void VACUUM(){

        SQLiteDatabase db = roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        db.execSQL("VACUUM");
    }

    /** Devuelve la fecha del sistema con formato yyyymmdd
     *
     * @return
     */
    public Integer dameFechaInt(){
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Year, month and day fill separate decimal
        // places to give yyyymmdd.
        return c.get(Calendar.YEAR)*10000+(c.get(Calendar.MONTH)+1)*100+c.get(Calendar.DAY_OF_MONTH);
    }


    /**  Compara la clave almacenada en la base de datos con la pasada como parámetro
     *
     * @param clave Clave de desbloqueo
     * @return true/false dependiendo si es igual o no.
     */
    public boolean GetClaveDesbloqueo(String clave)
    {
        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if(db == null)
            return false;

        boolean bClaveOK;

        Cursor c = db.rawQuery("SELECT k FROM meta",null);
        if(c.moveToFirst())
        {
            String sClaveBD = c.getString(c.getColumnIndex("k"));
            // Only the SHA-256 hash of the key is stored (see SetClaveDesbloqueo), so the hash of
            // the candidate is compared. Only the first meta row is checked.
            bClaveOK = Util.sha256_hash(clave).equals(sClaveBD) ? true : false;
        }
        else
            bClaveOK = false;

        c.close();
        db.close();

        return bClaveOK;
    }

    /**  Incluye la clave de desbloqueo en la base de datos.
     *
     * @param clave Clave para desbloqueo de POIs
     */
    public void SetClaveDesbloqueo(String clave)
    {
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        ContentValues values = new ContentValues();
        boolean bTieneClave;

        // meta is treated as a single row. The update with no where clause rewrites k in every
        // row.
        values.put("k", Util.sha256_hash(clave));
        Cursor c = db.rawQuery("SELECT k FROM meta", null);
        bTieneClave = c.moveToFirst();

        if(bTieneClave)
            db.update("meta", values, null, null);
        else
            db.insert("meta", null, values);

        db.close();
    }

    /**  Incluye las fechas en la base de datos.
     *
     * @param jDif Separación entre tramos en días
     * @param jAntelacion Antelación de días
     */
    public void SetFechas(Integer jDif, Integer jAntelacion)
    {
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        ContentValues values = new ContentValues();
        boolean bTieneFechas;

        values.put("a", dameFechaInt());
        values.put("f", jAntelacion+jDif);
        // Sum and difference are stored instead of the two inputs. Antelacion 10 and separacion 3
        // give f=13 and i=7, and GetFechas recovers (13+7)/2=10 and (13-7)/2=3.
        values.put("i", jAntelacion-jDif);
        Cursor c = db.rawQuery("SELECT a FROM meta", null);
        bTieneFechas = c.moveToFirst();

        if(bTieneFechas)
            db.update("meta", values,null, null);
        else
            db.insert("meta", null, values);

        db.close();
    }

    /** Devuelve la fecha (yyyymmdd), la antelación y la separación de días
     *
     * @return Los tres enteros en un Array
     */
    public Integer[] GetFechas()
    {
        Integer[] jFechas = new Integer[3];
        // All three values stay 0 when meta has no row or the read fails.
        jFechas[0] = jFechas[1] = jFechas[2] = 0;

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if(db == null)
            return jFechas;

        try {
            Cursor c = db.rawQuery("SELECT a,f,i FROM meta", null);
            if (c.moveToFirst()) {
                int a = c.getInt(c.getColumnIndex("a"));
                int f = c.getInt(c.getColumnIndex("f"));
                int i = c.getInt(c.getColumnIndex("i"));

                jFechas[0] = a;
                jFechas[1] = (f+i)/2;  // Antelacion
                jFechas[2] = (f-i)/2;  // Separacion
            }
            c.close();
        }
        catch (Exception e)
        {
        }

        db.close();
        return jFechas;
    }

    /** Actualiza la distancia del PK indicado
     *
     * @param distanciaNueva - distancia nueva en mts
     * @param distanciaAntigua - distancia actual del PK en mts
     * @param todos - Cambiar para todos los PKs con distancia igual o superior a la indicada
     */
    public void updateDist(Integer distanciaNueva, Integer distanciaAntigua, boolean todos) {

        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        int nDiff = distanciaNueva-distanciaAntigua;

        if (todos)
            db.execSQL(String.format(sqlUpdateTodos, nDiff, distanciaAntigua.toString()));
        else
            db.execSQL(String.format(sqlUpdateUno, nDiff, distanciaAntigua.toString()));

        // The cached waypoint list is stale after renumbering, so the next dameWPTs rebuilds it.
        bCrearNuevaListaWPT = true;
    }

    /** Borra el PK indicado
     *
     * @param pk PK a borrar
     */
    public boolean borrarPK(int tramo, int pk)
    {
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if(db == null)
            return false;

        int row = db.delete("PKS","PK_Id="+pk+" AND Tramo="+tramo, null);
        if(row > 0)
            for(WPT wpt : wptList)
            {
                 // PK_Id is in metres and openrally_distance in kilometres, so the distance is
                 // scaled by 1000 before comparing. The tolerance absorbs floating error. Matching
                 // ignores tramo.
                 if(Math.abs(pk-(wpt.openrally_distance*1000))<0.01)
                {
                    wptList.remove(wpt);
                    // The break is required. Removing from wptList inside a for-each and then
                    // continuing would throw ConcurrentModificationException. Only the first match
                    // is removed.
                    break;
                }
            }

        return row > 0;
    }

    /**
     * Tramo 1 is assumed.
     */
    public boolean borrarPK(int pk)  { return borrarPK(1, pk); }

    /** Devuelve si existe el PK dado como parámetro
     *
     * @param pk PK a comprobar
     * @return
     */
    public boolean existPK(int tramo, int pk)
    {
        SQLiteDatabase db = this.roadbookDB.getReadableDatabase();
        if(db == null)
            return false;


        Cursor c=db.rawQuery("SELECT PK_Id FROM PKS WHERE PK_Id="+pk+" AND Tramo="+tramo, null);
        boolean bRet = c.moveToFirst();
        c.close();

        db.close();

        return bRet;
    }


    /** Inserta o Actualiza un PK
     *
     * @param pk  PK a insertar
     */
    public void insertPK(PK pk)
    {
        // existPK closes the database it opens, so it runs before the writable handle is taken
        // here.
        boolean bNewPk = !existPK(pk.tramo, pk.pk);
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        ContentValues values = new ContentValues();
        values.put("Tramo", pk.tramo);

        values.put("Hora", pk.hora);
        values.put("Minuto",pk.minuto);
        values.put("Rumbo",pk.rumbo);
        values.put("Image",pk.image);
        values.put("Notes",pk.notes);
        values.put("x",pk.x);
        values.put("y",pk.y);
        values.put("v",pk.v);
        values.put("Fuel",pk.fuel);
        values.put("Danger",pk.danger);
        values.put("Tipo",pk.tipo);
        values.put("Open",pk.open);
        values.put("Clear",pk.clear);

        if(!bNewPk)
        {
            // An update keeps the list order, so the cached waypoint is replaced in place rather
            // than flagging a rebuild.
            db.update("PKS", values, "PK_Id=" + pk.pk+ " AND Tramo="+pk.tramo, null);

            int i = 0;
            for(WPT wpt : wptList)
            {
                if(Math.abs(pk.pk-(wpt.openrally_distance*1000))<0.01)
                {
                    wptList.set(i,new WPT(pk));
                    break;
                }
                i++;
            }
        }
        else{
            // PK_Id is only written on insert because updates select rows by it.
            values.put("PK_Id", pk.pk);
            db.insert("PKS", null, values);
            // A new PK changes order and numbering, so the list must be rebuilt.
            bCrearNuevaListaWPT = true;
        }
        
        db.close();
    }

    /** Crea un objeto PK a partir de un Cursor en columnas
     *
     * @param c Cursor a rellenar
     * @return El PK creado
     */
    private PK leerPK(Cursor c)
    {
        PK pk = new PK();

        pk.tramo = c.getInt(c.getColumnIndex("Tramo"));
        pk.pk = c.getInt(c.getColumnIndex("PK_Id"));
        pk.x = c.getInt(c.getColumnIndex("x"));
        pk.y = c.getInt(c.getColumnIndex("y"));
        pk.hora = c.getInt(c.getColumnIndex("Hora"));
        pk.minuto = c.getInt(c.getColumnIndex("Minuto"));
        pk.rumbo = c.getInt(c.getColumnIndex("Rumbo"));
        pk.image = c.getBlob(c.getColumnIndex("Image"));
        pk.notes = c.getBlob(c.getColumnIndex("Notes"));

        pk.v = c.getInt(c.getColumnIndex("v"));
        pk.fuel = c.getInt(c.getColumnIndex("Fuel"));
        pk.danger = c.getInt(c.getColumnIndex("Danger"));
        pk.tipo = c.getString(c.getColumnIndex("Tipo"));
        pk.open = c.getInt(c.getColumnIndex("Open"));
        pk.clear =  c.getInt(c.getColumnIndex("Clear"));

        return pk;
    }

    /**  Devuelve Las WPT desde los PKs. Con Gps o Todos
     *
     * @param bSoloConGPS
     * @return ArrayList de WayPoints
     */

    public ArrayList<WPT> dameWPTs(boolean bSoloConGPS)
    {
        int nWPN = 0;
        Integer nPK = 0;

        // While the flag is false, the cached list is returned whatever bSoloConGPS is. It
        // reflects the filter of the call that built it.
        if (!bCrearNuevaListaWPT)
            return wptList; // La lista no ha cambiado. devolvemos la misma

        wptList.clear();
        SQLiteDatabase db = this.roadbookDB.getReadableDatabase();
        if(db != null) {
            // x = -99 marks a PK without coordinates.
            Cursor c=db.rawQuery(bSoloConGPS ? "SELECT * FROM PKS WHERE x != -99 ORDER BY Tramo,PK_ID" : "SELECT * FROM PKS ORDER BY Tramo,PK_ID", null);
            if(c.moveToFirst()){
                do{
                    PK pk = leerPK(c);
                    wptList.add(new WPT(pk));
                }
                while(c.moveToNext());
            }
            c.close();
            db.close();
        }

        bCrearNuevaListaWPT = false;
        // name is the 1-based position in the list. nWPN counts only entries with a non-empty
        // tipo. With tipos "", "A", "", "B", the names are 1 to 4 and nWPN is 1 for the second and
        // 2 for the fourth.
        for(WPT wpt : wptList)  // Añadimos el número de Waypoint
        {
            wpt.name = ++nPK+"";
            if (!wpt.tipo.isEmpty()) {
                nWPN++;
                wpt.nWPN = nWPN;
            }
        }

        return wptList;
    }

    /**  Devuelve Los PKs con GPS de la tabla
     *
     * @return Array de PKs
     */
    public PK[] damePKsConGPS()
    {
        SQLiteDatabase db = this.roadbookDB.getReadableDatabase();
        ArrayList<PK> pks = new ArrayList<>();

        if(db != null) {
            Cursor c = db.rawQuery("SELECT * FROM PKS WHERE x != -99 ORDER BY Tramo,PK_ID", null);
            if (c.moveToFirst()) {
                do {
                    PK pk = leerPK(c);
                    pks.add(pk);
                }
                while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        return pks.toArray(new PK[pks.size()]);
    }

    /**  Devuelve el PK indicado de la tabla
     *
     * @param tramo Tramo del PK buscado
     * @param pk PK buscado
     * @return PK buscado
     */
    public PK RetrivePK(int tramo, int pk) throws SQLException
    {
        SQLiteDatabase db = this.roadbookDB.getReadableDatabase();
        PK pkVacio = new PK();
        pkVacio.tramo = tramo;
        pkVacio.pk = pk;

        if(db == null)
            return pkVacio;

        Cursor cursor = db.rawQuery("SELECT * FROM PKS WHERE PK_Id="+pk+" AND Tramo="+tramo, null);
        // A missing PK returns an object with only tramo and pk set.
        if (cursor.getCount() == 0) return pkVacio;

        cursor.moveToFirst();
        PK result = leerPK(cursor);

        cursor.close();
        db.close();

        return result;

    }

    /** Devuelve el primer PK de la base de datos
     *
     * @return El primer PK
     */
    public PK damePrimerPK(){

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        PK pk;
        pk = new PK();

        if(db == null)
            return pk;

        Cursor c=db.rawQuery(sqlPrimero, null);
        if (c.getCount() == 0) return pk;
        c.moveToFirst();
        pk = leerPK(c);
        c.close();
        db.close();

        return pk;
    }

    public PK dameUltimoPK(){

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        PK pk;
        pk = new PK();

        if(db == null)
            return pk;

        Cursor c=db.rawQuery("SELECT * FROM PKS ORDER BY Tramo,PK_Id ", null);
        if (c.getCount() == 0) return pk;
        c.moveToLast();
        pk = leerPK(c);
        c.close();
        db.close();

        return pk;
    }

    /**  Obtiene todos los datos del PK anterior al indicado si están en la B.D.
     *
     * @param pk PK que buscamos
     * @return PK Anterior en la B.D
     */
    public PK damePKAnterior(PK pk){

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        PK pkAnt;
        pkAnt = new PK();

        if(db == null)
            return pkAnt;

        Cursor c=db.rawQuery(String.format(sqlSelectDESC, pk.tramo, pk.pk), null);
        // With fewer than two rows there is no previous PK, and the argument itself is returned.
        // The query assumes the given PK is stored; otherwise the second row skips one.
        if (c.getCount() < 2) return pk;
        c.moveToFirst();
        c.moveToNext();
        pkAnt = leerPK(c);
        c.close();
        db.close();

        return pkAnt;
    }

    /**  Obtiene todos los datos del PK siguiente al indicado si está en la B.D.
     *
     * @param pk PK que buscamos
     * @return PK Sigueinte en la B.D
     */
    public PK damePKSiguiente(PK pk){
        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        PK pkSig = new PK();

        if(db == null)
            return pkSig;

        Cursor c=db.rawQuery(String.format(sqlSelectASC, pk.tramo, pk.pk), null);
        // With fewer than two rows the argument itself is returned.
        if (c.getCount() < 2) return pk;
        c.moveToFirst();
        c.moveToNext();
        pkSig = leerPK(c);
        c.close();
        db.close();

        return pkSig;

    }

    /**  Inserta un track solo si ha cambiado suficiente el rumbo o la distancia
     *
     * @param loc Localización a añadir
     */
    public void addLocationToTrack(Location loc)
    {
        if(loc == null)
            return;

        if ( _loc == null)
        {
            insertLocation(loc);
            _loc = loc;
            return;
        }

        // ¿Hemos cambiado más de 7m?
        double d = loc.distanceTo(_loc);
        // Fixes closer than 8 m to the last stored one are never recorded.
        if(d  < 8) return;

        if (loc.hasBearing() && _loc.hasBearing())
        {
            double rumboL = loc.getBearing();
            double rumboP = _loc.getBearing();

            double dif0 = Math.abs(rumboL-rumboP);
            // The bearing difference wraps at 360. Bearings 350 and 10 give 340, taken as 20,
            // which exceeds 15 and records the point.
            double dif = (dif0 > 180.0) ? 360.0 - dif0 : dif0;
            if (dif > 15.0)
            {
                insertLocation(loc);
                _loc = loc;
                return;
            }
        }

        // Distancia mínima según la velocidad: recorrido de 3,4 s por encima de 50km/h
        double v = (loc.hasSpeed()) ? loc.getSpeed() : 4.0;
        // 13.9 m/s is 50 km/h. Above it the point must be 3.4 s of travel away, for example 20 m/s
        // needs 68 m. Otherwise 16 m is needed, including when there is no speed (4.0 m/s).
        double dMin = (v > 13.9) ? v * 3.4 : 16.0;  // Más de 50km/h se contempla el cambio

        if(d < dMin)  return;


        insertLocation(loc);
        _loc = loc;
    }

    /** Inserta la localización con más precisión en microgrados y reduce el tiempo
     *
     * @param loc
     */
    public void insertLocation(Location loc)
    {
        SQLiteDatabase db = roadbookDB.getWritableDatabase();
        if(db == null)
            return;

        ContentValues values = new ContentValues();
        // Degrees become integer microdegrees. A longitude of 180 gives 180000000, within int
        // range.
        values.put("x",(int) (loc.getLongitude()*1e6));
        values.put("y",(int) (loc.getLatitude()*1e6));
        // Milliseconds become seconds minus the same constant ImportarTrack subtracts. Readers of
        // t must use that offset.
        values.put("t", (int)(loc.getTime()/1000 - Util.A2020));

        db.insert("track", null, values);
    }

    /** Lee todos los puntos del track que esten en la BD
     *
     * @return PolylineOptions para el track
     */
    public PolylineOptions trackReadGPS()
    {
        PolylineOptions coords = new PolylineOptions();

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if(db == null)
            return coords;

        Cursor c=db.rawQuery("SELECT x,y FROM track",null);
        if(c.moveToFirst())
            do
            {
                int x = c.getInt(0);
                int y = c.getInt(1);

                // LatLng takes latitude first, so y precedes x.
                coords.add(new LatLng(y/1e6,x/1e6));
            }
            while(c.moveToNext());

        c.close();
        db.close();

        return coords;
    }

    /** Inserta una lista de WayPoint y la convierte en PKs
     *
     * @param listWPT Lista a convertir
     */
    public int InsertarPKs(List<WPT> listWPT)
    {
        int nContaPKs=0;

        for(WPT wpt:listWPT)
        {
            PK pk = new PK();
            // Kilometres become whole metres. The 0.0001 km added first stops floating error from
            // truncating a metre: 0.7 km may give 699.9999, but with the offset it gives 700.0999,
            // so 700.
            pk.pk = (int) ((wpt.getOpenrally_distance() + 0.0001)*1000);

            Bitmap bmpTulip = wpt.getTulip();
            if (bmpTulip == null) {
                // Without an image, a white 360x244 bitmap is stored so Image is never empty.
                bmpTulip = Bitmap.createBitmap(360,244, Bitmap.Config.ARGB_8888);
                bmpTulip.eraseColor(0xffffffff);
            }
            else bmpTulip = Util.EscalaBitmap(bmpTulip, 360);
            pk.setImage(bmpTulip);

            Bitmap bmpNotes = wpt.getNotes();
            if (bmpNotes == null) {
                // Same white 360x244 placeholder for Notes.
                bmpNotes = Bitmap.createBitmap(360,244, Bitmap.Config.ARGB_8888);
                bmpNotes.eraseColor(0xffffffff);
            }
            else bmpNotes = Util.EscalaBitmap(bmpNotes, 360);
            pk.setNotes(bmpNotes);


            // -99 means no heading, and rumbo then keeps the PK default.
            if(wpt.getOpenrally_cap()!=-99)
                pk.rumbo=wpt.getOpenrally_cap();

            if (!wpt.tipo.isEmpty()){
                pk.tipo=wpt.tipo;
                pk.open=wpt.open;
                pk.clear=wpt.clear;
            }

            pk.x = (int)(wpt.pt.getLongitude()*1e6);
            pk.y = (int)(wpt.pt.getLatitude()*1e6);
            pk.v = (wpt.openrally_show_coordinates) ? 1 :  0;
            pk.fuel = (wpt.openrally_fuel) ? 1 :  0;
            pk.danger = wpt.openrally_danger;

            // insertPK updates a PK with the same tramo and distance instead of duplicating it.
            // Every call opens and closes the database.
            insertPK(pk);
            nContaPKs++;

        }

        return nContaPKs;
    }

    public void ImportarTrack(List<List<Location>> trackGPX) {

        SQLiteDatabase db = roadbookDB.getWritableDatabase();
        if (db == null)
            return;

        double nDist = 0.0;
        ContentValues values = new ContentValues();
        Location locLast = null;
        long lTimeNow = System.currentTimeMillis() / 1000;
        for (List<Location> segment : trackGPX) {
            for (Location loc : segment) {
                values.put("x", (int) (loc.getLongitude() * 1e6));
                values.put("y", (int) (loc.getLatitude() * 1e6));
                // nDist accumulates over all segments, including the gap between consecutive
                // segments.
                if (locLast != null)
                    nDist += loc.distanceTo(locLast);

                // Sin hora en el punto se estima a partir de la distancia recorrida
                int seg = (loc.getTime() == 0) ? (int) (lTimeNow + 3600 * nDist / 30000) : (int) (loc.getTime() / 1000);
                values.put("t", seg - Util.A2020);
                db.insert("track", null, values);
                locLast = loc;
            }
        }
        db.close();
    }

    public void RecalibarRoadbook(int oldDist, int newDist)
    {
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if (db == null)
            return;

        // Tramo values are scaled and truncated: 3 with fE 1.5 becomes 4. PK_Id is untouched.
        double fE = (double)newDist/oldDist;
        // When growing, the highest tramo goes first so a new value cannot land on an old one
        // still to be processed. With fE 2 and tramos 1 and 2, ascending would turn 1 into 2 and
        // then double both rows to 4.
        Cursor c = db.rawQuery(fE > 1 ? "SELECT Tramo FROM PKS  ORDER BY Tramo DESC" : "SELECT Tramo FROM PKS  ORDER BY Tramo ASC", null);
        while (c.moveToNext()) {
            Integer oldTramo = c.getInt(c.getColumnIndex("Tramo"));
            Integer newTramo = (int)(oldTramo * fE);
            db.execSQL(String.format("UPDATE PKS SET Tramo=%d WHERE Tramo=%d", newTramo, oldTramo));
        }
        c.close();
    }


    public void ImportarWPTS(String textoWPTs) {
        SQLiteDatabase db = this.roadbookDB.getWritableDatabase();
        if (db == null)
            return;

        // Every PK is deleted before importing, even if no line parses.
        db.execSQL("Delete FROM PKS");
        String[] strWPTs = textoWPTs.split("\n");
        for (String strWPT:strWPTs)
        {
             String[] campos = strWPT.split(";");
                try {
                    // Only "tramo;km" lines are imported. Other lines and parse errors are skipped
                    // without notice. "2;1.5" gives tramo 2, PK 1500.
                    if ( campos.length == 2) {
                        Integer tramo = Integer.parseInt(campos[0]);
                        Integer pk = (int)(Double.parseDouble(campos[1])*1000);
                        PK objPK = new PK();
                        objPK.pk = pk;
                        objPK.tramo = tramo;
                        insertPK(objPK);
                    }
                } catch (Exception e) { }

        }
    }

    public List<PK> damePKSiguientes(Integer tramo) {
        List<PK> listPks = new ArrayList<PK>();

        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if (db == null)
            return listPks;

        // Tomamos los dos Pks más cercanos al tramo actual
        Cursor cPks = db.rawQuery("SELECT * FROM PKS WHERE Tramo >=" + tramo.toString() + " ORDER BY Tramo LIMIT 2", null);

        try {
            if (cPks.moveToFirst()) {

                listPks.add(leerPK(cPks));
                if (cPks.moveToNext()) {
                    listPks.add(leerPK(cPks));
                }
            }
        } finally {
            cPks.close();
        }

        return listPks;
    }
}
