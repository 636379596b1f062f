/*
 * Scans one code with the camera and acts on its text according to its type. Codes containing "#"
 * are checked against Util.sha256_hash of their prefix plus the rally id, and on a match a button
 * writes them into the workbook taken from QRvision.excel. Codes containing "@" send a bib number
 * and the last known location to the server. The detector and camera are rebuilt in onResume and
 * released in onPause, and after the first accepted code the preview is hidden so later detections
 * are ignored. Back asks for confirmation only while a verified code is waiting to be saved.
 */
package es.valmera.alertlt.QRvision;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.valmera.alertlt.HTTPAsyncLoopj;
import es.valmera.alertlt.MainActivity;
import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;

import java.io.IOException;

public class ScanQRActivity extends AppCompatActivity {
    SurfaceView surfaceView;
    TextView txtBarcodeValue;
    ImageButton btnGuardar;
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Text of the last accepted code, read by TipoQR, QRdorsal, CompruebaFirma and GuardarExcel.
     */
    String intentData = "";
    /**
     * Taken from the static QRvision.excel in onCreate, so it is the instance that screen held at
     * that moment.
     */
    private Excel excel;
    public String fileNameMapaExcel = "";
    /**
     * Records whether the preview surface currently exists, so that initialiseDetectorsAndSources
     * can start the camera itself when no surfaceCreated callback will arrive.
     */
    private boolean superficieCreada = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);

        fileNameMapaExcel = getIntent().getStringExtra("Excel");

        initViews();
        excel = QRvision.excel;
    }

    private void initViews() {
        btnGuardar = findViewById(R.id.Guardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuardarExcel();
            }
        });
        btnGuardar.setVisibility(View.GONE);
        txtBarcodeValue = findViewById(R.id.txtBarcodeValue);
        surfaceView = findViewById(R.id.surfaceView);
    }

    /**
     * Writes the scanned text through the workbook, then shows the dorsal and etapa it reports
     * followed by its error text. Hiding the button afterwards also lets Back exit without asking.
     */
    private void GuardarExcel(){
        excel.ExcelWrite(intentData);
        txtBarcodeValue.setText("Dorsal: "+excel.dorsal+"\nEtapa: "+excel.etapa+excel.error);
        btnGuardar.setVisibility(View.GONE);
    }

    // 1: signed QR ("...#hash"), 2: bib number QR ("...@dorsal"), 0: unknown
    private int TipoQR(){
        // A "#" at index 0 does not count, so "#x@5" is type 2 and "#abc" is type 0.
        if (intentData.indexOf("#") > 0) return 1;
        if (intentData.indexOf("@") >= 0) return 2;
        return 0;
    }

    private int QRdorsal(){
        int i = intentData.indexOf("@");
        int dorsal;
        if (i >=0){
            String textoDorsal = intentData.substring(i+1);
            try {
                dorsal=Integer.parseInt(textoDorsal);
                sendLocs(MainActivity.yo.locUltimaConocida,dorsal);
                return dorsal;
            }catch (Exception ex){
                txtBarcodeValue.setText("!!! ERROR !!!"+"\n\n"+ex);
                return -1;
            }
        }
        return -1;
    }

    /**
     * Coordinates go out as integers in units of 1e-5 degrees, truncated toward zero. For example,
     * longitude -3.703790 becomes x = -370379, and latitude 40.416775 becomes y = 4041677.
     */
    private void sendLocs(Location location, int dorsal){
        // Without a location nothing is sent, and only an error is shown.
        if (location == null) {
            txtBarcodeValue.setText("!!! ERROR SIN GPS !!!");
            return;
        }
        Long locx = (long)(location.getLongitude()*100000);
        Long locy = (long)(location.getLatitude()*100000);

        final HTTPAsyncLoopj http = new HTTPAsyncLoopj();
        RequestParams params = new RequestParams();
        params.put("locDorsal", dorsal);
        params.put("x", locx);
        params.put("y", locy);
        params.put("s", 2);
        params.put("idrally",Util.getRALLY(ScanQRActivity.this));

        http.get("app.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String respuesta = (new String(responseBody)).trim();
                txtBarcodeValue.setText("!!! GUARDADO !!!"+"\n\n"+respuesta);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    Toast.makeText(ScanQRActivity.this, "SIN CONEXSIÓN", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                Toast.makeText(ScanQRActivity.this, getResources().getString(R.string.reintento)+retryNo, Toast.LENGTH_LONG).show();

                // Cancels every request on this client from the fifth reported retry onward.
                if (retryNo > 4) http.client.cancelAllRequests(true);

            }
        });
    }

    /**
     * Hashes the text before the "#" without its last character, joined with the rally id, and
     * compares the result with everything after the "#". Returns false when "#" is absent or sits
     * at index 0.
     */
    private boolean CompruebaFirma(){
        int i = intentData.indexOf("#");
        if (i > 0){
            String firma = Util.sha256_hash(intentData.substring(0,i-1)+Util.getRALLY(this));
            return (intentData.substring(i+1).equals(firma));
        }
        return false;
    }

    private void initialiseDetectorsAndSources() {

        Toast.makeText(getApplicationContext(), "Barcode scanner started", Toast.LENGTH_SHORT).show();

        // A new detector and camera source are built on every resume, because onPause releases the
        // old camera source.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // 1920x1080 is only the requested preview size.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                superficieCreada = true;
                try {
                    // Without camera permission, the request dialog is shown and the preview stays
                    // off. After permission is granted, the camera starts through the check at the
                    // end of this method on the next resume.
                    if (ActivityCompat.checkSelfPermission(ScanQRActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(ScanQRActivity.this, new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stop pairs with the start in surfaceCreated; releasing happens separately, in
                // onPause and after a scan.
                superficieCreada = false;
                cameraSource.stop();
            }
        });


        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // receiveDetections runs off the UI thread, so the handling is posted to the
                // thread of txtBarcodeValue.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {

                    txtBarcodeValue.post(new Runnable() {

                        @Override
                        public void run() {

                            // frames read before this task runs post the same code again: only the first is handled
                            if (barcodes.valueAt(0).rawValue != null && surfaceView.getVisibility() != View.GONE) {
                                // displayValue is the text that gets stored and parsed, while the
                                // null check above is made on rawValue.
                                intentData = barcodes.valueAt(0).displayValue;
                                txtBarcodeValue.setText(intentData);
                                // Releasing the camera stops new frames, and hiding surfaceView
                                // below is what makes tasks that are already queued skip.
                                cameraSource.release();
                                // Codes of type 0 are only displayed.
                                switch (TipoQR()){
                                    case 1:
                                        if (CompruebaFirma()) {
                                            btnGuardar.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            txtBarcodeValue.setText("!!! FIRMA DIGITAL FALSA !!!"+"\n\n"+intentData);
                                        }
                                        break;
                                    case 2:
                                        QRdorsal();
                                        break;
                                }
                                surfaceView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });

        // a surface that outlived the pause (e.g. under the camera permission dialog) brings no surfaceCreated
        if (superficieCreada && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void ConfirmacionSalir(){
        // Nothing is waiting to be saved, so the screen closes at once.
        if (btnGuardar.getVisibility() == View.GONE) {
            finish();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SALIR");
        builder.setMessage("¿Seguro que quieres salir sin guardar");
        builder.setPositiveButton("Salir sin guardar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton("Volver para poder guardar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is intercepted; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            ConfirmacionSalir();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera source is released, not just stopped, so onResume has to build a new one.
        cameraSource.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }
}
