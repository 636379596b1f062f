/*
 * Exports a local file to a place the user picks, in steps chained through onActivityResult.
 * onCreate opens FileChooser on the SDDIR directory, filtered by the .EXT extension, and its
 * result supplies the local path in fileName. createFile then asks the system to create a
 * document, and the returned Uri receives one of two things: a byte copy of the file for ".pdf",
 * or a GPX export read from the file as a gpsDB database for ".gps". fileName is the state shared
 * across these steps and is saved across recreation.
 */
package es.valmera.alertlt;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AppCompatActivity;

import es.valmera.alertlt.Ficheros.FileChooser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class activity_exportar extends AppCompatActivity {
    private final static int REQUEST_EXPORTAR = 1234567;
    private final static int CREATE_FILE = 1;

    /**
     * Extension passed in by the caller; it selects both the MIME type requested and the export
     * path taken.
     */
    String ext = "";
    String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exportar);

        String mSDDir = getIntent().getStringExtra("SDDIR");
        ext = getIntent().getStringExtra(".EXT");
        // Recreated (e.g. turned) while the chooser or the create screen is open: their result
        // comes back to this activity, so neither is started again and the chosen file is kept.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
            return;
        }
        Intent intent = new Intent(this, FileChooser.class);
        Bundle extras = new Bundle();
        extras.putString("SDDIR",mSDDir);
        extras.putString(".EXT",ext);
        extras.putInt("OPCIONES",1);
        intent.putExtras(extras);
        startActivityForResult(intent,REQUEST_EXPORTAR);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    /**
     * Copies the file at fileName to the Uri in 8192-byte chunks, writing through a descriptor
     * opened with mode "w" by the content resolver. Any open, read, write or close failure is
     * rethrown as a RuntimeException.
     */
    private void ExportarFichero(Uri uri) {
        int read;
        final byte[] buffer = new byte[8192];
        InputStream reader;
        try {
            reader = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }

        ParcelFileDescriptor pfd;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "w");
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
        while (true) {
            try {
                if (((read = reader.read(buffer)) == -1)) break;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            try {
                fileOutputStream.write(buffer, 0, read);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            reader.close();
            fileOutputStream.close();
            pfd.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void createFile() {

        File docFile = new File(fileName);

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // ".pdf" keeps the title from Util.quitaExtension, while ".gps" appends ".gpx" and asks
        // for a GPX type. Any other extension sets neither a type nor a title.
        switch (ext) {
            case ".pdf":
                intent.setType("application/pdf");
                intent.putExtra(Intent.EXTRA_TITLE, Util.quitaExtension(docFile.getName()));
                break;
            case ".gps":
                intent.setType("application/gpx");
                intent.putExtra(Intent.EXTRA_TITLE, Util.quitaExtension(docFile.getName()) + ".gpx");
                break;
            default:
                break;
        }
        startActivityForResult(intent, CREATE_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled chooser or create screen is ignored, so the flow stops at that step and the
        // activity does not finish.
        if (resultCode != Activity.RESULT_OK) { return; }

        switch (requestCode) {
            case REQUEST_EXPORTAR:
                // Solo se entra por aqui si se ha cargado un fichero o se ha creado uno nuevo
                fileName = resultData.getStringExtra("GetFileName");
                createFile();
                break;
            case CREATE_FILE:
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    switch (ext) {
                        case ".pdf":
                            ExportarFichero(uri);
                            break;
                        case ".gps":
                            // The chosen local file is opened as an SQLite database through gpsDB
                            // at version 1 and read by Exportar2GPX, which writes to the Uri.
                            gpsDB db = new gpsDB(this, fileName, null, 1);
                            SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                            new Exportar2GPX(this, fileName, sqLiteDatabase, uri,true);
                            break;
                    }
                    finish();
                }
                break;
        }
    }
}
