/*
 * Lets a registered user pick a roadbook PDF or GPS track from a list sent by the server and
 * download it into a local folder. onCreate reads the "Tipo" extra into tipo, and both Listar and
 * Descargar use tipo to pick the file extension and the local subfolder. Listar asks app.php for a
 * ';'-separated list of names and fills the ListView. Tapping an entry calls Descargar, which
 * fetches the file from the rally's folder on the server and copies the download into the local
 * folder with cacheCopy. For the final file it returns the local path to the caller in the
 * "nombre" result extra and closes.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Descargar extends AppCompatActivity {


    /**
     * 0 selects PDFs and 1 selects tracks; any other value keeps the defaults "pdf" and "PDF" in
     * both switches.
     */
    private int tipo=0;

    private TextView txtFecha,informe;
    private ListView lstFicheros;
    /**
     * Raw body of the last listing response, decoded with the platform default charset.
     */
    private String Ficheros;

    /**
     * Created only when a listing succeeds; until then the ListView has no adapter and so no items
     * to click.
     */
    private ArrayAdapter<String> adaptador;

    /**
     * Replaced in onCreate by Util.getAltServer; Listar compares BASE_URL with this exact literal
     * to choose which parameters to send.
     */
    private String BASE_URL="http://rally-server.example/";
    /**
     * Sent as "u" only when the default server is in use.
     */
    private Integer SERIALNUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_descargar);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so every caller must put an
        // int "Tipo".
        tipo = extras.getInt("Tipo"); // 0=pdf, 1=tracks

        String Fecha = Util.dameFecha();
        BASE_URL=Util.getAltServer(this);
        // Read through MainActivity.yo, while the registration check below reads the ID through
        // this activity.
        SERIALNUMBER=Util.getUserID(MainActivity.yo);
        // An ID below 1 counts as unregistered; finish() only schedules the close, so the rest of
        // onCreate still runs and the listing request is still sent.
        if (Util.getUserID(this) < 1){
            Toast toast1 =  Toast.makeText(this,"!!!! ERROR NO ESTÁ REGISTRADO !!!", Toast.LENGTH_LONG);
            toast1.show();
            finish();
        }
        txtFecha = (TextView) findViewById(R.id.FechaTrack);
        informe=(TextView)findViewById(R.id.Informe);
        txtFecha.setText("FECHA: "+Fecha);

        lstFicheros = (ListView) findViewById(R.id.LstRoadbooks1);
        Listar();
        lstFicheros.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                informe.setTextColor(Color.BLACK);
                String fichero=adaptador.getItem(position);
                // trim removes whitespace the server may put around entries, because split on ';'
                // keeps it in each piece.
                String nombre=fichero.trim();
                // Finalizar is false for the .gps request, so only the PDF download sets the
                // result and closes the activity. The .gps name is Util.quitaExtension(nombre)
                // followed by ".gps".
                if (tipo==0){ // en pdf descargo también el gps
                    String gps=Util.quitaExtension(nombre)+".gps";
                    Descargar(gps,false);
                }
                Descargar(nombre,true);
            }
        });
    }

    private void Listar(){
        String ext="pdf";
        switch(tipo){
            case 0: ext="pdf";break;
            case 1: ext="gps";break;
        }

        // Resets the colour, since an earlier failure turns the text red.
        informe.setTextColor(Color.BLACK);

        HTTPAsyncLoopj httpAsyncLoopj = new HTTPAsyncLoopj(BASE_URL);
        RequestParams params = new RequestParams();
        // The default server gets ext and the serial number; any other server gets ext plus
        // dorsal, database name and rally id from Util.
        if (BASE_URL.equals("http://rally-server.example/")){
            params.put("ext", ext);
            params.put("u", SERIALNUMBER);
        }else{
            params.put("ext", ext);
            params.put("dorsal", Util.getDORSAL(this));
            params.put("bbdd", Util.getNOMBREBBDD(this));
            params.put("idrally", Util.getRALLY(this));
        }

        // Sends the request through a helper built on BASE_URL; the result arrives only through
        // the callbacks below.
        httpAsyncLoopj.get("app.php", params,new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        informe.setText(getResources().getString(R.string.conectando_con_alert21_es));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] rstRecibida) {
                        // lista de ficheros separados por ';'
                        Ficheros=new String( rstRecibida);
                        informe.setText(getResources().getString(R.string.seleciona_en_la_lista_de_abajo));
                        // For example "a.pdf;b.pdf" gives ["a.pdf","b.pdf"], and a trailing ';'
                        // adds no empty entry because String.split drops trailing empty strings.
                        String trozos[] = Ficheros.split(";");
                        adaptador= new ArrayAdapter<>(Descargar.this, android.R.layout.simple_list_item_1, trozos);
                        lstFicheros.setAdapter(adaptador);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] rstRecibida, Throwable error) {
                        informe.setTextColor(Color.RED);
                        informe.setText(getResources().getString(R.string.error_fallo_la_conexion));
                    }

                }
        );
    }

    /**
     * nFile is the bare file name; Finalizar decides whether this download ends the activity with
     * a result.
     */
    private void Descargar(final String nFile, final boolean Finalizar){
        final File directorio;
        final String SourceFilname;
        // servidor + carpeta del rally + nombre del fichero
        String carpeta_rally = String.format("Id%03d", Util.getRALLY(MainActivity.yo));
        // URL is BASE_URL + "A/Id" + rally id zero-padded to three digits + "/": rally 7 gives
        // BASE_URL + "A/Id007/".
        String carpeta_tracks=BASE_URL+"A/"+ carpeta_rally +"/";
        String subcarpeta="PDF";
        switch(tipo){
            case 0: subcarpeta="PDF";break;
            case 1: subcarpeta="Tracks";break;
        }

        // Local destination folder for the chosen subfolder, from Util.creaDirectorios.
        directorio=Util.creaDirectorios(this,subcarpeta);

        SourceFilname=carpeta_tracks+nFile;


        AsyncHttpClient client = new AsyncHttpClient();
        informe.setTextColor(Color.BLACK);

        // The handler downloads into a temporary file that onSuccess receives; cacheCopy then
        // copies that file into directorio.
        client.get(SourceFilname, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onStart() {
                informe.setText(getResources().getString(R.string.conectando_con_alert21_es));
            }

            @Override
            public void onProgress(long descargado, long hasta){
                // Shows bytes received so far and the total expected.
                informe.setText(descargado+" ... "+hasta);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, File response) {
                informe.setTextColor(Color.RED);
                informe.setText(getResources().getString(R.string.error_fallo_la_descarga)+nFile);
                Toast resultado = Toast.makeText(Descargar.this, getResources().getString(R.string.error_fallo_la_descarga), Toast.LENGTH_LONG);
                resultado.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    // Takes the text after the last '/' of the URL: ".../Id007/stage1.pdf" gives
                    // "stage1.pdf".
                    String nombre=SourceFilname.substring(SourceFilname.lastIndexOf('/')+1,SourceFilname.length());
                    File destino=new File(directorio,nombre);
                    cacheCopy(file,destino);
                    String mensaje=getResources().getString(R.string.descargando)+nombre;
                    informe.setText(mensaje);
                    Toast resultado = Toast.makeText(Descargar.this, mensaje, Toast.LENGTH_LONG);
                    resultado.show();
                    // The caller receives RESULT_OK with the full local path of the copied file.
                    if (Finalizar){
                        Intent i=new Intent();
                        i.putExtra("nombre",destino.toString());
                        setResult(RESULT_OK,i);
                        finish();
                    }
                } catch (IOException e) {
                    // A failed copy shows the error and keeps the activity open, so another entry
                    // can be chosen.
                    e.printStackTrace();
                    informe.setTextColor(Color.RED);
                    informe.setText(getResources().getString(R.string.error_fallo_la_descarga)+nFile);
                }
            }
        });
    }
    // From File to File
    public void cacheCopy(File data, File target) throws IOException {
        // Copies the whole source in one transferTo call from position 0 for in.size() bytes,
        // creating or overwriting target; the finally block closes both channels whatever the
        // outcome.
        FileChannel in = new FileInputStream(data).getChannel();
        FileChannel out = null;
        try {
            out = new FileOutputStream(target).getChannel();
            in.transferTo(0, in.size(), out);} finally {
            if (in != null) {
                in.close();}
            if (out != null) {
                out.close();}}
    }
}
