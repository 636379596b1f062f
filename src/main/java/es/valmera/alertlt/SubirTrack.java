/*
 * Lets a registered user pick a .gps track and upload it with an HTTP POST to app.php on the
 * server returned by Util.getAltServer. onCreate opens the file chooser only when the dorsal is
 * above zero. onActivityResult passes the chosen path to Subir, which builds the request and
 * reports each stage of the transfer in informe.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.valmera.alertlt.Ficheros.FileChooser;

import java.io.File;
import java.io.FileNotFoundException;

public class SubirTrack extends AppCompatActivity {

	private TextView informe;
	protected String m_fecha;

	private static final int REQUEST_SUBIR_TRACK = 1234567;
	/**
	 * Replaced in onCreate before use; the literal matters only as the value Subir compares
	 * against.
	 */
	private String BASE_URL = "http://alertas.example/";
	private Integer SERIALNUMBER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subir_track);

		m_fecha = Util.dameFecha();
		BASE_URL = Util.getAltServer(this);

		SERIALNUMBER = Util.getUserID(this);

		TextView txtFecha = findViewById(R.id.FechaTrack);
		informe   = findViewById(R.id.Informe);

		txtFecha.setText(getResources().getString(R.string.fecha) + " " + m_fecha + "  ID: " + SERIALNUMBER);

		if (Util.getDORSAL(this) > 0) {
			Intent intent = new Intent(this, FileChooser.class);
			Bundle b = new Bundle();
			b.putString("SDDIR", "/Tracks");
			b.putString(".EXT", ".gps");
			b.putInt("OPCIONES", 0); // Sólo un fichero
			intent.putExtras(b);
			startActivityForResult(intent, REQUEST_SUBIR_TRACK);
		} else {
			informe.setText(R.string.error_no_estas_registrado);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or any other request code, does nothing.
		if (requestCode == REQUEST_SUBIR_TRACK && resultCode == RESULT_OK) {
			String fileName = data.getStringExtra("GetFileName");
			Subir(fileName);
		}
	}

	private void Subir(String fileName) {
		// Declared final so the anonymous handler can reach it in onRetry.
		final HTTPAsyncLoopj send = new HTTPAsyncLoopj(BASE_URL);
		RequestParams params = new RequestParams();
		// When the configured server equals the initial literal, the request identifies the user
		// by SERIALNUMBER; any other server gets dorsal and idrally instead.
		if(BASE_URL.equals("http://alertas.example/"))
			params.put("user", SERIALNUMBER);
		else {
			params.put("dorsal", Util.getDORSAL(this));
			params.put("idrally", Util.getRALLY(this));
		}
		File myFile = new File(fileName);
		// If the file is not found, the message is shown and nothing is sent.
		try {
			params.put("Files", myFile);
		} catch (FileNotFoundException e) {
			informe.setText(e.toString());
			return;
		}
		send.post("app.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				informe.setText(R.string.conectando_con_alert21_es);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				informe.setText(bytesWritten + " ... " + totalSize);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset and shown as received.
				String decodedResult = new String(responseBody);
				informe.setText(decodedResult);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				informe.setTextColor(Color.RED);
				informe.setText(R.string.fallo_al_enviar);
				try {
					// A null responseBody makes new String throw, and the catch then shows the
					// error's message instead.
					String decodedResult = new String(responseBody);
					Toast.makeText(SubirTrack.this, getResources().getString(R.string.fallo_al_enviar) +decodedResult, Toast.LENGTH_LONG).show();
				}catch (Exception ee) {
					Toast.makeText(SubirTrack.this, getResources().getString(R.string.fallo_al_enviar)+error.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRetry(int retryNo) {
				informe.setText(getResources().getString(R.string.reintento)+retryNo);
				// Once the retry number passes 10, all requests on that client are cancelled; true
				// allows interrupting ones already running.
				if(retryNo > 10) send.client.cancelAllRequests(true); // Si desisto
			}
		});
	}

}
