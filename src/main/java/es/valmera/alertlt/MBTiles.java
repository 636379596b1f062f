package es.valmera.alertlt;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A tile provider based on local MBTiles file. It assumes those have been pre-cut to size.
 *
 * Usage:
 * TileOverlay overlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(new MBTiles(file)));
 */

public class MBTiles implements TileProvider {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    public boolean status = false;
    private Integer zoomMin=0, zoomMax=20;
    private boolean bNegro=false;
    byte[] bitmapdata;

    private List<SQLiteDatabase> m_db = new ArrayList<>();

    // A direct-access tile provider
    public MBTiles(String dbFileName) {
        List<String> db=new ArrayList<>();
        db.add(dbFileName);

        File fichero=new File(dbFileName);
        File carpeta=new File(Objects.requireNonNull(fichero.getParent()));
        try { //obtenemos la lista de ficheros .mbtiles de la misma carpeta
            for(File a: carpeta.listFiles()){
                if (a.isFile()){
                    String name=a.toString();
                    if(!name.equals(dbFileName)){
                        if(Util.dameExt(name).equals("mbtiles")){
                            db.add(a.toString());
                        }
                    }
                }
            }
            for(String d:db)
                m_db.add(new mbtilesDB(MainActivity.yo,d, null, 1).getReadableDatabase());

            status = true;
        } catch (Exception e){}
    }
    public MBTiles(boolean negro) {
        bNegro=negro;
        BitmapDescriptorFactory.fromResource(R.drawable.negro);
        Bitmap myBitmap = BitmapFactory.decodeResource(MainActivity.yo.getResources(),R.drawable.negro);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        bitmapdata = stream.toByteArray();

    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        if(bNegro)
            return  new Tile(TILE_WIDTH, TILE_HEIGHT, bitmapdata);
        if (!status)
            return null;

       byte[] image = readTileImage(x, y, zoom);
       return image == null ? null : new Tile(TILE_WIDTH, TILE_HEIGHT, image);
    }
    private void getMaxMinZoom(){
        if(m_db.get(0)==null)return;
        Cursor cursor = m_db.get(0).rawQuery("SELECT Min(zoom_level) from tiles", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            zoomMin=cursor.getInt(0);
        }
        cursor = m_db.get(0).rawQuery("SELECT Max(zoom_level) from tiles", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            zoomMax=cursor.getInt(0);
        }
    }
    /**
     * Returns the tile image data at the requested {@code row}, {@code col} and {@code zoom}.
     *
     * @param col the column in {@code tile coordinates} (x)
     * @param row the row in {@code tile coordinates} (y)
     * @param zoom the zoom level
     * @return image binary data, or {@code null} if not found
     */
    private byte[] readTileImage(int col, int row, int zoom) {
        byte[] buffer = null;
        String sql = String.format("SELECT tile_data FROM tiles WHERE zoom_level=%d AND tile_column=%d AND tile_row=%d",zoom, col, (1 << zoom) - 1 - row);
        for(SQLiteDatabase db:m_db) {
                if(db==null)continue;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("tile_data");
                if (columnIndex >= 0) {
                    buffer = cursor.getBlob(columnIndex);
                }
                cursor.close();
                return buffer;
            }
            cursor.close();
        }
        return null;
    }
}
