/*
 * Keeps a roadbook of points in the SQLite table PKS, reached through the gpsDB helper, with each
 * row identified by the pair Tramo and PK_Id. Text import clears the table and passes each parsed
 * line to insertPK. insertPK first asks existPK whether the pair is already stored, then inserts
 * or updates. Reads return either the row with the highest Tramo and PK_Id or the next two rows
 * from a given Tramo. A recalibration rescales every Tramo by the ratio of two factors.
 */
package es.valmera.alertlt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RoadbookRB {

    private gpsDB roadbookDB;

    /**
     * An empty name leaves roadbookDB unset, so no database helper is created for this instance.
     */
    public RoadbookRB(Context context, String name){
        if(name.isEmpty())
            return;
        roadbookDB=new gpsDB(context, name,null, 1);
    }


    /**
     * Parses lines of the form tramo;km, e.g. "3;1.234", and stores each one as a point with Tramo
     * 3 and PK_Id 1234.
     */
    public void ImportarWPTS(String data)
    {

        SQLiteDatabase db = roadbookDB.getWritableDatabase();
        if(db==null)
            return;



        // Clearing first means an import replaces the whole roadbook instead of merging into it.
        db.execSQL("Delete FROM PKS");
        String[] lineas=data.split("\n");
        for(String linea:lineas) {
            String[] campos=linea.split(";");
            try {
                // Lines without exactly two fields are ignored, and lines whose numbers fail to
                // parse are dropped by the catch below.
                if(campos.length==2) {
                    Integer Tramo = Integer.parseInt(campos[0]);
                    // The decimal value is scaled by 1000 and truncated, so 1.2345 becomes 1234.
                    Integer Pk = (int)(Double.parseDouble(campos[1])*1000);
                    PK nPK=new PK();
                    nPK.pk=Pk;
                    nPK.tramo=Tramo;
                    insertPK(nPK);
                }
            }
            catch (Exception e){
                continue;
            }
        }



    }

    /**
     * Returns whether a row with this PK_Id and Tramo exists; moveToFirst is true only when the
     * query yielded at least one row.
     */
    public boolean existPK(int tramo,int PK_Id)
    {
        SQLiteDatabase db = roadbookDB.getReadableDatabase();

        if(db==null)
            return false;


        Cursor c = db.rawQuery("SELECT PK_Id FROM PKS WHERE PK_Id="+PK_Id+ " AND Tramo="+tramo, null);
        boolean exist=c.moveToFirst();
        c.close();
        db.close();

        return  exist;
    }

    public void insertPK(PK pPK)
    {

        // The existence check runs first, on a handle that existPK closes itself, and decides
        // below between insert and update.
        boolean found=existPK(pPK.tramo,pPK.pk);

        SQLiteDatabase db = roadbookDB.getWritableDatabase();
        if(db==null)
            return;

        ContentValues valoresPK = new ContentValues();

        valoresPK.put("Tramo",pPK.tramo);
        valoresPK.put("Hora",pPK.hora);
        valoresPK.put("Minuto",pPK.minuto);
        valoresPK.put("Rumbo",pPK.rumbo);
        valoresPK.put("Image",pPK.image);
        valoresPK.put("Notes",pPK.notes);
        valoresPK.put("x",pPK.x);
        valoresPK.put("y",pPK.y);
        valoresPK.put("v",pPK.v);
        valoresPK.put("Fuel",pPK.fuel);
        valoresPK.put("Danger",pPK.danger);
        valoresPK.put("Tipo",pPK.tipo);
        valoresPK.put("Open",pPK.open);
        valoresPK.put("Clear",pPK.clear);
        // PK_Id is set only for a new row; an update matches on PK_Id and Tramo and leaves both
        // unchanged.
        if(!found) {
            valoresPK.put("PK_Id", pPK.pk);
            db.insert("PKS", null, valoresPK);
        }
        else{
            db.update("PKS",valoresPK,"PK_Id="+pPK.pk+ " AND Tramo="+pPK.tramo, null);
        }
        db.close();
    }

    /**
     * Copies one row into a new PK by column name; the cursor must already be positioned on a row.
     */
    private PK leerPK(Cursor c){

        PK pk=new PK();
        pk.tramo=c.getInt(c.getColumnIndex("Tramo"));
        pk.pk=c.getInt(c.getColumnIndex("PK_Id"));
        pk.x=c.getInt(c.getColumnIndex("x"));
        pk.y=c.getInt(c.getColumnIndex("y"));
        pk.hora=c.getInt(c.getColumnIndex("Hora"));
        pk.minuto=c.getInt(c.getColumnIndex("Minuto"));
        pk.rumbo=c.getInt(c.getColumnIndex("Rumbo"));
        pk.image=c.getBlob(c.getColumnIndex("Image"));
        pk.notes=c.getBlob(c.getColumnIndex("Notes"));
        pk.v=c.getInt(c.getColumnIndex("v"));
        pk.fuel=c.getInt(c.getColumnIndex("Fuel"));
        pk.danger=c.getInt(c.getColumnIndex("Danger"));
        pk.tipo=c.getString(c.getColumnIndex("Tipo"));
        pk.open=c.getInt(c.getColumnIndex("Open"));
        pk.clear=c.getInt(c.getColumnIndex("Clear"));
        return pk;
    }

    /**
     * Rows are sorted by Tramo, then PK_Id, so moveToLast picks the highest Tramo and, within it,
     * the highest PK_Id; with no rows or no database, a freshly constructed PK is returned.
     */
    public PK dameUltimoPK(){


        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        PK pk=new PK();
        if(db==null)
            return pk;


        Cursor c = db.rawQuery("SELECT * FROM PKS ORDER BY Tramo,PK_Id ", null);
        if(c.getCount()==0) {
            c.close();
            return pk;
        }
        c.moveToLast();
        pk=leerPK(c);
        c.close();
        db.close();

        return pk;
    }

    public void RecalibarRoadbook(int FactorAnterior,int FactorNuevo)
    {
        SQLiteDatabase db = roadbookDB.getWritableDatabase();


        if(db==null)
            return;


        // Ratio of new to old factor, e.g. 1000/500 gives 2.0.
        double k=(double) FactorNuevo/FactorAnterior;

        // When growing, update from the highest tramo down so new values don't collide with pending ones
        String RAW="SELECT Tramo FROM PKS  ORDER BY Tramo ASC";
        if(k>1.0)
        {
            RAW="SELECT Tramo FROM PKS  ORDER BY Tramo DESC";
        }

        Cursor c = db.rawQuery(RAW, null);

        while (c.moveToNext()) {
            int tramo=c.getInt(c.getColumnIndex("Tramo"));
            // The cast truncates: with k 2.0, tramo 3 becomes 6; with k 0.5, tramo 3 becomes 1.
            int tramoNuevo=(int)(k*tramo);
            String sql=String.format("UPDATE PKS SET Tramo=%d WHERE Tramo=%d",tramoNuevo,tramo);
            db.execSQL(sql);
        }
        c.close();


    }

    /**
     * Returns at most two rows with Tramo at or above iTramo, ordered by Tramo; the list is empty
     * when nothing matches or no database is available.
     */
    public List<PK> damePKSiguientes(Integer iTramo){

        List<PK> pkList = new ArrayList<PK>();
        SQLiteDatabase db = roadbookDB.getReadableDatabase();
        if(db==null)
            return pkList;


        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = db.rawQuery("SELECT * FROM PKS WHERE Tramo >=" + iTramo.toString() + " ORDER BY Tramo LIMIT 2", null)) {

            if (c.moveToFirst()) {

                PK pk = leerPK(c);
                pkList.add(pk);
                if (c.moveToNext()) {
                    pk = leerPK(c);
                    pkList.add(pk);
                }

            }
        }

        return pkList;
    }


}
