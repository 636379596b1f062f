/*
 * Runs the main screen of a rally navigation app: it shows a PDF roadbook, measures distance from
 * GPS fixes, plays and speaks cues, and exchanges location, alerts and rider data with a server.
 * onCreate locks the orientation, checks permissions and login, copies bundled files, imports a
 * file the screen was opened with, starts GPS and a one-second timer. onStart then reads the
 * stored settings, which builds the views through setAText, and loads the roadbook. Each accepted
 * fix flows through updateUI into distT and distP and then setDistancias, which redraws and, in
 * auto mode, moves to the next PK through irSiguientePK. Every few minutes the timer sends the
 * last location through sendLocs, whose answer LeeJSON uses to update the stored rider data and to
 * show alerts. Settings live as strings in the default SharedPreferences and are written back on
 * stop, on destroy and after the settings screen returns.
 */
package es.valmera.alertlt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.ListViewRoadbook.RoadbookArrayAdapter;
import es.valmera.alertlt.QRvision.QRvision;
import es.valmera.alertlt.RB_Digital.AlertRB;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS =1;
	/**
	 * JSON keys read by LeeJSON from the location answer: alert array, rider number, rally,
	 * category and message.
	 */
	private static final String TAG_ALERT = "A";
	private static final String TAG_DORSAL = "D";
	private static final String TAG_RALLY = "R";
	private static final String TAG_CATEGORIA = "C";
	private static final String TAG_MENSAJE = "M";
	/**
	 * Request codes for screens started for a result; onActivityResult switches on them.
	 */
	static final int REQUEST_COLOR_VELOCIDAD=100;
	static final int REQUEST_CODE_BUSCAR_PDF=102;
	static final int REQUEST_LOGIN=103;
	static final int REQUEST_DESCARGAR_ROADBOK = 107;
	static final int REQUEST_MAPA = 123;
	static final int REQUEST_CREAR_ROADBOK = 128;
	static final int REQUEST_PATH_TRACK=11213;
	static final int REQUEST_DESCARGAR_TRACK=123057;
	/**
	 * Last page reported by onPageChanged, used as the default page when loadPDF opens the file
	 * again.
	 */
	Integer pageNumber=0;
	/**
	 * Waypoints for the list mode (bPanelPDF false), indexed by the first visible row of listView.
	 */
	public static List<WPT> wptList = new ArrayList<>();
	public static List<WPT> wptListNav = new ArrayList<>();
	RoadbookArrayAdapter adapter;
	/**
	 * 1 shows the full total distance; any other value makes recortaString keep only its last five
	 * characters.
	 */
	private int verCentenas=1;
	private boolean auto;
	/**
	 * Total distance in km, grown by updateUI and changed by hand with the plus, minus, set and
	 * adjust actions.
	 */
	public Double distT=0.0;
	/**
	 * 1 turns on PK editing: sendLocs and updateUI return at once and the edit button adds PKs at
	 * the current position.
	 */
	private int editarPKs;
	/**
	 * Roadbook position as the viewer offset times 10000, restored from settings and applied when
	 * the PDF has loaded or rendered.
	 */
	private Integer position;
	public int flecha=R.drawable.flecha0;
	private int orientation;
	private TextView txtPosition, txtPosition2;
	private TextView txtDistT;
	private TextView txtSpeed;
	private TextView txtBearing;
	private TextView txtUTC;
	private TextView txtMas;
	public ParseXML parse;
	/**
	 * Text sizes in dip for the total distance, the clock and the heading group, applied in
	 * setAText.
	 */
	public int aTotal=36;
	public int aUTC=24;
	public int aBearing=24;
	private Menu menu;
	/**
	 * Minimum move in metres and minimum interval in milliseconds passed to
	 * requestLocationUpdates.
	 */
	public float MIN_DISTANCE=1.0f;
	public int MIN_TIME=500;
	private LocationManager locManager;
	private LocationListener locListener;
	public Location locUltimaConocida;
	/**
	 * Values below 1 mean no logged-in user; sendLocs, getDORSAL, loadPDF and updateUI then do
	 * nothing.
	 */
	private int userID=-1;
	/**
	 * -99 means not yet fetched, so sendLocs asks for it instead of sending; -1 stops sending;
	 * -999 logs the user out; only values above 0 enable map, SOS, download and upload.
	 */
	public int DORSAL=-99;
	public int ID_RALLY=-99;
	public int velocidad;
	public int rumbo;
	public Long contadorMinutos=0L;
	public Long contadorSegundos=0L;
	/**
	 * Minute of the last send, so a send happens once per qualifying minute: with nMinEnvio 5, at
	 * minute 5 the test 5%5==0 and 5>0 sends and sets this to 5, and the other 59 ticks of that
	 * minute fail 5>5. Minute 0 never sends.
	 */
	public Long minEnvio=0L;
	private Long nMinEnvio =5L;
	private Timer T1S=null;
	PDFView pdfView;
	/**
	 * PKs ahead of the current roadbook position, as returned by rb.damePKSiguientes; index 0 is
	 * the next one and its pk is in metres.
	 */
	private List<PK> mipk = new ArrayList<>();
	/**
	 * Date of the last successful server answer, as the integer form of Util.dameFecha.
	 */
	private Integer ultimaConexionServer=0;
	/**
	 * True while the map screen is open; setDistancias and the clock update skip their work until
	 * REQUEST_MAPA returns.
	 */
	private boolean bMapa=false;
	private FloatingActionButton buttonMas,buttonMenos;
	public int verMasMenos;
	/**
	 * Partial distance in km since the last reset, shown in txtMas when no auto target applies.
	 */
	public Double distP=0.0;
	/**
	 * True until the first accepted fix after start or NewTrack, which creates the track and sends
	 * the location.
	 */
	private boolean isCoorInicio =true;
	public Track track=null;
	/**
	 * True for roadbook (PDF) mode, false for waypoint list mode; setDistancias, SetDistancia and
	 * irSiguientePK branch on it.
	 */
	private boolean bPanelPDF=true;
	ListView listView=null;
	private ImageButton btnAuto;
	/**
	 * Step, in position units, that scrollPDF moves the roadbook; 23 units are an offset of
	 * 0.0023.
	 */
	private int scrollPDF=20;
	/**
	 * Beeps played for the current target, capped at 5 and reset by irSiguientePK.
	 */
	private int nBeeps;
	/**
	 * While set, every location sent carries s=1.
	 */
	private boolean bSOS;
	private  float zoom=1;
	public RoadbookRB rb;
	/**
	 * Weight out of 100 given to the PDF panel in landscape; the other panels get the rest.
	 */
	public int divisionPantalla=40;
	/**
	 * 0 makes the approach beep depend on distance left; any other value makes it depend on
	 * seconds left.
	 */
	private int avisosPorTiempo=0;
	private FloatingActionButton EditPKs;
	private FloatingActionButton Maps;
	private FloatingActionButton SOS;
	public File path;
	private int positionOpenrallyGPX=0;
	private BuscaWPnavegacion buscaWPnavegacion=null;
	public String NombreRoadbook="";
	/**
	 * 0 keeps the auto jump threshold fixed at -0.07 km; otherwise txtPositionsetText derives it
	 * from the gap between the next two PKs.
	 */
	private int saltarAuto=0;
	/**
	 * Negative distance in km: once distT passes the next PK by more than this, auto mode jumps to
	 * the following one.
	 */
	private double dSaltarSiguiente=-0.07;
	TextToSpeech textToSpeech;
	private String fileNameTrackOpenrally="";
	/**
	 * Static reference to the running screen, set in onCreate and passed to Util as its context.
	 */
	public static MainActivity yo;



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The layout must be set before setAText can find its views later in onStart.
		setContentView(R.layout.activity_pdf);
		// acceder al manejador ventana
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation;

		int rotacion=getOrient.getRotation();
		orientation=getResources().getConfiguration().orientation;
		// The orientation seen now is locked: portrait stays portrait, landscape with rotation 1
		// (90 degrees) locks to landscape and any other landscape rotation to reverse landscape,
		// so the screen does not turn while riding.
		this.orientation=orientation;
		/*
			EN PORTRAIT...
				SURFACE_ROTATION_0 SURFACE_ROTATION_180
			EN LANSCAPE
				SURFACE_ROTATION_90 SURFACE_ROTATION_270
			de Rotation 0..3
  		*/
		// fijamos la orientación actual de la pantalla
		if (Configuration.ORIENTATION_PORTRAIT == orientation)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		else if (Configuration.ORIENTATION_LANDSCAPE == orientation)
			if (rotacion==1) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); // orientacion 270
		
		// REALIZAMOS ESTA ASIGNACION A UNA CLASE GLOBAL
		yo=this;
		// PEDIR PERMISOS

		if (!checkAndRequestPermissions()) return;

		// BUSCAMOS EL USERID, Y SI NO LO ENCONTRAMOS HACEMOS EL LOGIN
		userID=Util.getUserID(this);
		// Reaching this point means both permissions were granted; otherwise onCreate has returned
		// after asking and onRequestPermissionsResult restarts the screen. Login returns through
		// REQUEST_LOGIN, which fetches the rider data and reloads the roadbook.
		if (userID<1) Login();
		getDORSAL();
		
		// getDORSAL answers later, so the stored value is used meanwhile.
		DORSAL=(int)Util.getDORSAL(this);
				
		// Creamos la carpeta y los subdirectoros y Copiamos el fichero por defecto
		path=Util.creaDirectorios(yo);
		// The first call returns the base folder; these add the subfolders where roadbooks, map
		// files and tracks are kept.
		Util.creaDirectorios(yo, "PDF");
		Util.creaDirectorios(yo, "mapfiles");
		Util.creaDirectorios(yo, "Tracks");

		// Must run before the key map below is parsed, since its file is among the copied assets.
		getAssetsFiles(path);
		
		// Key map read from bluetooth.xml; onKeyDown asks it for the command of each key code.
		parse = new ParseXML(path + "/PDF/bluetooth.xml");
		
		Intent intent = getIntent();
		
		if (intent != null) {
			// Data of the intent that opened the screen, such as a shared PDF; null when opened
			// from the launcher.
			Uri uri = intent.getData();
			// A provider that answers nothing gives no name: nothing is copied.
			Cursor cursor = uri == null ? null : getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				cursor.moveToFirst();
				// Only the last path segment of the provider's display name is kept as the file
				// name.
				String fileName = new File(cursor.getString(nameIndex)).getName();
				cursor.close();
				File mFile = new File(path + "/PDF/" + fileName);

				// The canonical parent of the target must be the PDF folder itself, so a name that
				// resolves elsewhere is not written.
				if (estaEnCarpeta(new File(path + "/PDF"), mFile)) {
					NombreRoadbook=path+"/PDF/"+fileName;

					try (InputStream inputStream = getContentResolver().openInputStream(uri);
						 OutputStream outputStream = new FileOutputStream(mFile)) {
						// A copy failure is only printed; the name and position are still stored
						// below.
						Util.copiaStream(inputStream, outputStream);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Position 0 and the new name are stored so that onStart's cargarConfiguracion
					// opens the imported file at its start.
					guardaConfiguracion("Position", "0");
					guardaConfiguracion("NombreRoadbook", NombreRoadbook);
				}
			}
		}

		// The old listener is removed before a new one is registered, so two listeners never feed
		// updateUI at once.
		stopGPS();
		GPS();
		starTimer();

	}
	/**
	 * Compares canonical paths, so "..", "." or links in the name are resolved first; any
	 * IOException counts as outside.
	 */
	private static boolean estaEnCarpeta(File carpeta, File fichero) {
		try {
			File padre = fichero.getCanonicalFile().getParentFile();
			return padre != null && padre.equals(carpeta.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
	private void starTimer() {
		// Only one timer exists at a time; onDestroy and Salir clear the field.
		if (T1S != null) return;
		T1S = new Timer();
		// Ticks every 1000 ms from now; the work is posted to the UI thread, so the counters and
		// views are touched only from there, like the GPS and click callbacks.
		T1S.scheduleAtFixedRate(
				new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								contadorSegundos++;

								// cada minuto comprobamos si ha cambiado el día para empezar un track nuevo
								if (0L==contadorSegundos%60L) {
									contadorMinutos++;
									if (track!=null) {
										// Once a minute a date change closes the current track and
										// starts a new one through NewTrack.
										if (!track.m_fecha.equals(Util.dameFecha())) {
											NewTrack();
										}
									}
								}
								
								// cada nMinEnvio el contador de minutos envio localizaciones
								if (0L==contadorMinutos%nMinEnvio&&contadorMinutos>minEnvio) sendLocs(locUltimaConocida);
								// muestro la hora en pantalla, si no estoy en el mapa
								if (!bMapa) txtUTC.setText(Util.dameHora2());
							} // fin run
						});
					} // fin run
				}, 0L, 1000L);

	}
	/**
	 * Category 1 enables the alert and QR options, a rider number above 0 the map, SOS, download
	 * and upload; called after each server answer and when the menu opens, with menu null until
	 * then.
	 */
	private void activaOpcionesMenu() {
		// activamos o desactivamos las opciones QR y ATI en funcin de la CATEGORIA
		if (Util.getCATEGORIA(yo)==1) {
			showOption(R.id.alertRB);
			showOption(R.id.QRvision);
		}
		else {
			desctivaOption(R.id.alertRB);
			desctivaOption(R.id.QRvision);
		}
		if (DORSAL>0) {
			Maps.show();
			SOS.show();
			showOption(R.id.descargarPDF);
			showOption(R.id.subirTrack);
		}
		else {
			Maps.hide();
			SOS.hide();
			desctivaOption(R.id.descargarPDF);
			desctivaOption(R.id.subirTrack);
		}
		

	}
	private void sendLocs(Location location) {
		// Sending is paused while editing PKs, and then the send minute is not marked either.
		if (editarPKs==1) return;
		minEnvio=contadorMinutos;
		
		userID=Util.getUserID(this);
		if (userID<1) return;
		// With no rider number yet this send is replaced by a request for it.
		if (DORSAL==-99) {
			getDORSAL();
			return;
 		}
		if (DORSAL==-1) return;
		if (location==null) return;
		// Coordinates go as integers in hundred-thousandths of a degree, truncated toward zero: a
		// latitude of 40.5 sends 4050000.
		Long x=(long) (location.getLongitude()*100000);
		Long y=(long) (location.getLatitude()*100000);
		HTTPAsyncLoopj http = new HTTPAsyncLoopj();
		RequestParams params = new RequestParams();
		params.put("loc", userID);
		params.put("x", x);
		params.put("y", y);
		// SOS state is sent with each location until toggled off.
		if (bSOS) params.put("s", 1);
		http.get("app.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String respuesta = new String(responseBody).trim();
				// The answer is trimmed before parsing so surrounding whitespace does not break
				// the JSON.
				LeeJSON(respuesta);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				try {
					String dato = "SIN CONEXSIÓN";
					Toast toast = Toast.makeText(MainActivity.this, dato, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
				}
			}
			@Override
			public void onRetry(int retryNo) {
				String dato = MainActivity.this.getResources().getString(R.string.reintento) + retryNo;
				Toast toast = Toast.makeText(MainActivity.this, dato, Toast.LENGTH_LONG);
				toast.show();
				// Each retry is announced; once the retry count passes 4 all requests of this
				// client are cancelled.
				if (retryNo > 4)
					http.client.cancelAllRequests(true);
			}

		});
	}

	/**
	 * Each key is read in its own try, so a missing or bad key only shows its error and the others
	 * are still applied; an answer that is not JSON at all returns before any of them.
	 */
	private void LeeJSON(String respuesta) {
		JSONArray jsonArray;
		Integer id;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(respuesta);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			DORSAL = jsonObj.getInt(TAG_DORSAL);
			Util.setDORSAL(yo, DORSAL);
			// -999 clears the stored user, so later sends and loads stop until a new login.
			if (DORSAL==-999) {
				userID=-1;
				Util.setUserID(yo, userID);
			}

		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		try {
			ID_RALLY = jsonObj.getInt(TAG_RALLY);
			Util.setRALLY(yo, ID_RALLY);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		try {
			Integer cat = jsonObj.getInt(TAG_CATEGORIA);
			Util.setCATEGORIA(yo, cat);
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
		}
		try {
			String msj = jsonObj.getString(TAG_MENSAJE);
			if (!msj.isEmpty()) {
				Toast.makeText(this, msj, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		try {
			// The siren plays whenever the alert array is present, then speech gives the count of
			// non-empty alerts and reads each in order.
			jsonArray = jsonObj.getJSONArray(TAG_ALERT);
			// hacemos un bucle para ver cuntas alertas activas hay
			int nAlertas = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject c = jsonArray.getJSONObject(i);
				String item = c.getString("alerta");
				if (!item.isEmpty()) nAlertas++;
			}
			// reproducimos la sirena
			playSound(R.raw.sirena);
			// avisamos cuntas alertas tenemos
			if (nAlertas==1) textToSpeech.speak("Tiene una alerta ", TextToSpeech.QUEUE_ADD, null);
			else
			if (nAlertas>1) textToSpeech.speak("Tienes " + Integer.toString(nAlertas) + " alertas " , TextToSpeech.QUEUE_ADD, null);
			// leemos todas las alertas de menor a mayor
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject c = jsonArray.getJSONObject(i);
				String item = c.getString("alerta");
				if (!item.isEmpty()) textToSpeech.speak(item, TextToSpeech.QUEUE_ADD, null);
			}
			// creamos un dialogo por cada alerta
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				// Dialogs are built from the last alert to the first, so the first alert's dialog
				// is the one opened last.
				JSONObject c = jsonArray.getJSONObject(i);
				String alerta = c.getString("alerta");
				if (!alerta.isEmpty()) {
					id = c.getInt("id");
					// Numbering counts every entry of the array, empty ones included: with 3
					// entries the second reads "2 de 3".
					String mensaje=
							"ALERTA   " + (i+1) + " de " + jsonArray.length()+"\n\n" +
									"Fecha: "+c.getInt("f")+"\n"+
									"Hora: "+c.getInt("h")+"\n"+
									"Prioridad: "+c.getInt("p")+"\n"+
									"\n"+
									alerta
							;
					dialogoAlerta(mensaje, id);
				}
			}
		} catch (Exception e) {
		}
		// Runs even when some keys failed, so the menu reflects whatever was stored.
		activaOpcionesMenu();
	}
	
	/**
	 * One dialog per alert; acknowledging it closes the dialog and reports the alert id to the
	 * server, while the back key closes the whole screen.
	 */
	private void dialogoAlerta(String mensaje, final Integer id) {

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.cancel();

					cancelarAlerta(id);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
										 KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
							MainActivity.this.finish();
						// Returning false leaves the key to the dialog's normal handling.
						return false;
					}
				})

				.setMessage(mensaje)
				.setPositiveButton("leído y enterado", dialogClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Reports that the user acknowledged alert id; the answer only produces a toast.
	 */
	private void cancelarAlerta(final Integer id) {
		RequestParams params = new RequestParams();
		params.put("useralerta", userID);
		params.put("idalerta", id);

		HTTPAsyncLoopj http = new HTTPAsyncLoopj();
		http.get("app.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Toast.makeText(MainActivity.this, "Anulada la alerta", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					// With a null body the String constructor throws, and the catch shows the
					// error message instead.
					String dato = MainActivity.this.getResources().getString(R.string.fallo_al_enviar) + Util.HTMLBody(new String(responseBody));
					Toast.makeText(MainActivity.this, dato, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.fallo_al_enviar) + error.getMessage(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onRetry(int retryNo) {
				Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.reintento) + retryNo, Toast.LENGTH_LONG).show();
				if (retryNo > 4) http.client.cancelAllRequests(true);
			}
		});

	}

	/**
	 * Asks the server for the rider's data, sending user id and app version; the answer is fields
	 * split by ";": rider number, rally, category, rally name, database name and server, all after
	 * the first optional.
	 */
	private void getDORSAL() {
		final String hoy=Util.dameFecha();
		userID=Util.getUserID(this);

		String version=Util.getVersionName(this);
		if (userID<1) return;
		HTTPAsyncLoopj http = new HTTPAsyncLoopj();
		RequestParams params = new RequestParams();
		params.put("d", userID);
		params.put("v", version);
		http.get("app.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				// called before request is started
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String respuesta = new String(responseBody);
				// For the answer "12;7;1" the rider number is 12, the rally 7, the category 1, the
				// names are left as stored and the default server is stored.
				String cuantos[]= respuesta.split(";");
				try {
					// A non-numeric first field throws before anything is stored, and the catch
					// drops the whole answer.
					DORSAL=Integer.parseInt(cuantos[0]);
					Util.setDORSAL(yo, DORSAL);
					if (cuantos.length>1) {
						ID_RALLY=Integer.parseInt(cuantos[1]);
						Util.setRALLY(yo, ID_RALLY);
					}
					if (cuantos.length>2) {
						Util.setCATEGORIA(yo, Integer.parseInt(cuantos[2]));
					}
					if (cuantos.length>3) {
						Util.setNOMBRERALLY(yo, cuantos[3]);
					}
					if (cuantos.length>4) {
						Util.setNOMBREBBDD(yo, cuantos[4]);
					}
					String servidor="http://altserver.example/";
					if (cuantos.length>5) {
						servidor=cuantos[5];
					}

					// Stored on each successful answer, from the sixth field or the default.
					Util.setAltServer(yo,servidor);



					if (DORSAL==-999) {
						Toast.makeText(MainActivity.this, "Se ha detectado un PROBLEMA. La versión de la aplicación es OBSOLETA", Toast.LENGTH_LONG).show();
						userID=-1;
						Util.setUserID(yo, userID);
					}
					// Marks today as the last good connection, the reference for the offline check
					// in onFailure.
					ultimaConexionServer=Integer.parseInt(hoy);
					guardaConfiguracion("UltimaConexion", hoy);
					activaOpcionesMenu();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				// si han pasado ms de 1 mes desde la ltima conexin con el servidor incorrecta cerramos la aplicacin
				ultimaConexionServer=Integer.parseInt(cargaConfiguracion("UltimaConexion", "0"));
				
				// More than 100 between today's integer date and the stored one closes the screen.
				if (Integer.parseInt(hoy)-ultimaConexionServer>100) {
					Toast.makeText(MainActivity.this, "Por favor conectate a Internet para validar la aplicación", Toast.LENGTH_SHORT).show();
					MainActivity.this.finish();   
				}


			}

		});
	}

	/**
	 * All three helpers return quietly before the context menu has been created.
	 */
	private void hideOption(int id)
	{
		if (menu==null) return;
		MenuItem item = menu.findItem(id);
		item.setVisible(false);
	}
	// deshabilitar una opcin
	private void desctivaOption(int id)
	{
		if (menu==null) return;
		MenuItem item = menu.findItem(id);
		item.setEnabled(false);
	}
	// habilitar una opcin
	private void showOption(int id)
	{
		if (menu==null) return;
		MenuItem item = menu.findItem(id);
		item.setVisible(true);
		item.setEnabled(true);
	}

	/**
	 * Copies each top-level asset file into the app folders: mbtiles and jpeg files go to
	 * mapfiles, the rest to PDF. Entries that list children are skipped as folders, existing files
	 * are kept except "Lexico pdfroadbook.pdf", which is copied again on each start, and every
	 * failure is ignored.
	 */
	public void getAssetsFiles(File path) {

		AssetManager am = getAssets();
		String directory_path=""; 
		try {
			String[] files = getAssets().list(directory_path);
			if (files.length > 0) {
				for (String file : files) {
					if (getAssets().list(file).length > 0) { // its directory

					} 
					else { // its a file
						String destino = path + "/PDF/"+file;

						if (Util.dameExt(file).equals("mbtiles")||Util.dameExt(file).equals("jpeg")) destino = path + "/mapfiles/"+file; 
						File f = new File(destino);

						if (file.equals("Lexico pdfroadbook.pdf") ||  !f.exists())
						try (InputStream is = am.open(file);
							 OutputStream outStream = new FileOutputStream(destino)) {
							Util.copiaStream(is, outStream);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Turns typed km into whole metres; the 0.0001 guards against a double just below the value:
	 * "1,25" becomes 1.25, 1.2501, 1250.1 and then 1250. Unparseable text gives 0.
	 */
	private int damePKdelEditText(String pk) {
		double valor=0;
		try {
		valor = Double.parseDouble( pk.replaceAll(",", ".") );} catch (Exception e) {}
		valor=valor+0.0001;
		valor=valor*1000;
		return (int)valor;
	}
	/**
	 * Keypad dialog to add a PK at the current roadbook position: digit buttons append, b11 a dot,
	 * b12 deletes the last character and a long press on it clears all.
	 */
	private void showDialogAddPK() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// Obtlenemos el layout inflater
		LayoutInflater inflater = getLayoutInflater();
		// incorporamos el layout inflater
        final View linearlayout=inflater.inflate(R.layout.datos_pk, null);
		builder.setView(linearlayout);

		TextView TextPK = (TextView) linearlayout.findViewById(R.id.TextPK);
		// The position shown, and stored as the PK's tramo, is the viewer offset times 10000.
		TextPK.setText("Position: "+getPosition()); 
		final TextView pk = (TextView) linearlayout.findViewById(R.id.pk);
		Button b0 = (Button) linearlayout.findViewById(R.id.b0);
		Button b1 = (Button) linearlayout.findViewById(R.id.b1);
		Button b2 = (Button) linearlayout.findViewById(R.id.b2);
		Button b3 = (Button) linearlayout.findViewById(R.id.b3);
		Button b4 = (Button) linearlayout.findViewById(R.id.b4);
		Button b5 = (Button) linearlayout.findViewById(R.id.b5);
		Button b6 = (Button) linearlayout.findViewById(R.id.b6);
		Button b7 = (Button) linearlayout.findViewById(R.id.b7);
		Button b8 = (Button) linearlayout.findViewById(R.id.b8);
		Button b9 = (Button) linearlayout.findViewById(R.id.b9);
		Button b11 = (Button) linearlayout.findViewById(R.id.b11);
		Button b12 = (Button) linearlayout.findViewById(R.id.b12);
		Button bOK = (Button) linearlayout.findViewById(R.id.bOK);
		Button bCancel = (Button) linearlayout.findViewById(R.id.bCancel);
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity=Gravity.LEFT | Gravity.BOTTOM;
		dialog.show();
		dialog.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// Al pulsar el boton de OK se guarda en la BBDD el nuevo PK 
		bOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PK nuevo = new PK();
					String txtpk = pk.getText().toString();
					// Empty input leaves the dialog open with nothing saved.
					if (txtpk.isEmpty()) return; 
					nuevo.pk=damePKdelEditText(txtpk);
					nuevo.tramo=getPosition();
					rb.insertPK(nuevo);
				} catch (Exception e) {}
				dialog.cancel();
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "0");
			}
		});
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "1");
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "2");
			}
		});
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "3");
			}
		});
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "4");
			}
		});
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "5");
			}
		});
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "6");
			}
		});
		b7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "7");
			}
		});
		b8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "8");
			}
		});
		b9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "9");
			}
		});
		b11.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + ".");
			}
		});
		b12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int len = pk.getText().length();
				if (len > 0) {
					pk.setText(pk.getText().toString().substring(0, len - 1));
				}
			}
		});
		b12.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				pk.setText("");
				// Returning false leaves the long press unconsumed, so the click listener can run
				// afterwards; on the now empty text its length check makes it do nothing.
				return false;
			}
		});

	}
	/**
	 * Sets the total distance to the current target: in roadbook mode the next PK in km when auto
	 * is on (pk 12350 gives 12.35), else 0; in list mode the first visible waypoint's distance.
	 * The partial is reset and the display redrawn.
	 */
	private void SetDistancia() {
			if (bPanelPDF) {
				double km=0;
				if (!auto||mipk==null||mipk.size()<1) km=0; else km=mipk.get(0).pk/1000.0;
				distT= km;
			} else {
				if (listView!=null) {
					int position =  listView.getFirstVisiblePosition();
					distT =  wptList.get(position).getOpenrally_distance();
				}
			}
			playSound(R.raw.beep);
			distP=0.0;
			setDistancias();
	}
	/**
	 * Shows the danger layout as a long toast centred vertically.
	 */
	private void DangerToast() {
		View Layout = getLayoutInflater().inflate(R.layout.danger, null);
	    Toast toast = new Toast(getApplicationContext());
	    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(Layout);
	    toast.show();
	}


	
	/**
	 * Keypad dialog to type the total distance, prefilled with the next PK in auto mode or the
	 * current total, with 2 decimals.
	 */
	public void AjustarDistancia() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// Obtlenemos el layout inflater
		LayoutInflater inflater = getLayoutInflater();
		// incorporamos el layout inflater
        final View linearlayout=inflater.inflate(R.layout.datos_pk, null);
		builder.setView(linearlayout);
		TextView TextPK = (TextView) linearlayout.findViewById(R.id.TextPK);
		TextPK.setText("");
		final TextView pk = (TextView) linearlayout.findViewById(R.id.pk);
		if (auto&&mipk!=null&&mipk.size()>0) 
			pk.setText(Util.doubleATexto(mipk.get(0).pk/1000.0,2));
		else {
			pk.setText(Util.doubleATexto(distT,2));
		}
			
		
		Button b0 = (Button) linearlayout.findViewById(R.id.b0);
		Button b1 = (Button) linearlayout.findViewById(R.id.b1);
		Button b2 = (Button) linearlayout.findViewById(R.id.b2);
		Button b3 = (Button) linearlayout.findViewById(R.id.b3);
		Button b4 = (Button) linearlayout.findViewById(R.id.b4);
		Button b5 = (Button) linearlayout.findViewById(R.id.b5);
		Button b6 = (Button) linearlayout.findViewById(R.id.b6);
		Button b7 = (Button) linearlayout.findViewById(R.id.b7);
		Button b8 = (Button) linearlayout.findViewById(R.id.b8);
		Button b9 = (Button) linearlayout.findViewById(R.id.b9);
		Button b11 = (Button) linearlayout.findViewById(R.id.b11);
		Button b12 = (Button) linearlayout.findViewById(R.id.b12);
		Button bOK = (Button) linearlayout.findViewById(R.id.bOK);
		Button bCancel = (Button) linearlayout.findViewById(R.id.bCancel);
		final AlertDialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity=Gravity.LEFT | Gravity.BOTTOM;
		dialog.show();
		dialog.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		bOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Unlike damePKdelEditText, no comma is converted; unparseable text leaves
					// both distances unchanged but the display is still redrawn.
					distT = Double.parseDouble(pk.getText().toString()); 
					distP = 0.0;
				} catch (Exception e) {}
				setDistancias();
				dialog.cancel();
			}
		});
		bCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
		});
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "0");
			}
		});
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "1");
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "2");
			}
		});
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "3");
			}
		});
		b4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "4");
			}
		});
		b5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "5");
			}
		});
		b6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "6");
			}
		});
		b7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "7");
			}
		});
		b8.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pk.setText(pk.getText() + "8");
					}
		});
		b9.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pk.setText(pk.getText() + "9");
			}
		});
		b11.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pk.setText(pk.getText() + ".");
					}
		});
		b12.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int len = pk.getText().length();
				if (len > 0) {
					pk.setText(pk.getText().toString().substring(0, len - 1));
				}
			}
		});
		b12.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				pk.setText("");
				return false;
			}
		});
	}
	/**
	 * Shows the current position and the tramo of the roadbook's last PK; OK asks the roadbook to
	 * move its PKs from that old position to the position at the moment of the click.
	 */
	private void showDialogCalibrarPosicionRoadbook() {
		// Before any roadbook has loaded there is nothing to calibrate.
		if (rb==null) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		// Obtlenemos el layout inflater
		LayoutInflater inflater = getLayoutInflater();
		// incorporamos el layout inflater
        final View linearlayout=inflater.inflate(R.layout.calibrar_posicion_roadbook, null);
		builder.setView(linearlayout);
		Integer position=getPosition();
		TextView nuevaPosicion = (TextView) linearlayout.findViewById(R.id.nuevaPosicion);
		nuevaPosicion.setText(getString(R.string.nueva_posici_nn_de_la_ltima_casilla)+ position.toString());
		final PK ultimo=rb.dameUltimoPK(); 
		TextView antiguaPosicion = (TextView) linearlayout.findViewById(R.id.antiguaPosicion);
		antiguaPosicion.setText(getString(R.string.antigua_posici_n_de_la_ltima_casilla)+ ultimo.tramo);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
				   		try {
				   			rb.RecalibarRoadbook(ultimo.tramo, getPosition());
				   		} catch (Exception e) {}
		           }
		       });
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       });
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	/**
	 * In list mode moves the selection one row by direction and ignores on; in roadbook mode moves
	 * the position by on times direction: with on 23 and direction 1, 1500 becomes 1523, an offset
	 * of 0.1523.
	 */
	private void scrollPDF(int on,int direction) {
		if (listView!=null) {
			int pos=listView.getFirstVisiblePosition();
			listView.setSelection(pos+direction);
		} else {

			int position = getPosition();
			position = position + (on * direction );
			setPosition(position);
		}
	}

	/**
	 * Opens the roadbook file in the viewer and creates rb from a .gps file named after it;
	 * returns without a user or when the name is not an existing file. The stored position is
	 * applied both on first render and on load complete.
	 */
	public void loadPDF() {
		String password="PDF_PASSWORD"+Util.getRALLY(this).toString();
		int ID=Util.getUserID(this);
		if (ID<1) return;
    	// Without a rider number the file is opened with no password.
    	if (DORSAL<0) password="";
		File file = new File(NombreRoadbook);
		if (!file.exists()) return;
		if (file.isDirectory()) return;
		// rb is set before the viewer loads, so the scroll listener and setAuto find it.
		rb=new RoadbookRB(MainActivity.this, Util.quitaExtension(NombreRoadbook)+".gps");

		pdfView.fromFile(file)
				.defaultPage(pageNumber)
				.enableSwipe(true)
				.enableDoubletap(true)
				.swipeHorizontal(false)
				.onPageChange(this)
				.onPageScroll(new OnPageScrollListener() {
					public void onPageScrolled(int page, float positionOffset) {
						//  IMPRIMIR POSICION
						txtPositionsetText();
					}
				})
				.enableAnnotationRendering(true)
				.onLoad(this)
				.pageFitPolicy(FitPolicy.WIDTH)
				.scrollHandle(null)
				.password(password)
				.scrollHandle(new DefaultScrollHandle(MainActivity.this))
				.onRender(new OnRenderListener() {
					// funcin que se lanza cuando termina de leer todos los datos del roadbook
					public void onInitiallyRendered(int nbPages) {
					// escribo la ltima posicin de lectura almacenada (previiamente cargada)
					setPosition(position);
					}
				})
				.load();
	}
	/**
	 * Keeps the page so a later loadPDF reopens there.
	 */
	@Override
	public void onPageChanged(int page, int pageCount) {
		    pageNumber = page;
    }
	
	/**
	 * The stored position and zoom are applied only once the document is loaded.
	 */
	@Override
	public void loadComplete(int nbPages) {
		setPosition(position);
		pdfView.zoomTo(zoom);
	}

	/**
	 * Positions run from 0 to 10000 for the whole document: 4500 sets offset 0.45.
	 */
	private void setPosition(int position) {
		pdfView.setPositionOffset((float) (position / 10000.0));
	}

	/**
	 * Inverse of setPosition, truncated: an offset of 0.45678 gives 4567.
	 */
	private Integer getPosition() {
		return (int) (pdfView.getPositionOffset() * 10000);
	}
	/**
	 * Runs on each page scroll in roadbook mode: refreshes the PKs ahead, shows the position and
	 * the next PK in km and, in auto mode, the jump threshold.
	 */
	private void txtPositionsetText() {
		if (!bPanelPDF) return;
		int posicion= getPosition();
		String txtPK2="";
			mipk=rb.damePKSiguientes(posicion);
			if (mipk!=null&&mipk.size()>0) {
				txtPK2=Util.doubleATexto(mipk.get(0).pk/1000.0,2);
			}
			// si tenemos el auto
			if (auto) {
				// si no se ha fijado ningn PK de intervalo
				if (saltarAuto==0) {
					// Without the interval option the threshold is 70 m past the PK.
					dSaltarSiguiente=-0.07;
				}
				else if (mipk != null && mipk.size() > 1) {
					// la mitad de la distancia hasta el siguiente PK, como mucho 0.4
					dSaltarSiguiente = -Math.abs((mipk.get(0).pk - mipk.get(1).pk) / 2000.0);
					// Half the gap to the following PK, capped at 400 m: PKs at 12000 and 12300
					// give -0.15 km, a gap of 1000 m gives -0.5 and is clamped to -0.4. With fewer
					// than two PKs ahead the previous value stays.
					if (dSaltarSiguiente < -0.4) dSaltarSiguiente = -0.4;
				}
			}

		txtPosition.setText(posicion+"");
		txtPosition2.setText(txtPK2);
	}
	/**
	 * Finds the views, wires their listeners and applies the stored sizes and landscape split;
	 * runs from cargarConfiguracion and after the settings screen, so the widgets it sets must
	 * exist before setDistancias or loadPDF use them.
	 */
	private void setAText() {
	  	TableLayout tl = (TableLayout) findViewById(R.id.circleFlecha);
		tl.setVisibility(View.GONE);

		ImageView imageViewCompass = (ImageView) findViewById(R.id.imageViewCompass);

		TextView textAzWPT = (TextView) findViewById(R.id.textAzWPT);
		TextView textInfoWPT = (TextView) findViewById(R.id.textInfoWPT);
		
		
		Maps = (FloatingActionButton) findViewById(R.id.floatingActionButton);

		Maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MAPA();
            }
        });	
		
		EditPKs = (FloatingActionButton) findViewById(R.id.floatingActionEditPKs);
		// The PK edit button shows only when editing is on.
		if (editarPKs==0) 
			EditPKs.hide();else EditPKs.show();

		EditPKs.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (editarPKs!=1) return;
				showDialogAddPK();
			}

		});

		SOS = (FloatingActionButton) findViewById(R.id.floatingActionButtonSOS);

		SOS.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press toggles SOS and sends at once, subject to the same checks as the
				// timed sends.
				bSOS =!bSOS;
				sendLocs(locUltimaConocida);
				String activar="desactivado S.O.S.";
				playSound(R.raw.light_switch_off);
				if (bSOS) {
					activar="activado S.O.S.";
					SOS.setImageResource(R.drawable.nosos);
				} else SOS.setImageResource(R.drawable.sos);
				// QUEUE_FLUSH drops any speech still queued so the new SOS state is heard at once.
				textToSpeech.speak(activar, TextToSpeech.QUEUE_FLUSH, null);
				return false;
			}
		});

		TextView textTrack=(TextView) findViewById(R.id.textTrack);
		txtPosition=(TextView) findViewById(R.id.Position);
		txtPosition2=(TextView) findViewById(R.id.Position2);
		txtDistT=(TextView) findViewById(R.id.DistT);
		txtDistT.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				AjustarDistancia();
			}

		});
		// Returning true consumes the long press, so the adjust dialog does not open as well.
		txtDistT.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				SetDistancia();
				return true;
			}
		});
		
		txtSpeed=(TextView) findViewById(R.id.Speed);
		txtBearing=(TextView) findViewById(R.id.Heading);
		txtUTC=(TextView) findViewById(R.id.UTC);
		txtMas=(TextView) findViewById(R.id.Mas);
		txtMas.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					// While editing, a tap moves the roadbook one step forward and opens the
					// add-PK keypad; otherwise it resets the partial when auto is off.
					if (editarPKs==1) {
						scrollPDF(scrollPDF,1);
						showDialogAddPK();
					} else {
						if (!auto) {

							distP = 0.0;
							txtMas.setText(Util.doubleATexto(distP, 2));
						}
					}
			}

		});
		buttonMas=(FloatingActionButton) findViewById(R.id.Mas1);
		buttonMas.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Each press is 10 m, as distances are in km.
				distT=distT+0.01;
				setDistancias();
			}
		});
		
		buttonMenos=(FloatingActionButton) findViewById(R.id.Menos1);
		buttonMenos.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				distT=distT-0.01;
				setDistancias();
			}
		});
		btnAuto = (ImageButton) findViewById(R.id.auto);
		btnAuto.setOnClickListener(new OnClickListener() {
			// setAuto takes the current state and flips it.
			public void onClick(View v) {setAuto(auto);}
		});
		ImageButton imagebuttonMenu = (ImageButton) findViewById(R.id.MENU);
		// The menu button opens the context menu built in onCreateContextMenu.
		registerForContextMenu(imagebuttonMenu);
				
		
		txtDistT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aTotal);
		txtMas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aTotal);
		
		txtBearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aBearing);
		textAzWPT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aBearing);
		textInfoWPT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aBearing);
		txtSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aBearing);
		
		txtUTC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aUTC);
		// Position texts get three quarters of the clock size: 24 gives 18.
		txtPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aUTC * 0.75f);
		txtPosition2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, aUTC * 0.75f);
		// Si estamos en landscape hacemos que se dibuje el panel pdf en funicin del valor marcado en ajustes...
		if (orientation== Configuration.ORIENTATION_LANDSCAPE)  {
			LinearLayout Paneles = (LinearLayout) findViewById(R.id.Paneles);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);        	   
			// With divisionPantalla 40 the other panels get weight 60 and the PDF panel 40.
			lp.weight = 100-divisionPantalla;
			Paneles.setLayoutParams(lp);
			LinearLayout pdfRB = (LinearLayout) findViewById(R.id.PanelPDF);
			lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);        	   
			lp.weight = divisionPantalla;
			pdfRB.setLayoutParams(lp);
		}
		
		pdfView = (PDFView) findViewById(R.id.pdfView);
		// Drawn now so the fields show stored values before any GPS fix.
		setDistancias();
	}
	/**
	 * Moves to the next target and resets the beep count. In roadbook mode it looks up PKs from
	 * the current position plus 2 and, in auto mode, also shows the km still to go; in list mode
	 * it selects the first waypoint at or beyond the total.
	 */
	private void irSiguientePK() {
		nBeeps=0;
		if (bPanelPDF) {
			// This writes the position field, which a later loadComplete also applies.
			position = getPosition() + 2;
			mipk = rb.damePKSiguientes(position);
			// No PK ahead leaves the view where it is and shows "...".
			if (mipk.size() > 0) {
				if (auto) {
					setPosition(mipk.get(0).tramo);
					double distm = mipk.get(0).pk / 1000.0 - distT;
					txtMas.setBackgroundResource(R.drawable.border);
					txtMas.setText(Util.doubleATexto(distm, 2));

				}
				else setPosition(mipk.get(0).tramo);
			} else txtPosition.setText("...");

		} else {
			// cargo el siguiente WPT
			if (auto) {
				if (listView==null) {
					txtMas.setText(Util.doubleATexto(distP, 2));
				}
				else {
					int position = listView.getFirstVisiblePosition();
					positionOpenrallyGPX = position;
					for (int i = positionOpenrallyGPX; i < wptList.size(); i++) {
						// From the first visible row on, the first waypoint not behind the total
						// wins: with total 5.2 and waypoints at 5.0 and 5.3, row 5.3 is selected
						// and 0.10 shown.
						if (wptList.get(i).openrally_distance >= distT) {
							listView.setSelection(i);
							double distm = wptList.get(i).openrally_distance - distT;
							txtMas.setBackgroundResource(R.drawable.border);
							txtMas.setText(Util.doubleATexto(distm, 2));
							break;
						}
					}
				}
			} else {
				txtMas.setText(Util.doubleATexto(distP, 2));
			}
		}
	}
	/**
	 * true switches auto off and shows the partial; false switches it on, only once a roadbook is
	 * loaded, and jumps at once to the next target.
	 */
	private void setAuto(boolean auto2) {

		if (auto2) {
			btnAuto.setImageResource(android.R.drawable.ic_media_play);
			auto = false;
			txtMas.setText(Util.doubleATexto(distP, 2));
			txtPositionsetText();
		}
		else {
			if (rb==null) return;
			btnAuto.setImageResource(android.R.drawable.ic_media_pause);
			auto=true;
			irSiguientePK();

		}
	}
	/**
	 * When hundreds are hidden only the last five characters stay: a text such as "1234.56"
	 * becomes "34.56"; shorter texts are returned unchanged.
	 */
	public String recortaString (String entrada)
	{
		if (verCentenas==1) return entrada;
		int len=entrada.length();
		int ini=len-5;
		if (ini<0) return entrada;
		return entrada.substring(ini);
	}

	/**
	 * Redraws total, speed and heading and, in auto mode, compares the total with the next target
	 * to colour, beep and jump; nothing is drawn while the map is open.
	 */
	private void setDistancias() {
		// si estamos en el mapa no hacemos nada
		if (bMapa) return;
		String numero=Util.doubleATexto(distT,2);
		txtDistT.setText(recortaString(numero));
		// Speed and heading are zero-padded to three digits: 7 shows as 007.
		txtSpeed.setText(String.format("%03d",velocidad));
		txtBearing.setText(String.format("%03d",rumbo)+"º");
		// controlamos si estamos en ROADBOOK o en TRACK
		if (bPanelPDF) {
			PK first = null;
			if (auto && (mipk != null && mipk.size() > 0)) {
				first = mipk.get(0);
			}
			// avisamos si superamos la velcidad marcada
			if (auto && first != null && first.vmax > 0 && velocidad > first.vmax) {
				// Speed turns red only when the next PK has a positive limit and the speed exceeds
				// it.
				txtSpeed.setBackgroundColor(Color.RED);
			} else txtSpeed.setBackgroundColor(Color.TRANSPARENT);
			// si tenemos activado el editar PKs no hacemos nada mas
			if (auto && first != null && editarPKs == 0) {
				// controlamos si tenemos que cambiar la posicin - lo hago siempre aqu
				double diferencia = first.pk / 1000.0 - distT;

				// si la velocidad es mayor que 0 calculo el tiempo
				double ackTiempo = (velocidad > 0) ? 3600 * diferencia / velocidad : 999.0;

				// si la diferencia supero el tiempo lo establezco en 999
				if (ackTiempo > 999.0) ackTiempo = 999.0;

				// si la diferencia es negativa me la cargo y aviso
				if (diferencia < 0) {
					// Once the PK is passed, the overshoot is shown as a positive number on red.
					txtMas.setBackgroundColor(Color.RED);
					txtMas.setText(Util.doubleATexto(-diferencia, 2));
				} else {
					txtMas.setBackgroundResource(R.drawable.border);
					txtMas.setText(Util.doubleATexto(diferencia, 2));
				}
				
				// Passing the PK by more than the threshold jumps to the next: with -0.07 that
				// happens 70 m past it.
				if (diferencia<dSaltarSiguiente) {
					playSound(R.raw.light_switch_off);
					irSiguientePK();
				}

				// compruebo si debo mostrar avisos por tiempo restante
				if (avisosPorTiempo!=0) {
					// si el tiempo quedante est entre 5 y 11 segundos hago beep
					if (ackTiempo < 11.0 && (ackTiempo>5.0)) {
						// Seconds left are 3600 times km over km/h, 999 when stopped or beyond:
						// 0.1 km at 60 km/h gives 6 s, inside the 5 to 11 s window, so it beeps,
						// at most 5 times per target.
						if (nBeeps < 5) {
							nBeeps++;
							playSound(R.raw.beep);
						}
					}
				} else
				// si la diferencia es positiva y est entre 100 y 50 metros hago beep
				if ((diferencia<0.1)&&diferencia> 0.05) {
					// Without time cues, beeps come while 50 to 100 m remain.
					if (nBeeps<5) {
						nBeeps++;
						playSound(R.raw.beep);
					}
				}
			} else {
				// Outside auto mode, or with no PK ahead, the partial is shown instead.
				txtMas.setText(Util.doubleATexto(distP,2));
			}

		} else {
			if (auto) {
				// controlamos si tenemos que cambiar la posicin - lo hago siempre aqu
				int position =  listView.getFirstVisiblePosition();
				double diferencia = wptList.get(position).openrally_distance - distT;

				// In list mode the same threshold moves the list to the next waypoint at or beyond
				// the total.
				if (diferencia<dSaltarSiguiente) {
					irSiguientePK();
				}


				// si la diferencia es positiva y est entre 100 y 50 metros hago beep
				if ((diferencia<0.1)&&diferencia> 0.05) {
					if (nBeeps<5) {
						nBeeps++;
						playSound(R.raw.beep);
					}
				}

				// si la diferencia es negativa me la cargo y aviso
				if (diferencia<0) {
					txtMas.setBackgroundColor(Color.RED);
					txtMas.setText(Util.doubleATexto(-diferencia, 2));
				} else {
					txtMas.setBackgroundResource(R.drawable.border);
					txtMas.setText(Util.doubleATexto(diferencia, 2));
				}
			}
			else {
				txtMas.setText(Util.doubleATexto(yo.distP,2));
			}
			// Without a navigation search the list mode ends here.
			if (buscaWPnavegacion==null) return;
			if (buscaWPnavegacion.buscarWP(locUltimaConocida)) {
				adapter.notifyDataSetChanged();
				if (!auto) return;
				// The total is set to the waypoint distance found (adding the difference equals
				// assigning it), and the partial becomes the distance left to the next waypoint.
				double diferencia=buscaWPnavegacion.dWP-distT;
				distT=distT+diferencia;
				txtDistT.setText(Util.doubleATexto(distT,2));

				distP=buscaWPnavegacion.openrally_distance-distT;
				txtMas.setText(Util.doubleATexto(distP,2));


			}
		}
	}
	
	/**
	 * A new engine is made on each resume, as onPause shuts the old one down; the language is set
	 * only once it reports a successful start.
	 */
	private void InitSpeech() {
		textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if(status != TextToSpeech.ERROR){
					textToSpeech.setLanguage(Locale.getDefault());
				}		
			}
		});
	}
	// Reproducir un sonido
	public void playSound(int idSonido) {
		
		// A separate player per sound, freed when it finishes, so sounds can overlap.
		MediaPlayer mp = MediaPlayer.create(this,idSonido );
	    mp.setOnCompletionListener(new OnCompletionListener() {
	        public void onCompletion(MediaPlayer mp) {
	        	mp.release();
	        }
	    });
	    mp.start();
	}

	
	
	/**
	 * Reads every setting as a string and parses it, with defaults for a first run. setAText must
	 * run here before onStart calls loadPDF, since it assigns the viewer.
	 */
	private void cargarConfiguracion() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		NombreRoadbook = settings.getString("NombreRoadbook", Util.creaDirectorios(yo, "PDF")+"/Lexico pdfroadbook.pdf");
		zoom = Float.parseFloat(settings.getString("Zoom", "1.0"));
		// Applied only when the PDF has loaded or rendered, not here.
		position = Integer.parseInt(settings.getString("Position", "0"));
		flecha = Integer.parseInt(settings.getString("Flecha", Integer.toString(R.drawable.flecha0)));
		distT = Double.parseDouble(settings.getString("DistT", "0.0"));
		aTotal = Integer.parseInt(settings.getString("aTotal", Integer.toString(36)));
		aUTC = Integer.parseInt(settings.getString("aUTC", Integer.toString(24)));
		aBearing=Integer.parseInt(settings.getString("aBearing", Integer.toString(24)));
		scrollPDF=Integer.parseInt(settings.getString("scrollPDF", Integer.toString(23)));
		avisosPorTiempo=Integer.parseInt(settings.getString("avisosPorTiempo", Integer.toString(0)));
		divisionPantalla=Integer.parseInt(settings.getString("divisionPantalla", Integer.toString(40)));
		verMasMenos=Integer.parseInt(settings.getString("verMasMenos", Integer.toString(0)));
		saltarAuto=Integer.parseInt(settings.getString("saltarAuto", Integer.toString(0)));
		verCentenas=Integer.parseInt(settings.getString("verCentenas", Integer.toString(1)));

		ultimaConexionServer=Integer.parseInt(settings.getString("UltimaConexion", "0"));
		setAText();
		 
		fileNameTrackOpenrally=settings.getString("FileNameTrackOpenrally","");
		positionOpenrallyGPX=Integer.parseInt(settings.getString("PositionOpenrallyGPX", "0"));
		setTrackWpts(fileNameTrackOpenrally);
		
	}
	private String cargaConfiguracion(String entrada, String base) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getString(entrada, base);
	}
	
	/**
	 * Writes the state back as strings for cargarConfiguracion to read.
	 */
	private void guardarConfiguracion() {
		guardaConfiguracion("DistT", Util.doubleATexto(distT, 2));
		// The viewer reads are wrapped so a failure there does not stop the other keys being
		// saved.
		try {
			guardaConfiguracion("Position", Integer.toString(getPosition()));
			guardaConfiguracion("Zoom", Util.doubleATexto(pdfView.getZoom(),7));
		} catch (Exception e) {};
		guardaConfiguracion("DistP", Util.doubleATexto(distP,2));
		guardaConfiguracion("Flecha", Integer.toString(flecha));
		guardaConfiguracion("aTotal", Integer.toString(aTotal));
		guardaConfiguracion("aUTC", Integer.toString(aUTC));
		guardaConfiguracion("aBearing", Integer.toString(aBearing));
		guardaConfiguracion("scrollPDF", Integer.toString(scrollPDF));
		guardaConfiguracion("avisosPorTiempo", Integer.toString(avisosPorTiempo));
		guardaConfiguracion("saltarAuto", Integer.toString(saltarAuto));
		guardaConfiguracion("verCentenas", Integer.toString(verCentenas));
		guardaConfiguracion("divisionPantalla", Integer.toString(divisionPantalla));
		guardaConfiguracion("verMasMenos", Integer.toString(verMasMenos));
		guardaConfiguracion("FileNameTrackOpenrally", fileNameTrackOpenrally);
		if (listView!=null) 
			guardaConfiguracion("PositionOpenrallyGPX", Integer.toString(listView.getFirstVisiblePosition()));
	}
	public void guardaConfiguracion(String key, String valor) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, valor);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press asks to exit; repeats of a held key fall through.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			ConfirmacionSalir();
			return true;
		}
		String orden;
		// Keys reporting code 0 are looked up by scan code instead.
		if (keyCode == 0) keyCode = event.getScanCode();
		// The key map turns a code into a command word; codes it does not map go to the default
		// handling.
		orden=parse.dameOrden(keyCode);
		if(orden.equals("mapa")) { MAPA();return true; }
		if(orden.equals("scrollup")) { scrollPDF(scrollPDF,1);return true; }
		if(orden.equals("auto")) { setAuto(auto);return true; }
		if(orden.equals("scrolldown")) { scrollPDF(scrollPDF,-1);return true; }
		if(orden.equals("totalfordward")) { distT=distT+0.01;setDistancias(); return true; }
		if(orden.equals("totalbackward")) { distT=distT-0.01;setDistancias();return true; }
		if(orden.equals("setdist")) { SetDistancia();return true; }



	    return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// AlertRB stopped the GPS, so it is restarted whatever that screen returned.
		if (requestCode==REQUEST_CREAR_ROADBOK){
			// hemos vuelto de CREAR ROADBOOK y toca hacer un GPS
			GPS();
			return ;
		}
		if (resultCode!=Activity.RESULT_OK) return;
		switch (requestCode)
		{
			case REQUEST_PATH_TRACK:
				fileNameTrackOpenrally=data.getStringExtra("GetFileName");

				// Only the part before the first ";" of the chosen name is used.
				String parts[]=fileNameTrackOpenrally.split(";");
					fileNameTrackOpenrally=parts[0];
				// hemos pedido un path de Tracks
				setTrackWpts(fileNameTrackOpenrally);
				break;
			case REQUEST_DESCARGAR_TRACK:
				fileNameTrackOpenrally=data.getStringExtra("nombre");
				setTrackWpts(fileNameTrackOpenrally);
				break;
			case REQUEST_COLOR_VELOCIDAD: 
				// Returned settings fall back to these defaults when missing, then are saved and
				// the views rebuilt with them.
				flecha=data.getIntExtra("Flecha", R.drawable.flecha0);
				aTotal=data.getIntExtra("aTotal", 50);
				aUTC=data.getIntExtra("aUTC", 40);
				aBearing=data.getIntExtra("aBearing", 40);
				scrollPDF=data.getIntExtra("aScroll", 30);
				editarPKs=data.getIntExtra("editarPKs",0);
				avisosPorTiempo=data.getIntExtra("avisosPorTiempo", 0);
				saltarAuto=data.getIntExtra("saltarAuto", 0);
				verCentenas=data.getIntExtra("verCentenas", 1);
				divisionPantalla=data.getIntExtra("divisionPantalla", 40);
				verMasMenos=data.getIntExtra("verMasMenos", 0);

				guardarConfiguracion();
				setAText();
			break;
			// A newly chosen roadbook starts at position 0 and is stored before loading.
			case REQUEST_CODE_BUSCAR_PDF:
				NombreRoadbook=data.getStringExtra("GetFileName");
					String parts2[]=NombreRoadbook.split(";");
				NombreRoadbook=parts2[0];
				guardaConfiguracion("Position", "0");
				guardaConfiguracion("NombreRoadbook", NombreRoadbook);
				position=0;
				loadPDF();
				break;
			case REQUEST_DESCARGAR_ROADBOK:
				NombreRoadbook=data.getStringExtra("nombre");
				guardaConfiguracion("Position", "0");
				guardaConfiguracion("NombreRoadbook", NombreRoadbook);
				position=0;
				loadPDF();
				break;
			case REQUEST_LOGIN:
				// After login the rider data is fetched and the roadbook reloaded from the start.
				getDORSAL();
				guardaConfiguracion("Position", "0");
				position=0;
				loadPDF();
				break;
			case REQUEST_MAPA : {
				// Back from the map, drawing resumes.
				bMapa=false;
				setDistancias();
				break;
			}
				
		}
	}
	/**
	 * The map opens only for riders with a number; bMapa pauses drawing and the clock until it
	 * returns.
	 */
	private void MAPA() {
		if (DORSAL>0) {
			startActivityForResult(new Intent(MainActivity.this,GoogleMaps.class), REQUEST_MAPA);    	      
			bMapa=true;
		}

	}
    @Override
	protected void onStart() {
		super.onStart();
		
		// The screen stays on while visible; onStop clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		cargarConfiguracion();
		loadPDF();
	}
	@Override
	protected void onStop() {
		super.onStop();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		guardarConfiguracion();
	}
	
	@Override
	public void onDestroy() {
	    // Saves, removes the GPS listener and stops the timer.
	    super.onDestroy();		
		guardarConfiguracion();
		stopGPS();
		// The one-second timer holds this screen: it stops with it, however the screen was closed.
		if (T1S!=null) {T1S.cancel(); T1S=null;}
    }
	@Override
    protected void onPause() {
		super.onPause();
		
		// The engine is shut down on each pause and rebuilt by InitSpeech on resume.
		if(textToSpeech != null){
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
	}
	@Override
    protected void onResume() {
		super.onResume();
		InitSpeech();
		// Plus and minus buttons show only when the option is 1.
		if (verMasMenos==1)
		{
			buttonMas.setVisibility(View.VISIBLE);
			buttonMenos.setVisibility(View.VISIBLE);
		} else
		{
			buttonMas.setVisibility(View.GONE);
			buttonMenos.setVisibility(View.GONE);
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Kept so the option helpers can show or disable items after the menu is built.
		this.menu=menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		activaOpcionesMenu();
		
	}

	/**
	 * Each item opens its screen or dialog; the event is always reported as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Acciones correspondientes a las diferentes opciones de men.
	    switch (item.getItemId()) {
	        case R.id.buscarPDF: BuscarRoadbookActivity(0); break;
	        case R.id.impotarPDF: BuscarRoadbookActivity(1); break;
	        case R.id.colorVelocidad: Ajustes(); break;
	        case R.id.salir: ConfirmacionSalir(); break;
	        case R.id.alertRB: AlertRB(); break;
	        case R.id.QRvision: QRvision(); break;
	        case R.id.acercaDe: acercaDe(); break;
	        case R.id.calibrarBluetooth: bluetooth(); break;
	        case R.id.calibrarRoadbook: showDialogCalibrarPosicionRoadbook(); break;
	        case R.id.descargarPDF: DescargarRoadbookActivit(); break;
	        case R.id.help: Help(); break;
	        case R.id.tools: TOOLS(); break;
	        case R.id.subirTrack: SubirTrackActivity(); break;
	    }
	    return true;
	}
	public void Help() {
		Intent i=null;
		i = new Intent(this, Help.class);
		startActivity(i);
	}
	private void TOOLS() {
		Intent i = new Intent(this, PdfTools.class);
		Bundle b = new Bundle();
		// The tools screen gets the current roadbook path.
		b.putString("PDF", NombreRoadbook);
		i.putExtras(b);
		startActivity(i);
	}
	private void DescargarRoadbookActivit() {
		Intent i=null;
		i = new Intent(this, Descargar.class);
		Bundle b = new Bundle();
		// Type 0 in the download screen; its result returns through REQUEST_DESCARGAR_ROADBOK with
		// the file name.
		b.putInt("Tipo",0);
		i.putExtras(b);
		startActivityForResult(i, REQUEST_DESCARGAR_ROADBOK);
	}


	/**
	 * 0 opens the file chooser and any other value the importer; both list .pdf files in /PDF and
	 * return the choice through REQUEST_CODE_BUSCAR_PDF.
	 */
	private void BuscarRoadbookActivity(int cual) {
		Intent i=null;
		if (cual==0) i = new Intent(this, FileChooser.class);
		else i = new Intent(this, ImportarFicheros.class);
		Bundle b = new Bundle();
        b.putString("SDDIR", "/PDF");         
        b.putString(".EXT", ".pdf");
        b.putInt("OPCIONES", 1);
        i.putExtras(b);
		startActivityForResult(i, REQUEST_CODE_BUSCAR_PDF);
	}
	public void acercaDe() {
		Intent i=null;
		i = new Intent(this, AcercaDe.class);
		startActivity(i);
	}
	public void bluetooth() {
		Intent i=null;
		i = new Intent(this, Bluetooth.class);
		startActivity(i);
	}
	public void Login() {
		Intent i=null;
		i = new Intent(this, Login.class);
		Bundle b = new Bundle();
		// The login screen is opened with Pin 0.
		b.putInt("Pin", 0);
		i.putExtras(b);
		startActivityForResult(i, REQUEST_LOGIN);
	}
	public void SubirTrackActivity() {
		// cerramos el gesto de la BBDD - si lo hay
		if (track!=null) track.closeDB();
		Intent i=null;
		i = new Intent(this, SubirTrack.class);
		startActivity(i);
		// y vuelvo a abrir el gesto del TRACK - si lo hay
		if (track!=null) track.openDB();

	}
	public void QRvision() {
		Intent i=null;
		i = new Intent(this, QRvision.class);
		startActivity(i);
	}
	public void AlertRB() {
		// GPS stops while the alert screen runs; onActivityResult restarts it on return.
		stopGPS();
		Intent i=null;
		i = new Intent(this, AlertRB.class);
		startActivityForResult(i,REQUEST_CREAR_ROADBOK);
	}
	// panel de ajustes 
	public void Ajustes() {
		Intent i=null;
		i = new Intent(this, Ajustes.class);
		Bundle b = new Bundle();
        b.putInt("Flecha", flecha);
        b.putInt("aTotal", aTotal);
        b.putInt("aUTC", aUTC);
        b.putInt("aBearing", aBearing);
        b.putInt("aScroll", scrollPDF);
        b.putInt("avisosPorTiempo", avisosPorTiempo);
        b.putInt("saltarAuto", saltarAuto);
        b.putInt("verCentenas", verCentenas);
        b.putInt("divisionPantalla", divisionPantalla);
        b.putInt("verMasMenos", verMasMenos);
		i.putExtras(b);
		startActivityForResult(i, REQUEST_COLOR_VELOCIDAD);
	}
	// ventanista que nos permite salir o no....
	private void ConfirmacionSalir() {
		// Exit confirmation; accepting calls Salir, cancelling keeps the screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Salir));
		builder.setMessage(getResources().getString(R.string._Salir));
		builder.setPositiveButton(getResources().getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Salir();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	// Confirmamos la salida y finalizamos
	private void Salir() {
		// Stops GPS and the timer before closing the screen.
		stopGPS();
		T1S.cancel();
		T1S=null;
	    finish();
	}
	
	/* FUNCIONES PARA SEGUIMIENTO DE "TRACKS" */
	private void NewTrack() {
		// Closes the current track and restarts GPS; the next accepted fix creates a new track, as
		// isCoorInicio is set again.
		stopGPS();
		isCoorInicio =true;
		locUltimaConocida=null;
		if (track!=null) track.closeDB();		
		track=null;
		GPS();
	}
	// funcin que se lanza cuando el gps a dado una nueva posicin y habra que redibujar los datos en funcin de la nueva posicin
	private void updateUI(Location location) {
		if (location==null) return;
		if (editarPKs==1) return;
		// si el accuracy es mayor que 30 no me sirve de nada la localizacin y la rechazo
		if (location.getAccuracy()>30f) return;
		if (userID<1) return;
		// cuando la coordenadas sean inicio construyo el track si no lo he construdo
		if (isCoorInicio ) {
				isCoorInicio =false;
				locUltimaConocida=location;
				sendLocs(locUltimaConocida);
				if (track==null) {track=new Track(MainActivity.this);}
				track.addLocationToTrack(location);
				// The first fix only sets the start point, so no distance is added for it.
				return;
		} else
		{
			// si la localizacion ltima es nula anoto esta que supongo es buena
			if (locUltimaConocida==null) {locUltimaConocida=location;return;}
			// comparo la distancia que hay con la localizacin anterior
			float metros=locUltimaConocida.distanceTo(location);
			// si la distancia es menor de 2 metros la despreicio		
			if (metros<2) {
				return;
			}
			// Speed and heading update only on moves of at least 2 m.
			locUltimaConocida=location;
			
			if (track!=null)	{track.addLocationToTrack(locUltimaConocida);}
			// Speed arrives in m/s and is kept in whole km/h: 10 m/s gives 36.
			if (location.hasSpeed()) velocidad=(int)(location.getSpeed()*3.6);
			if (location.hasBearing()) rumbo=(int)location.getBearing();
				
			// Metres become km for both distances: a 25 m move adds 0.025.
			distP=(metros/1000.0)+distP;
			distT=(metros/1000.0)+distT;

		}
		setDistancias();
	}
	
	/**
	 * Registers a GPS listener that hands fixes to updateUI; the minute counters restart, so the
	 * first send comes after nMinEnvio minutes. When the app is not exempt from battery
	 * optimisation the system request screen opens first.
	 */
	private void GPS() {
		contadorMinutos=0L;contadorSegundos=0L; minEnvio=0L;
		// El Intent para acceder a la lista de "Ajustes"
		Intent intent = new Intent();
		String packageName = getPackageName();
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Miramos si somos "ingoredores"
		if (!pm.isIgnoringBatteryOptimizations(packageName)) {
			//  si no lo somos, se lo intentamos decir a la busqueda
			intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
	        intent.setData(Uri.parse("package:" + packageName));
	        startActivity(intent);
		}
		// Obtenemos una referencias al servicio del GPS
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		

		// Definimos el listener ESCUCHADOR que contesta cuando toque
		locListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				updateUI(location);
			}
			@Override
			public void onProviderDisabled(String provider) {
				gpsOFF();
			}
			@Override
			public void onProviderEnabled(String provider) {
				gpsON();
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				gpsStatus(provider, status, extras);
			}
		};
		// Comprobamos los permisos
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without location permission no listener is registered.
			return;
		}

		// Solicitamos actualizaciones peridicas
		try {
			
			locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,MIN_TIME, MIN_DISTANCE,locListener);
			
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "ERROR al activar GPS",  Toast.LENGTH_LONG).show();
			
		} 
	}
	/**
	 * Removes the listener and forgets the last fix, so the next fix after a restart adds no
	 * distance.
	 */
	private void stopGPS() {
		if (locListener!=null) {
			locManager.removeUpdates(locListener);
			locListener=null;
			locUltimaConocida=null;
		}
	}
	
	private void gpsON() {
		Toast.makeText(MainActivity.this, "GPS ON",  Toast.LENGTH_LONG).show();
		
	}

	private void gpsOFF() {

		Toast.makeText(MainActivity.this, "GPS OFF",  Toast.LENGTH_LONG).show();
	}

	private void gpsStatus(String provider, int status, Bundle extras) {

	}

		/**
		 * Asks for the accounts and fine location permissions still missing; returns true only
		 * when both are already granted.
		 */
		private boolean checkAndRequestPermissions() {
		int permissionAcounts = ContextCompat.checkSelfPermission(this,
				Manifest.permission.GET_ACCOUNTS);
		int permissionLocation = ContextCompat.checkSelfPermission(MainActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		List<String> listPermissionsNeeded = new ArrayList<>();
		if (permissionAcounts != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
		}
		if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
			listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
			return false;
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_ID_MULTIPLE_PERMISSIONS: {

				// Both entries start as granted and are overwritten by the results, so a
				// permission absent from the request counts as granted.
				Map<String, Integer> perms = new HashMap<>();
				perms.put(Manifest.permission.GET_ACCOUNTS, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				// Esperamos por todos los permisos, para esperar al mapa... para gestionar el mapa, mediante checkAndRequestPermissions
				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++)
						perms.put(permissions[i], grantResults[i]);

					if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) ==PackageManager.PERMISSION_GRANTED
							&&perms.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
						// With both granted the screen is restarted with the same intent, so
						// onCreate runs again past the permission check.
						finish();
						startActivity(getIntent());
					} else {
						// If the system may still show its request, the dialog explains and OK
						// asks again, Cancel closes; otherwise the user is sent to settings and
						// the screen closes.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
								||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
							showDialogOK("Location Services Permission required for this app", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											checkAndRequestPermissions();
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											finish();
											break;
									}
								}
							});
						} else {
							//  the "Never ask again" flows on the request dialog
							Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
							finish();
						}
					}
				}
			}

		}
	}
	/**
	 * The same listener serves both buttons and tells them apart by which.
	 */
	private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.Aceptar), okListener)
				.setNegativeButton(getResources().getString(R.string.Cancelar), okListener)
				.create()
				.show();
	}

	private void setTrackWpts(String fileName) {

	}
}
