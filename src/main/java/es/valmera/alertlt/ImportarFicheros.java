/*
 * Lets the user pick one or more documents through the system picker and copies each one into a
 * folder under the app's external files directory. onCreate reads the target folder and the
 * allowed extensions, then opens the picker at once. onActivityResult hands each picked Uri to
 * ArchivosParaImportar, which shows its name, size and the free space, checks the extension and
 * the destination, and calls Importar. Importar starts one background thread per file, each
 * joining the one before, so copies run in pick order while progress is posted to the main thread.
 * Once every queued copy has succeeded, OK returns the ';'-joined destination paths.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImportarFicheros extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private final static int SISTEMA_DE_ARCHIVOS = 101;
    TextView txtSize,txtDisponible,txtOrigen,txtDestino,informeError;
    /**
     * Absolute destination paths joined by ';', built as each copy is queued and sent back by OK.
     */
    String result="";
    String FileName="";
    /**
     * Size of the file being queued, taken from the provider's SIZE column and overwritten on each
     * pick.
     */
    Long size=Long.valueOf(1);
    String exts="";
    /**
     * Accept-all default, kept when no extension list arrives.
     */
    String[] filtros={".*"};
    Button importar;
    File InternalStorage;
    ProgressBar progressbar1;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Thread copyingThread;
    /**
     * Copies queued but not yet finished successfully; OK runs when this drops to zero.
     */
    int pendientes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importar_ficheros);
        informeError=(TextView) findViewById(R.id.TextInformeError2);
        informeError.setText("");
        txtSize = (TextView) findViewById(R.id.textView10);
        txtDisponible = (TextView) findViewById(R.id.textView13);
        txtDestino = (TextView) findViewById(R.id.textView12);
        txtOrigen = (TextView) findViewById(R.id.textView11);
        progressbar1 = (ProgressBar) findViewById(R.id.progressBar);
        progressbar1.setMax(100);
        progressbar1.setProgress(0);
        importar=(Button) findViewById(R.id.Emportar);
        importar.setVisibility(View.GONE);

        Intent startingIntent = getIntent();
        String folder=startingIntent.getStringExtra("SDDIR");
        // The folder extra is joined to the path as plain text, so it must carry its own leading
        // separator to name a subfolder.
        InternalStorage = new File(getExternalFilesDir(null) + folder);

        try{
            // A missing extra gives null, so split throws, and the catch leaves filtros at its
            // accept-all default.
            exts = startingIntent.getStringExtra(".EXT");
            filtros = exts.split(";");

        }catch(Exception e){
            e.printStackTrace();
        }
        sistemaDeArchivos();

    }


    /**
     * Hands result back under GetFileName with RESULT_OK and closes the activity.
     */
    private void OK(){
        Intent Resultado = new Intent();
        Resultado.putExtra("GetFileName",result);
        setResult(RESULT_OK, Resultado);
        finish();

    }

    /**
     * Matches the name case-insensitively against each suffix: with filtros {".gpx", ".kml"},
     * "Ruta.GPX" passes, and a ".*" entry anywhere accepts every name.
     */
    private boolean Extension(String file){
        for(String f:filtros)
            if (f.equals(".*") || file.toLowerCase().endsWith(f.toLowerCase()))
                return true;

        return false;
    }


    private void sistemaDeArchivos(){
        Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // With multiple selection the picker answers with clip data, which onActivityResult walks
        // item by item.
        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Any MIME type is offered; the extension check happens only after picking.
        fileIntent.setType("*/*");
        startActivityForResult(fileIntent,SISTEMA_DE_ARCHIVOS);
    }

    /**
     * Asks the storage manager how many bytes can still be allocated on the volume holding
     * getFilesDir(); either IOException is rethrown unchecked, so a failure here propagates to the
     * caller.
     */
    private Long MemoriaDisponible(){

        // Obtener el gestor de almacenamiento del sistema
        StorageManager storageManager = getApplicationContext().getSystemService(StorageManager.class);
        UUID uuid = null;

        // Obtener UUID del almacenamiento del dispositivo
        try {
            uuid = storageManager.getUuidForPath(getFilesDir());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Calcular el espacio libre en el almacenamiento interno
        long freeBytes = 0;
        try {
            freeBytes = storageManager.getAllocatableBytes(uuid);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return freeBytes;
    }

    private void Importar(Uri origen, File destino) {
        // Paths are added when the copy is queued, before it is known to succeed.
        if (result.isEmpty())
            result= destino.getAbsolutePath();
        else
            result+=";"+ destino.getAbsolutePath();

        byte[] buffer = new byte[8192];
        // Files picked together are copied one after another, each against its own size; the last
        // copy to end returns them all.
        Long sizeFichero = size;
        Thread anterior = copyingThread;
        // All Importar calls from one picker answer run in the same main-thread loop, and the
        // decrements are posted to the main thread, so the count cannot reach zero before the last
        // file is queued.
        pendientes++;
        copyingThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waiting on the thread started before keeps copies one at a time in pick
                    // order; an interrupt while waiting ends this thread without copying or
                    // posting anything.
                    if (anterior != null) anterior.join();
                } catch (InterruptedException e) {
                    return;
                }
                boolean copiado = false;
                try (InputStream inputStream = getContentResolver().openInputStream(origen);
                     OutputStream outputStream = new FileOutputStream(destino)) {
                    int bytesRead;
                    int lastProgress = 0;
                    double totalBytesRead = 0;

                    while (!Thread.currentThread().isInterrupted() && (bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        // Share of the file read so far: after two 8192-byte reads of a 40960-byte
                        // file, 16384 / 40960 * 100 gives 40.
                        int progress = (int) ((totalBytesRead / sizeFichero) * 100);
                        // Posting only when the value grows avoids sending the main thread one
                        // message per buffer.
                        if (progress > lastProgress) { // Asegurar que el progreso suba
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressbar1.setProgress(progress);
                                }
                            });
                            lastProgress = progress;
                        }
                    }
                    // A loop left because of an interrupt counts as not copied.
                    copiado = !Thread.currentThread().isInterrupted();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // copiado is reassigned above, so this final copy is what the posted Runnable can
                // capture.
                boolean fin = copiado;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A copy that failed or was cut short is no import: its file goes, the
                        // error shows and nothing is returned.
                        if (!fin) {
                            destino.delete();
                            informeError.setText("ERROR: No se ha podido copiar el archivo: " + destino.getName());
                        }
                        else if (--pendientes == 0) OK();
                    }
                });
            }
        });
        copyingThread.start();
    }

    @Override
    protected void onDestroy() {
        // Only the most recently started copy is interrupted; if it is still joined on an earlier
        // one, it exits without copying.
        if (copyingThread != null && copyingThread.isAlive()) {
            copyingThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Reads DISPLAY_NAME and SIZE from the provider's first row for this Uri.
     */
    private void ArchivosParaImportar(Uri uri){
        Cursor returnCursor =
                getContentResolver().query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        FileName=returnCursor.getString(nameIndex);
        // Only the last component of the display name is kept, and dentroDeCarpeta still checks
        // the resolved path.
        File destino=new File(InternalStorage+"/"+new File(String.valueOf(FileName)).getName());

        size=returnCursor.getLong(sizeIndex);
        returnCursor.close();

        // Bytes to megabytes: 5242880 / 1048576 = 5.0.
        float memoriaElegido=(float)(size /1048576.);
        float memoriaDisponible=(float)(MemoriaDisponible()/1048576.);
        txtOrigen.setText("Archivo origen:\n"+FileName);
        txtDestino.setText("Archivo destino:\n"+destino.toString());
        txtSize.setText("size: "+Util.doubleATexto(memoriaElegido,1)+" MB");
        txtDisponible.setText("Memoria disponible: "+Util.doubleATexto(memoriaDisponible,1)+" MB");

        // A rejected file is never queued, so no copy starts for it and pendientes does not count
        // it.
        if(!Extension(FileName)){
            informeError.setText( "ERROR: El archivo seleccionado no tiene la extension solicitada. \nSE ESPERABA: "+exts);
            txtDestino.setText("");
            importar.setEnabled(false);
        }
        else if(!dentroDeCarpeta(destino)){
            informeError.setText( "ERROR: Nombre de archivo no valido: "+FileName);
            txtDestino.setText("");
            importar.setEnabled(false);
        }
        else Importar(uri,destino);

    }

    /**
     * Compares canonical paths, which resolve '..' and links; the separator added to the base
     * stops a sibling such as "/a/docs2/f" from passing for base "/a/docs".
     */
    private boolean dentroDeCarpeta(File f){
        try {
            String base = InternalStorage.getCanonicalPath();
            String destino = f.getCanonicalPath();
            return destino.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns here with nothing queued and the activity left open.
        if (resultCode != RESULT_OK){
            return;
        }
        if (requestCode == SISTEMA_DE_ARCHIVOS) {
            // Several picked files arrive as clip data; a single one comes as getData.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    ArchivosParaImportar(data.getClipData().getItemAt(i).getUri());

                }
            } else {
                ArchivosParaImportar(data.getData());
            }
        }
    }
}
