/*
 * Lets the user pick, create or export a spreadsheet workbook whose path it shares with the
 * scanner screen. The path lives in fileNameExcel. It is saved under the default-preferences key
 * "Excel" and reloaded in onResume, and the opened workbook is kept in the static field excel so
 * ScanQRActivity can use the same instance. A long press on the import button opens a context
 * menu. Importar launches a file picker. Nuevo fetches team data from the server into xml and then
 * offers two buttons that build a new workbook from it. Exportar asks the system for a destination
 * document and copies the file there on a background thread.
 */
package es.valmera.alertlt.QRvision;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.valmera.alertlt.HTTPAsyncLoopj;
import es.valmera.alertlt.ImportarFicheros;
import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QRvision extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the file picker started in ImportarExcel; onActivityResult uses it to tell
     * that reply apart from CREATE_FILE (1).
     */
    private static final int REQUEST_EXCEL = 2;

    private TextView txtViewExcel;
    private EditText txtxml;
    private Button buttonT,buttonD;
    private FloatingActionButton btnImportar;
    ImageButton btnScanBarcode;
    /**
     * Absolute path of the current workbook; an empty value means none is chosen, and onResume
     * turns that into a prompt to import one.
     */
    public String fileNameExcel = "";
    /**
     * Server reply from VerParticipantes after trimming and replacement; buttonT and buttonD pass
     * it on to NewExcel.
     */
    String xml = "";
    /**
     * Static so that ScanQRActivity can take the same instance in its onCreate; onResume sets it
     * to null when no path is stored, and it is replaced whenever a workbook is created or
     * imported.
     */
    public static Excel excel;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrvision);
        initViews();
    }

    /**
     * buttonT, buttonD and the text box start hidden. They appear only during the Nuevo flow, and
     * their two click handlers restore the normal layout afterwards.
     */
    private void initViews() {
        buttonT = (Button) findViewById(R.id.buttonT);
        buttonT.setVisibility(View.GONE);
        buttonT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // buttonT passes mixto=true and buttonD passes false; both restore the normal view
                // right away, even while NewExcel may still be showing its overwrite dialog.
                NewExcel(xml,true);
                txtViewExcel.setVisibility(View.VISIBLE);
                btnScanBarcode.setVisibility(View.VISIBLE);
                btnImportar.setVisibility(View.VISIBLE);
                txtxml.setVisibility(View.GONE);
                buttonT.setVisibility(View.GONE);
                buttonD.setVisibility(View.GONE);
            }
        });
        buttonD = (Button) findViewById(R.id.buttonD);
        buttonD.setVisibility(View.GONE);
        buttonD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewExcel(xml,false);
                txtViewExcel.setVisibility(View.VISIBLE);
                btnScanBarcode.setVisibility(View.VISIBLE);
                btnImportar.setVisibility(View.VISIBLE);
                txtxml.setVisibility(View.GONE);
                buttonT.setVisibility(View.GONE);
                buttonD.setVisibility(View.GONE);
            }
        });
        txtxml = (EditText) findViewById(R.id.textView15);
        txtxml.setVisibility(View.GONE);
        txtViewExcel = (TextView) findViewById(R.id.textViewExcel);
        btnImportar=findViewById(R.id.Emportar);
        // The import button gets no click listener, so its actions are reached only through the
        // context menu that a long press opens.
        registerForContextMenu(btnImportar);

        btnScanBarcode = findViewById(R.id.btnScanBarcode);
        btnScanBarcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Starts the scanner and passes the current path under the "Excel" extra; the scanner
        // itself writes through the shared static excel.
        if (view.getId()== R.id.btnScanBarcode) {
            Intent intent = new Intent(QRvision.this, ScanQRActivity.class);
            Bundle params = new Bundle();
            params.putString("Excel", fileNameExcel);
            intent.putExtras(params);
            startActivity(intent);
        }
    }

    /**
     * Request code for the ACTION_CREATE_DOCUMENT request started by ExportarExcel.
     */
    private static final int CREATE_FILE = 1;

    /**
     * Shown by NewExcel when the target workbook opened without error. Only Aceptar calls
     * CreateNew on the instance NewExcel just assigned. Cancelar only closes the dialog, but by
     * then the path has already been saved and excel already replaced.
     */
    private void ConfirmacionSobreescribir(String xml,boolean mixto){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("El fichero ya existe");
        builder.setMessage("Estás seguro de que quieres sobrescribirlo?");
        builder.setPositiveButton(getResources().getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (excel.CreateNew(xml,mixto)) {
                    txtViewExcel.setText(fileNameExcel);
                    Toast.makeText(QRvision.this, "SE HA CREADO EL LIBRO DE EXCEL : "+fileNameExcel,Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(QRvision.this,"***ERROR*** NO SE HA CREADO EL LIBRO DE EXCEL : "+fileNameExcel,Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Builds the path as the app's external files directory plus the rally name and ".xlsx", so a
     * name Rally1 gives .../Rally1.xlsx. It saves that path to preferences, then opens it to
     * decide whether to ask before overwriting.
     */
    private void NewExcel(String xml,boolean mixto){

        String nombrerally = Util.getNOMBRERALLY(this);
        this.fileNameExcel = new File(this.getExternalFilesDir(null),nombrerally+".xlsx").getAbsolutePath();
        guardarConfiguracion();
        excel = new Excel(fileNameExcel);
        // A non-empty error means the workbook could not be opened, so it is created without asking
        if (!excel.error.isEmpty()){
            if (excel.CreateNew(xml,mixto)){
                txtViewExcel.setText(fileNameExcel);
                Toast.makeText(QRvision.this, "SE HA CREADO EL LIBRO DE EXCEL : "+fileNameExcel,Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(QRvision.this, "***ERROR*** NO SE HA CREADO EL LIBRO DE EXCEL : "+fileNameExcel,Toast.LENGTH_LONG).show();
            }
        }
        else {
            ConfirmacionSobreescribir(xml,mixto);
        }
    }

    /**
     * Hides the normal view, shows the text box and requests GetEquipos=<rally id> from app.php.
     * On success the reply is added to the text box and the two create buttons appear; on failure
     * only a toast is shown.
     */
    private void VerParticipantes(){
        final HTTPAsyncLoopj http = new HTTPAsyncLoopj();
        RequestParams params = new RequestParams();
        params.put("GetEquipos", Util.getRALLY(QRvision.this));
        txtViewExcel.setVisibility(View.GONE);
        btnScanBarcode.setVisibility(View.GONE);
        btnImportar.setVisibility(View.GONE);
        txtxml.setVisibility(View.VISIBLE);
        txtxml.setText("CONTACTANDO CON: http://servidor.example GetEquipos="+Util.getRALLY(QRvision.this));

        http.get("app.php", params, new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            xml = new String(responseBody);
            xml = xml.trim();
            // Each "&lt" becomes "<" and each "&gt" becomes ">" as literal text; any semicolon
            // that follows them is left in place.
            xml = xml.replace("&lt","<");
            xml = xml.replace("&gt",">");
            txtxml.setText(txtxml.getText().toString()+"\n\n"+xml);
            buttonT.setVisibility(View.VISIBLE);
            buttonD.setVisibility(View.VISIBLE);
        }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network error the body can be null; building the String then throws, and
                // the fallback shows the Throwable's message instead.
                try {
                    Toast.makeText(QRvision.this, getResources().getString(R.string.fallo_al_enviar)+Util.HTMLBody(new String(responseBody)), Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    Toast.makeText(QRvision.this, getResources().getString(R.string.fallo_al_enviar)+error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Toast.makeText(QRvision.this, getResources().getString(R.string.reintento)+retryNo, Toast.LENGTH_LONG).show();

                // From the fifth reported retry onward (retryNo 5 and above), every request on
                // this client is cancelled.
                if (retryNo > 4) http.client.cancelAllRequests(true);

            }
        });

    }

    /**
     * Asks ImportarFicheros for .xlsx or .xls files. Its reply comes back in onActivityResult
     * under REQUEST_EXCEL, as a ";"-separated list in the GetFileName extra.
     */
    private void ImportarExcel(){
        Intent intent= new Intent(QRvision.this, ImportarFicheros.class);
        Bundle params = new Bundle();
        params.putString("SDDIR", "");
        params.putString(".EXT", ".xlsx;.xls");
        params.putInt("OPCIONES", 1);
        intent.putExtras(params);

        startActivityForResult(intent, REQUEST_EXCEL);
    }

    /**
     * Offers the workbook's file name without its extension as the title of the new document; the
     * chosen Uri arrives in onActivityResult under CREATE_FILE.
     */
    private void ExportarExcel(){
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_TITLE, Util.quitaExtension(new File(fileNameExcel).getName()));
        startActivityForResult(intent, CREATE_FILE);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu,v,menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qrvision,menu);
    }

    /**
     * Reports every item as handled, unknown ids included.
     */
    public boolean onContextItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.Importar:
                ImportarExcel();
                break;
            case R.id.Nuevo:
                VerParticipantes();
                break;
            case R.id.Exportar:
                ExportarExcel();
                break;
            default:break;
        }
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
        super.onActivityResult(requestCode, resultCode, results);
        // A cancelled picker or document request changes nothing.
        if (resultCode != Activity.RESULT_OK) {  return; }

        switch (requestCode){
            case CREATE_FILE:
                Uri uri = results.getData();
                // Copies the local workbook at fileNameExcel into the document the user just
                // chose.
                Copiar(new File(fileNameExcel),uri);
                break;
            case REQUEST_EXCEL:
                // Only the first selected path is used, so "a.xlsx;b.xlsx" selects a.xlsx.
                String[] filesSeleccionados = results.getStringExtra("GetFileName").split(";");
                fileNameExcel = filesSeleccionados[0];
                txtViewExcel.setText(fileNameExcel);
                // The new path is saved before the workbook is opened, so it stays stored even if
                // opening reports an error.
                guardarConfiguracion();
                excel = new Excel(fileNameExcel);
                if (!excel.error.isEmpty()) Toast.makeText(this, excel.error, Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Reloads the saved path each time the screen returns, so a path saved by import or create
     * takes effect. With no path, OK leads to the import picker and Cancel closes the screen.
     */
    @Override
    protected void onResume(){
        super.onResume();
        this.fileNameExcel = cargaConfiguracion("Excel","");
        this.txtViewExcel.setText(fileNameExcel);
        if (fileNameExcel.equals("")) {
            excel = null;
            showDialogOK("Aún no has importado ningún libro de Excel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            ImportarExcel();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                }
            });
        }
        else {
            // An existing static instance is reused. The workbook is opened only when there is
            // none, and an error sends the user to the import picker.
            if (excel==null) {
                excel = new Excel(fileNameExcel);
                if (!excel.error.equals("")) {
                    Toast.makeText(this, excel.error, Toast.LENGTH_LONG).show();
                    ImportarExcel();
                }
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stores the current path once more when the screen is destroyed.
        guardarConfiguracion();
    }

    /**
     * commit() writes the preference synchronously on the calling thread.
     */
    public void guardaConfiguracion(String variable, String value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor Ed = pref.edit();
        Ed.putString(variable, value);
        Ed.commit();
    }

    private void guardarConfiguracion(){
        guardaConfiguracion("Excel",this.fileNameExcel);
    }

    private String cargaConfiguracion(String variable, String defaultValue){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getString(variable, defaultValue);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * Holds the most recently started copy; the loop in Copiar checks this thread's interrupt flag
     * between chunks.
     */
    Thread copyingThread;

    /**
     * Streams the file in 8 KB chunks into the document behind uriOut, opened in "w" mode, on a
     * new thread so the UI thread does not block. Try-with-resources closes the output, the
     * descriptor and the input in reverse order. Errors are only printed, and the user gets no
     * message either way.
     */
    private void Copiar(File fileIn, Uri uriOut) {
        final byte[] buffer = new byte[8 * 1024];
        copyingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (
                        InputStream in = new FileInputStream(fileIn);
                        ParcelFileDescriptor pfd =
                                QRvision.this.getContentResolver().openFileDescriptor(uriOut, "w");
                        OutputStream out = new FileOutputStream(pfd.getFileDescriptor());
                ) {
                    while (!Thread.currentThread().isInterrupted()) {
                        int size = in.read(buffer);
                        // read returns -1 at end of file, which ends the copy.
                        if (size == -1) break;
                        out.write(buffer, 0, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        copyingThread.start();
    }
}
