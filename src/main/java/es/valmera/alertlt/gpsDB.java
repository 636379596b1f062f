/*
 * SQLite helper for a route file with three tables: meta, PKS (waypoints, including text, image
 * and notes columns) and track (x, y, t rows). The tables are created only when the database file
 * is first created. onUpgrade does nothing, so a version change alters no schema.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class gpsDB extends SQLiteOpenHelper {

    private String CREATE_TABLE_PKS = "CREATE TABLE PKS (Tramo INTEGER,PK_Id INTEGER ,Tipo TEXT,Hora INTEGER," +
            "Minuto INTEGER,Rumbo INTEGER,Vmax INTEGER,Open INTEGER,Clear INTEGER,x INTEGER," +
            "y INTEGER,v INTEGER,Text TEXT, Fuel INTEGER,Danger INTEGER,Image BLOB,Notes BLOB)";
    private String CREATE_TABLE_TRACK = "CREATE TABLE track (x INTEGER ,y INTEGER,t INTEGER)";
    /**
     * Column b is the primary key, so each b value can appear only once in meta.
     */
    private String CREATE_TABLE_META = "CREATE TABLE meta (a INTEGER," +
            "b INTEGER PRIMARY KEY,c INTEGER,d INTEGER," +
            "e INTEGER,f INTEGER,g INTEGER," +
            "h INTEGER,i INTEGER,j INTEGER,k TEXT)";
    public gpsDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_META);
        db.execSQL(CREATE_TABLE_PKS);
        db.execSQL(CREATE_TABLE_TRACK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
