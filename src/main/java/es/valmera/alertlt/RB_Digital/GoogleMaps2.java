/*
 * Shows a roadbook on a Google map in landscape and lets the user measure and edit on it. Tracks,
 * waypoints and PKs come from RoadbookRB, and extra .gps or GPX tracks come from files. onCreate
 * reads the intent and opens the roadbook. onMapReady runs CargaMapa, which restores the saved
 * camera, map type, tracks and selection from the shared preferences, draws the markers and
 * registers the listeners. The map callbacks then dispatch on each marker's integer tag. They
 * cover free A/B distance, distance along a selected polyline, vertex editing written back to a
 * track database, PK placement with a map snapshot, and GPS recording into the track and a shared
 * odometer. Settings are saved on destroy and before every reload.
 */
package es.valmera.alertlt.RB_Digital;

import static es.valmera.alertlt.Util.doubleATexto;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraIdleListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveCanceledListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnPolylineClickListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.GPX;
import es.valmera.alertlt.ImportarFicheros;
import es.valmera.alertlt.MainActivity;
import es.valmera.alertlt.PK;
import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;
import es.valmera.alertlt.WPT;
import es.valmera.alertlt.gpsDB;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Marker tags carry each marker's role: -2 and -3 are the free A and B, -101 and -102 are the A
 * and B snapped to a selected polyline, tags from 0 below 100000000 are PK markers tagged with
 * their pk, and 100000000 upward are vertex markers in edit mode.
 */
public class GoogleMaps2 extends FragmentActivity implements OnMapReadyCallback, OnCameraMoveStartedListener, OnCameraMoveListener, OnCameraMoveCanceledListener, OnInfoWindowClickListener, OnMarkerDragListener, OnMarkerClickListener, OnPolylineClickListener, OnCameraIdleListener {

	private static final int REQUEST_PATH = 1;
	private static final int REQUEST_MAPA = 2;
	private static final int REQUEST_AJUSTES = 101;
	/**
	 * Request code for PaintActivity.
	 */
	final int PETICION_PAINT = 22;

	private GoogleMap mMap;
	private boolean onGPS = false;
	private Location ultimaConocida = null;
	private LocationManager locManager;
	private LocationListener locListener;
	/**
	 * 0 keeps the map north up and only recentres on each fix; 1 also rotates the camera to the
	 * GPS bearing (see animarMapa).
	 */
	private Integer tipoMoveMap = 0;
	/**
	 * Points list of the roadbook's own track; animarMapa appends each accepted fix to it and sets
	 * it back on myPolyline.
	 */
	private List<LatLng> myPoints;
	/**
	 * Semicolon-separated paths of the extra tracks loaded through the track chooser; it is
	 * persisted as FileNameTracksRB and redrawn by setTrackWpts.
	 */
	private String fileNameTracks = "";
	/**
	 * True only while the camera moves because of a user gesture; chicle draws the line from the
	 * last fix to the centre only then.
	 */
	private boolean isUserMove = false;
	private Polyline myPolyline = null;
	private PolylineOptions currPolylineOptions;
	/**
	 * Blue line from the last GPS fix to the map centre; it is removed and redrawn on every camera
	 * callback.
	 */
	private Polyline currLine = null;
	private RoadbookRB rb;
	private String NombreRoadbook = "";
	private List<WPT> wptList = new ArrayList<WPT>();
	/**
	 * PK the screen is centred on at start and returned to the caller on exit; marker taps, the PK
	 * dialog and the snapshot replace it.
	 */
	private PK miPK;
	private List<Marker> markerList = new ArrayList<Marker>();
	/**
	 * Locations of the free A and B markers, kept in step with their drags so setDistAB can use
	 * Location.distanceTo and bearingTo.
	 */
	private Location pA;
	private Location pB;
	/**
	 * Red circle at the map centre whose radius matches d_in_pixles screen pixels at the current
	 * zoom.
	 */
	private Circle circle = null;
	private ImageButton GPS;
	/**
	 * Ground metres per pixel at zoom 0, computed once in CargaMapa for the camera latitude at
	 * that moment; setInfo divides it by 2^zoom.
	 */
	private double meters_int_pixelNumerador;
	private int PIXELxTILE = 256;

	private int d_in_pixles = 10;
	private TextView txtInfo;
	private TextView txtDistAB;
	private TextView txtDistT;

	private TileOverlay tileOverlay = null;
	private File mapas;
	private String fileNameMapaOffline = "";

	private static final int PATTERN_DASH_LENGTH_PX = 30;
	private static final int PATTERN_GAP_LENGTH_PX = 40;

	private static final PatternItem DOT = new Dot();
	private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
	private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
	private static final List<PatternItem> PATTERN_POLYLINE_DOTTED = Arrays.asList(DASH, DOT, GAP);

	/**
	 * Last radius given to the circle, so setInfo only calls setRadius when the whole-metre value
	 * changes.
	 */
	private int _radius = 0;
	/**
	 * Tag of the vertex marker last tapped, or -1; cut, insert and delete decode the vertex index
	 * from it.
	 */
	private int _tagVertice = -1;

	/**
	 * A and B markers snapped to vertices of the selected polyline (tags -101 and -102); null when
	 * no line is selected.
	 */
	Marker markerA, markerB;
	ImageButton cut, insertPoint, deletePoint;
	/**
	 * The selected polyline. Its colour holds the state: blue means selected with A/B markers,
	 * green means in vertex edit mode, and red means idle.
	 */
	Polyline currentPolyline;
	/**
	 * Points of the last tapped polyline; the nearest-vertex search, the A-B distance and
	 * CentrarMapa index into this list.
	 */
	private List<LatLng> polylinePoints;
	private Integer POLYLINE_STROKE_WIDTH_PX = 12;
	/**
	 * One draggable marker per vertex of currentPolyline while in edit mode.
	 */
	private ArrayList<Marker> mMarkerArray = new ArrayList<Marker>();
	/**
	 * Set by any vertex change; Salir and GuardarCambiosEdicion ask to write the points back only
	 * when it is true.
	 */
	private boolean bEditedPolyline = false;
	/**
	 * Vertex indices of markerA and markerB in polylinePoints; they are persisted and restored
	 * with CurrentPolyLineTag.
	 */
	Integer indicePolyLinePointsA = 0;
	Integer indicePolyLinePointsB = 0;
	String currentPolyLineTag = "";
	/**
	 * Both zero, so the GPS provider is asked for every fix with no time or distance filter.
	 */
	private int MINIMA_DIST_ACTUALIZACIONES = 0;
	private int MINIMO_TIEMPO_ACTUALIZACIONES = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_maps2);

		// Fixed landscape means the activity is not recreated by rotation, so the map, edit state
		// and listeners survive turning the device.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// Everything that needs the map waits for onMapReady, which is called back on this
		// activity.
		mapFragment.getMapAsync(this);
		ImageButton Menu3 = (ImageButton) findViewById(R.id.Menu3);
		// The Menu3 button opens the mapa2 context menu handled in onContextItemSelected.
		registerForContextMenu(Menu3);

		// The three edit buttons start hidden; onMarkerClick shows them when a vertex marker is
		// tapped and hides txtInfo in their place.
		cut = (ImageButton) findViewById(R.id.Cut);
		cut.setVisibility(View.GONE);
		cut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// _tagVertice is -1 unless an edit vertex was the last marker tapped.
				if (_tagVertice < 0)
					return;
				showDialogCortar().show();
			}
		});

		insertPoint = (ImageButton) findViewById(R.id.InserPoint);
		insertPoint.setVisibility(View.GONE);
		insertPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_tagVertice < 0)
					return;

				bEditedPolyline = true;
				List<LatLng> points = currentPolyline.getPoints();
				// Vertex tags are (index + 10000) * 10000, so a tag of 100030000 gives 10003 -
				// 10000 = 3.
				int pos = (_tagVertice / 10000) - 10000;
				// The new point is the midpoint of vertices pos-1 and pos, inserted at pos; for
				// pos 3 it lands between the old 2 and 3. The first vertex has no previous point,
				// so it is treated as 1 and the point goes between 0 and 1.
				if (pos == 0)
					pos = 1;
				LatLng point1 = points.get(pos);
				LatLng point2 = points.get(pos - 1);
				LatLng newPoint = new LatLng(0.5 * (point1.latitude + point2.latitude), 0.5 * (point1.longitude + point2.longitude));
				points.add(pos, newPoint);
				currentPolyline.setPoints(points);
				// Indices after the change have shifted, so all vertex markers are rebuilt to keep
				// their tags equal to their positions.
				CrearMarkersEdicion();
				txtInfo.setVisibility(View.VISIBLE);
				cut.setVisibility(View.GONE);
				deletePoint.setVisibility(View.GONE);
				insertPoint.setVisibility(View.GONE);
				playSound(R.raw.light_switch_off);

			}
		});
		deletePoint = (ImageButton) findViewById(R.id.DeletePoint);
		deletePoint.setVisibility(View.GONE);
		deletePoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_tagVertice < 0)
					return;
				bEditedPolyline = true;
				List<LatLng> points = currentPolyline.getPoints();
				int pos = (_tagVertice / 10000) - 10000;
				points.remove(pos);
				currentPolyline.setPoints(points);
				CrearMarkersEdicion();
				txtInfo.setVisibility(View.VISIBLE);
				cut.setVisibility(View.GONE);
				deletePoint.setVisibility(View.GONE);
				insertPoint.setVisibility(View.GONE);
				playSound(R.raw.light_switch_off);

			}
		});

		GPS = (ImageButton) findViewById(R.id.GPS);
		GPS.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// A long press toggles recording; a short press does nothing.
				if (onGPS)
					apagarGPS();
				else
					GPS();
				return true;
			}
		});
		txtInfo = (TextView) findViewById(R.id.Info);
		txtDistAB = (TextView) findViewById(R.id.DistAB);
		txtDistT = (TextView) findViewById(R.id.DistT1);
		txtDistT.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AjustarDistancias();
				playSound(R.raw.light_switch_off);
				return true;
			}
		});

		try {
			Bundle extras = getIntent().getExtras();
			// The extras carry the PK to centre on, the roadbook name and whether GPS should start
			// at once; any failure here, such as missing extras, is reported with an "Intent"
			// toast and the rest of the setup is skipped.
			int pkIntent = extras.getInt("PK");
			NombreRoadbook = extras.getString("ROADBOOK");
			rb = new RoadbookRB(this, NombreRoadbook);
			miPK = rb.RetrivePK(1, pkIntent);
			if (extras.getBoolean("GPS")) GPS();

			// Shows the distance already held in AlertRB.yo.distT, which updateUI keeps adding to.
			txtDistT.setText(doubleATexto(AlertRB.yo.distT, 2));
			// Waypoints used by the PopupAdapter that CargaMapa installs as info window adapter.
			wptList = rb.dameWPTs(true);

		} catch (Exception e) {
			Toast.makeText(this, "Intent", Toast.LENGTH_LONG).show();
		}

	}

	private AlertDialog showDialogCortar() {

		// "Eliminar posterior" calls CortarTrack(1) to drop the points after the tapped vertex;
		// "Eliminar anterior" calls CortarTrack(0) to drop the points before it.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("CORTAR TRACK").setIcon(getResources().getDrawable(R.drawable.cut)).setNegativeButton("Eliminar posterior", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CortarTrack(1);
			}
		}).setPositiveButton("Eliminar    anterior", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CortarTrack(0);
			}
		})
				.create();
		// The dialog buttons only exist once it is shown, so their icons are set in the show
		// listener and stretched to 1.5 times their width.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface shownDialog) {
				Button _cancelar = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				Drawable img1 = getResources().getDrawable(R.drawable.cut2);
				img1.setBounds(0, 0, (int) (img1.getIntrinsicWidth() * 1.5), img1.getIntrinsicHeight());
				_cancelar.setCompoundDrawables(img1, null, null, null);
				Button _aceptar = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				Drawable img2 = getResources().getDrawable(R.drawable.cut1);
				img2.setBounds(0, 0, (int) (img2.getIntrinsicWidth() * 1.5), img2.getIntrinsicHeight());
				_aceptar.setCompoundDrawables(img2, null, null, null);
			}
		});
		return dialog;
	}

	/**
	 * Keeps the tapped vertex in both cases. With 5 points and pos 2, ordinal 0 keeps 2,3,4 and
	 * any other value keeps 0,1,2.
	 */
	private void CortarTrack(int ordinal) {
		bEditedPolyline = true;
		List<LatLng> points = currentPolyline.getPoints();
		int pos = (_tagVertice / 10000) - 10000;

		List<LatLng> newPoints = new ArrayList<LatLng>();
		if (ordinal == 0) {
			for (int n = pos; n < points.size(); n++)
				newPoints.add(points.get(n));
		}
		else {
			for (int n = 0; n <= pos; n++)
				newPoints.add(points.get(n));
		}
		currentPolyline.setPoints(newPoints);
		CrearMarkersEdicion();
		txtInfo.setVisibility(View.VISIBLE);
		cut.setVisibility(View.GONE);
		deletePoint.setVisibility(View.GONE);
		insertPoint.setVisibility(View.GONE);
		playSound(R.raw.light_switch_off);

	}

	/**
	 * Starts a map file picker for .mbtiles under /mapfiles (FileChooser for 0, ImportarFicheros
	 * otherwise); the result comes back under REQUEST_MAPA.
	 */
	private void BuscarMapa(int tipo) {
		Intent intent;
		if (tipo == 0)
			intent = new Intent(this, FileChooser.class);
		else
			intent = new Intent(this, ImportarFicheros.class);
		Bundle b = new Bundle();
		b.putString("SDDIR", "/mapfiles");
		b.putString(".EXT", ".mbtiles");
		b.putInt("OPCIONES", 1);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_MAPA);
	}

	private void setInfo() {
		CameraPosition cameraPosition = mMap.getCameraPosition();
		LatLng midLatLng = cameraPosition.target;
		double lat = midLatLng.latitude;
		double lon = midLatLng.longitude;
		int zoom = (int) cameraPosition.zoom;
		String s = doubleATexto(lat, 5) + " " + doubleATexto(lon, 5) + " @" + doubleATexto(zoom, 0);
		txtInfo.setText(s);

		// Zoom is truncated to an int, so 13.8 counts as 13. At latitude 0 the factor is about
		// 156543 m, so 10 pixels at zoom 13 give 1565430 / 8192 ≈ 191 m.
		int _radius2 = (int) ((meters_int_pixelNumerador * d_in_pixles) / (1 << zoom));
		if (circle != null) {
			circle.setCenter(midLatLng);
			if (_radius2 != _radius)
				circle.setRadius(_radius2); // radio en metros

		}
		else
			circle = mMap.addCircle(new CircleOptions().zIndex(100f).center(midLatLng).radius(_radius2).strokeWidth(2).strokeColor(Color.RED));
		_radius = _radius2;

	}

	/**
	 * Shows the A-B distance in km and the bearing from A to B.
	 */
	private void setDistAB() {
		double distAB = pA.distanceTo(pB) / 1000d;
		double dirB_A = pA.bearingTo(pB);
		// bearingTo gives -180..180, so a bearing of -90 is shown as 270.
		if (dirB_A < 0)
			dirB_A += 360d;

		String s = doubleATexto(distAB, 2) + " @" + doubleATexto(dirB_A, 0) + "º";
		txtDistAB.setText(s);
	}

	/**
	 * Enters vertex edit mode for currentPolyline with no pending changes and no vertex chosen.
	 */
	private void EditarPolyLine() {
		bEditedPolyline = false;
		_tagVertice = -1;
		txtInfo.setVisibility(View.VISIBLE);
		cut.setVisibility(View.GONE);
		deletePoint.setVisibility(View.GONE);
		insertPoint.setVisibility(View.GONE);
		CrearMarkersEdicion();
	}

	/**
	 * Previous vertex markers are removed first, so calling this again after any edit leaves
	 * exactly one marker per current point.
	 */
	private void CrearMarkersEdicion() {
		BorrarMarkersEdicion();
		int n = 0;
		for (LatLng p : currentPolyline.getPoints()) {
			MarkerOptions optionMarker = new MarkerOptions().snippet("").position(p).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.insert));

			Marker m = mMap.addMarker(optionMarker);
			// Index 0 gets tag 100000000 and index 5 gets 100050000, which keeps every vertex tag
			// above the PK range checked in onMarkerClick and onInfoWindowClick.
			m.setTag((n++ + 10000) * 10000);
			m.setZIndex(1);
			mMarkerArray.add(m);
		}
	}

	private void BorrarMarkersEdicion() {
		if (mMarkerArray != null) {
			for (Marker m : mMarkerArray)
				m.remove();
			mMarkerArray.clear();
		}

	}

	/**
	 * Without changes it just saves settings and reloads, which reselects the line through the
	 * saved tag. With changes it asks first and writes the points to the track database named by
	 * the polyline's tag. When bSalir is true, OK also closes the activity.
	 */
	private void GuardarCambiosEdicion(boolean bSalir) {
		_tagVertice = -1;
		txtInfo.setVisibility(View.VISIBLE);
		cut.setVisibility(View.GONE);
		deletePoint.setVisibility(View.GONE);
		insertPoint.setVisibility(View.GONE);

		if (!bEditedPolyline) {
			guardarConfiguracion();
			Limpiar();
			CargaMapa();

			return;
		}

		if (currentPolyline == null)
			return;

		if (currentPolyline.getTag() == null)
			return;

		// The flag is cleared before the dialog, so cancelling drops the edits and a later Salir
		// exits without asking again.
		bEditedPolyline = false;
		// Points and file name are taken now, since the reload that follows clears the map and
		// currentPolyline.
		final List<LatLng> points = currentPolyline.getPoints();
		final String fileName = currentPolyline.getTag().toString();
		
		showDialogOK("¿ Guardar cambios ?  Por favor espera a que se cierre sola esta ventana. El proceso puede tardar más de un minuto.", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE: {

						gpsDB track = new gpsDB(GoogleMaps2.this, fileName, null, 1);
						SQLiteDatabase gps_dbT = track.getWritableDatabase();
						// The whole track table is emptied and refilled in the edited order.
						gps_dbT.execSQL("DELETE FROM track");

						for (LatLng p : points) {
							ContentValues values = new ContentValues();
							// Coordinates are stored as integer microdegrees: 40.123456° becomes
							// 40123456; the (int) cast truncates any further digits. Every point
							// gets the same time value Util.A2020.
							values.put("x", (int) (p.longitude * 1000000));
							values.put("y", (int) (p.latitude * 1000000));
							values.put("t", Util.A2020);
							gps_dbT.insert("track", null, values);

						}
						gps_dbT.execSQL("VACUUM");
						gps_dbT.close();
						if (bSalir) {
							Intent intent = new Intent();
							intent.putExtra("GPS", onGPS);
							intent.putExtra("PK", miPK.pk);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					// sin break: en ambos casos se recarga el mapa
					case DialogInterface.BUTTON_NEGATIVE: {
						guardarConfiguracion();
						Limpiar();
						CargaMapa();
					}

				}

			}

		});

	}

	@Override
	public void onPolylineClick(Polyline p) {
		if (polylinePoints != null)
			polylinePoints.clear();
		polylinePoints = p.getPoints();
		String tag = p.getTag().toString();
		// A green line is in vertex edit mode; any polyline tap ends the edit through
		// GuardarCambiosEdicion.
		if ((currentPolyline != null) && (currentPolyline.getColor() == Color.GREEN)) {
			currentPolyline.setColor(Color.RED);
			GuardarCambiosEdicion(false);

			return;
		}

		// A blue line with A/B markers goes into vertex edit; the A/B markers are removed because
		// vertex markers replace them.
		if ((currentPolyline != null) && (currentPolyline.getColor() == Color.BLUE)) {
			currentPolyline.setColor(Color.RED);
			p.setColor(Color.GREEN);
			p.setWidth(POLYLINE_STROKE_WIDTH_PX);
			markerA.remove();
			markerB.remove();
			markerA = markerB = null;
			currentPolyline = p;
			currentPolyLineTag = tag;
			EditarPolyLine();

			return;
		}

		// A different line than the saved one starts with A on its first vertex and B on its last.
		if (!currentPolyLineTag.equals(tag)) {
			indicePolyLinePointsA = 0;
			indicePolyLinePointsB = polylinePoints.size() - 1;
		}

		currentPolyline = p;
		currentPolyLineTag = tag;
		// Markers are only created when missing; saved indices that fall outside this line are
		// clamped to its first or last vertex.
		if (markerA == null) {
			if ((indicePolyLinePointsA < 0) || (indicePolyLinePointsA > polylinePoints.size() - 1))
				indicePolyLinePointsA = 0;
			MarkerOptions optionMarker = new MarkerOptions().title("A").snippet("").position(polylinePoints.get(indicePolyLinePointsA)).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.incon_ta));
			markerA = mMap.addMarker(optionMarker);
			markerA.setTag(-101);
			markerA.setTitle("A");
			markerA.setZIndex(1);
		}
		if (markerB == null) {
			if ((indicePolyLinePointsB < 0) || (indicePolyLinePointsB > polylinePoints.size() - 1))
				indicePolyLinePointsB = polylinePoints.size() - 1;
			MarkerOptions optionMarker = new MarkerOptions().snippet("").position(polylinePoints.get(indicePolyLinePointsB)).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.incon_tb));
			markerB = mMap.addMarker(optionMarker);
			markerB.setTag(-102);
			markerB.setZIndex(1);
		}
		markerB.setPosition(polylinePoints.get(indicePolyLinePointsB));
		markerA.setPosition(polylinePoints.get(indicePolyLinePointsA));
		// B's title shows the distance along the line from A to B, which CrearPK later turns into
		// a pk.
		double distPolyLine = calculaDistanciaSobrePolyLine();
		String s = doubleATexto(distPolyLine, 2);
		markerB.setTitle(s);
		Toast.makeText(this, tag, Toast.LENGTH_SHORT).show();
		p.setColor(Color.BLUE);
		p.setWidth(POLYLINE_STROKE_WIDTH_PX);

	}

	/**
	 * Returns the index of the vertex nearest to latLng by great-circle distance; on ties the
	 * first one wins, and an empty list gives 0.
	 */
	private int getIndicePolyLinePoints(LatLng latLng) {
		int index = 0;
		int bestEstimate = 0;
		double lowestDist = 99999999999999d;
		for (LatLng p2 : polylinePoints) {
			Double dist = SphericalUtil.computeDistanceBetween(latLng, p2);
			if (dist < lowestDist) {
				lowestDist = dist;
				bestEstimate = index;
			}
			index++;
		}
		return bestEstimate;
	}

	/**
	 * Sums the segments between the A and B vertices in km, whatever their order; A and B on the
	 * same vertex give 0.
	 */
	private double calculaDistanciaSobrePolyLine() {
		double dist = 0;
		int a = Math.min(indicePolyLinePointsA, indicePolyLinePointsB);
		int b = Math.max(indicePolyLinePointsA, indicePolyLinePointsB);
		// For A=2 and B=5 the segments 2-3, 3-4 and 4-5 are added.
		while (a < b) {
			LatLng pa = polylinePoints.get(a++);
			LatLng pb = polylinePoints.get(a);
			dist += SphericalUtil.computeDistanceBetween(pa, pb);
		}
		return dist / 1000;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		// Each later reload also goes through CargaMapa, after Limpiar has cleared the map.
		CargaMapa();
	}

	/**
	 * cargarConfiguracion must run first because it moves the camera and restores the selection.
	 * The free A/B markers are then placed around that camera target, or around the PK when it has
	 * coordinates.
	 */
	private void CargaMapa() {
		cargarConfiguracion();
		if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			try {
				mMap.setMyLocationEnabled(true);
			} catch (Exception e) {
				Toast.makeText(this, "ERROR al activar GPS", Toast.LENGTH_LONG).show();
			}
		}

		// With no PK, -99 is passed so no info window is opened.
		verPKs(miPK != null ? miPK.pk : -99);
		// x of -99 marks a PK without coordinates, so the camera stays where the settings put it.
		if (miPK != null)
			if (miPK.x != -99) {
				LatLng posicion = new LatLng(miPK.y / 1000000d, miPK.x / 1000000d);
				mMap.moveCamera(CameraUpdateFactory.newLatLng(posicion));
			}

		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);

		// A tap on empty map leaves vertex edit controls and shows the centre readout again.
		mMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				txtInfo.setVisibility(View.VISIBLE);
				cut.setVisibility(View.GONE);
				deletePoint.setVisibility(View.GONE);
				insertPoint.setVisibility(View.GONE);

			}
		});


		mMap.setOnCameraIdleListener(this);
		mMap.setOnCameraMoveStartedListener(this);
		mMap.setOnCameraMoveListener(this);
		mMap.setOnCameraMoveCanceledListener(this);
		// Info windows are built from the waypoint list loaded in onCreate or after PaintActivity
		// returns.
		mMap.setInfoWindowAdapter(new PopupAdapter(this, wptList));
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMarkerDragListener(this);
		mMap.setOnMarkerClickListener(this);
		mMap.setOnPolylineClickListener(this);

		// ----------dos marcadores------------//
		LatLng target = mMap.getCameraPosition().target;
		// A and B start 0.005° of longitude west and east of the centre, so setDistAB has a value
		// at once.
		pA = new Location("A");
		pA.setLatitude(target.latitude);
		pA.setLongitude(target.longitude - .005);
		pB = new Location("B");
		pB.setLatitude(target.latitude);
		pB.setLongitude(target.longitude + .005);

		BitmapDescriptor iconoA = BitmapDescriptorFactory.fromResource(R.drawable.incon_a);
		MarkerOptions optionMarker = new MarkerOptions().title("A").snippet("").position(new LatLng(target.latitude, target.longitude - .005)).draggable(true).icon(iconoA);
		Marker mA = mMap.addMarker(optionMarker);
		mA.setTag(-2);

		BitmapDescriptor iconoB = BitmapDescriptorFactory.fromResource(R.drawable.incon_b);
		optionMarker = new MarkerOptions().title("B").snippet("").position(new LatLng(target.latitude, target.longitude + .005)).draggable(true).icon(iconoB);
		Marker mB = mMap.addMarker(optionMarker);
		mB.setTag(-3);

		setDistAB();
		// 2π·6378137·cos(lat) is the length of the parallel in metres, divided over the 256 pixels
		// of a zoom-0 tile.
		meters_int_pixelNumerador = (2 * Math.PI * 6378137 * Math.cos(target.latitude * Math.PI / 180)) / PIXELxTILE;
		// The roadbook track is drawn after the extra tracks and the markers.
		setCurrenTrack();
	}

	/**
	 * Shows tiles from the offline map folder on top of the map; it does nothing until the map is
	 * ready.
	 */
	private void setTileOverlay(String _offLine) {

		if (mMap == null) {
			return;
		}
		// The folder becomes the root read by tileProvider; the previous overlay is removed first
		// so only one is shown.
		mapas = Util.creaDirectorios(this, "mapfiles", _offLine);
		removeTileOverlay();
		tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().transparency(0).fadeIn(false).tileProvider(tileProvider));
	}

	private void removeTileOverlay() {
		if (tileOverlay != null) {
			tileOverlay.remove();
			tileOverlay = null;
		}
	}

	/**
	 * Field initialisers run in textual order, so PIXELxTILE is already 256 here.
	 */
	TileProvider tileProvider = new UrlTileProvider(PIXELxTILE, PIXELxTILE) {
		@Override
		public URL getTileUrl(int x, int y, int z) {

			/* Define the URL pattern for the tile images */
			String s = String.format(mapas + "/%d/%d/%d.jpg", z, x, y);

			// Tiles are read as z/x/y.jpg under the folder; a missing file gives a null URL for
			// that tile.
			if (!new File(s).exists()) {
				return null;
			}

			URL url = null;
			try {
				url = new URL("file://" + s);
			} catch (MalformedURLException e) {
				throw new AssertionError(e);
			}
			return url;
		}
	};

	/**
	 * Centres on vertex pos with the camera turned to the heading from the vertex before it;
	 * vertex 0 has no previous point, so the map is left alone.
	 */
	private void CentrarMapa(int pos) {

		if (pos == 0)
			return;
		if (mMap == null)
			return;
		float rotacion = (float) SphericalUtil.computeHeading(polylinePoints.get(pos - 1), polylinePoints.get(pos));

		float currentZoomLevel = mMap.getCameraPosition().zoom;

		CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(polylinePoints.get(pos).latitude, polylinePoints.get(pos).longitude)).zoom(currentZoomLevel)
				.bearing(rotacion).build());
		mMap.moveCamera(update);

	}

	@Override
	public boolean onMarkerClick(Marker _marker) {
		int _tag = (Integer) _marker.getTag();
		// A vertex marker turns on the cut, insert and delete buttons for that vertex.
		if (_tag >= 100000000) {
			_tagVertice = _tag;
			txtInfo.setVisibility(View.GONE);
			cut.setVisibility(View.VISIBLE);
			deletePoint.setVisibility(View.VISIBLE);
			insertPoint.setVisibility(View.VISIBLE);
			return false;
		}
		_tagVertice = -1;
		txtInfo.setVisibility(View.VISIBLE);
		cut.setVisibility(View.GONE);
		deletePoint.setVisibility(View.GONE);
		insertPoint.setVisibility(View.GONE);
		// A PK marker becomes the current PK; a failed lookup leaves miPK as it was.
		if (_tag >= 0) {
			try {
				miPK = rb.RetrivePK(1, _tag);
			} catch (Exception e) {

			}
			return false;
		}

		// Tapping B on a polyline recomputes its vertex and shows the along-track distance in both
		// the readout and B's info window.
		if (_tag == -102) {
			indicePolyLinePointsB = getIndicePolyLinePoints(_marker.getPosition());
			double distPolyLine = calculaDistanciaSobrePolyLine();
			String s = doubleATexto(distPolyLine, 2);
			txtDistAB.setText(s);
			markerB.setTitle(s);
			markerB.showInfoWindow();
		}
		return false;
	}

	@Override
	public void onMarkerDragStart(Marker _marker) {
		// Hides B's info window during the drag, since its distance is out of date until the drop.
		if ((Integer) _marker.getTag() == -102)
			markerB.hideInfoWindow();
	}

	@Override
	public void onMarkerDrag(Marker _marker) {
		// Free A and B update the distance live while dragged; the polyline markers are only
		// handled on the drop.
		int pos = (Integer) _marker.getTag();
		if (pos == -2) {
			pA.setLatitude(_marker.getPosition().latitude);
			pA.setLongitude(_marker.getPosition().longitude);
			setDistAB();
		}
		if (pos == -3) {
			pB.setLatitude(_marker.getPosition().latitude);
			pB.setLongitude(_marker.getPosition().longitude);
			setDistAB();
		}

	}

	/**
	 * Handles the drop for each marker kind by tag. The polyline A/B markers snap back to the
	 * nearest vertex; a vertex marker moves its point and marks the line as edited. A PK marker
	 * asks whether to store its new place.
	 */
	@Override
	public void onMarkerDragEnd(Marker _marker) {

		final LatLng position = _marker.getPosition();
		final int pkId = (Integer) _marker.getTag();

		// A is snapped to its nearest vertex, and the distance is written to B's title because B
		// shows it.
		if (pkId == -101) {
			indicePolyLinePointsA = getIndicePolyLinePoints(_marker.getPosition());
			_marker.setPosition(polylinePoints.get(indicePolyLinePointsA));
			String s = doubleATexto(calculaDistanciaSobrePolyLine(), 2);
			markerB.setTitle(s);
			return;
		}

		if (pkId == -102) {
			indicePolyLinePointsB = getIndicePolyLinePoints(_marker.getPosition());
			_marker.setPosition(polylinePoints.get(indicePolyLinePointsB));

			String s = doubleATexto(calculaDistanciaSobrePolyLine(), 2);
			txtDistAB.setText(s);
			markerB.setTitle(s);
			// The map turns to the direction of travel at B.
			CentrarMapa(indicePolyLinePointsB);
			return;
		}
		if (pkId == -2) {
			pA.setLatitude(_marker.getPosition().latitude);
			pA.setLongitude(_marker.getPosition().longitude);
			setDistAB();
			return;
		}
		if (pkId == -3) {
			pB.setLatitude(_marker.getPosition().latitude);
			pB.setLongitude(_marker.getPosition().longitude);
			setDistAB();
			return;
		}

		// Same tag decoding as the edit buttons: 100020000 moves point 2.
		if (pkId >= 100000000) {
			int n = (pkId / 10000) - 10000;
			List<LatLng> points = currentPolyline.getPoints();
			points.set(n, _marker.getPosition());
			currentPolyline.setPoints(points);
			bEditedPolyline = true;
			return;
		}

		// Either answer redraws all PK markers from the roadbook, so after Cancel the dragged
		// marker is drawn back at its stored place.
		if (pkId >= 0) {

			showDialogOK("Guardar nueva posición", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE: {
							try {
								PK pk = rb.RetrivePK(1, pkId);
								// Stored as integer microdegrees, the same unit the track points
								// use.
								pk.x = (int) (position.longitude * 1000000);
								pk.y = (int) (position.latitude * 1000000);
								rb.insertPK(pk);
							} catch (Exception e) {
							}

						}
					}
					borrarPKs();
					verPKs(miPK.pk);

				}

			});

		}

	}

	public void captureScreen() {
		// A and B are hidden, and the circle is moved to B and drawn black for the snapshot; the
		// callback puts them back. markerA, markerB and currentPolyline must exist before this is
		// called; a circle that Limpiar dropped before any pan is made again here.
		if (circle == null)
			setInfo();
		markerA.setVisible(false);
		markerB.setVisible(false);
		currentPolyline.setWidth(POLYLINE_STROKE_WIDTH_PX);
		circle.setStrokeColor(Color.BLACK);
		circle.setCenter(markerB.getPosition());
		SnapshotReadyCallback callback = new SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				// The snapshot is scaled to 360 pixels wide before being stored as the PK's notes
				// image.
				int ancho = 360;
				snapshot = Util.EscalaBitmap(snapshot, ancho);
				miPK.setNotes(snapshot);
				// After saving, the waypoint list and PK markers are reloaded so the new PK and
				// its image show at once.
				rb.insertPK(miPK);
				wptList = rb.dameWPTs(true);
				borrarPKs();
				verPKs(miPK.pk);

				markerA.setVisible(true);
				markerB.setVisible(true);
				circle.setStrokeColor(Color.RED);

				currentPolyline.setWidth(POLYLINE_STROKE_WIDTH_PX);
			}
		};
		mMap.snapshot(callback);

	}

	/**
	 * Neutral opens drawing in Tulip mode, positive in Notes mode; all three buttons share one
	 * listener, which tells them apart by button.
	 */
	private void showDialogEditar(String sMensaje, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(sMensaje).setNeutralButton("Tulip", listener).setPositiveButton("Notes", listener).setNegativeButton("Cancel", listener).create().show();
	}

	private void showDialogOK(String sMensaje, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(sMensaje).setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
	}

	/**
	 * Opens a form to confirm a new PK. The position defaults to polyline marker B, and a typed
	 * latitude, longitude or heading overrides it. OK stores the PK through captureScreen, which
	 * needs markerA and markerB to exist.
	 */
	private void showDialogEditarPK(final PK pk2Edit) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View dV = inflater.inflate(R.layout.datos_pkrb, null);
		builder.setView(dV);

		TextView TextPK = (TextView) dV.findViewById(R.id.TextPK);
		final EditText Latitud = (EditText) dV.findViewById(R.id.editLatitud2);
		final EditText Longitud = (EditText) dV.findViewById(R.id.editLongitud2);
		final EditText Rumbo = (EditText) dV.findViewById(R.id.editRumbo2);
		// pk is held in metres, so 12345 shows as 12.3 km here.
		String s = doubleATexto(pk2Edit.pk / 1000d, 1, 2);
		TextPK.setText("PK: " + s);

		// -99 in x means no coordinates, so the fields are left empty.
		if (pk2Edit.x != -99) {
			Latitud.setText(doubleATexto(pk2Edit.y / 1000000d, 5));
			Longitud.setText(doubleATexto(pk2Edit.x / 1000000d, 5));
		}
		else {
			Latitud.setText("");
			Longitud.setText("");
		}

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					miPK = new PK();
					miPK.pk = pk2Edit.pk;
					miPK.x = (int) (markerB.getPosition().longitude * 1000000);
					miPK.y = (int) (markerB.getPosition().latitude * 1000000);

					// Empty fields keep the defaults; any parse error drops the whole OK silently
					// because of the surrounding catch.
					if (!Rumbo.getText().toString().matches(""))
						miPK.rumbo = Integer.parseInt(Rumbo.getText().toString());
					if (!Latitud.getText().toString().matches(""))
						miPK.y = (int) (Double.parseDouble(Latitud.getText().toString()) * 1000000);
					if (!Longitud.getText().toString().matches(""))
						miPK.x = (int) (Double.parseDouble(Longitud.getText().toString()) * 1000000);

					captureScreen();

				} catch (Exception e) {
				}

			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Builds a PK from B's title, which holds the distance in km from A along the line.
	 */
	private void CrearPK(Marker _marker) {
		PK pk = new PK();
		double pkR = 0;
		try {
			// The title may use a decimal comma, which is turned into a point before parsing; an
			// unreadable title gives pk 0.
			pkR = Double.parseDouble(_marker.getTitle().replaceAll(",", "."));
		} catch (Exception e) {
		}
		// The small offset keeps truncation from losing a metre: 1.23 * 1000 can come out as
		// 1229.9999…, and adding 0.0001 first gives 1230.
		pk.pk = (int) ((pkR + .0001) * 1000);

		pk.y = (int) (_marker.getPosition().latitude * 1000000);
		pk.x = (int) (_marker.getPosition().longitude * 1000000);
		showDialogEditarPK(pk);
	}

	@Override
	public void onInfoWindowClick(Marker _marker) {
		final Integer pkId = (Integer) _marker.getTag();
		if (pkId == -102)
			CrearPK(_marker);
		else {
			if (pkId >= 0 && pkId < 100000000)
				EditarPK(pkId);
		}
	}

	/**
	 * Opens PaintActivity for the PK in the given mode; its return under PETICION_PAINT reloads
	 * the waypoints and markers.
	 */
	private void paintActivity(int pkId, int mode) {

		Intent intent;
		intent = new Intent(this, PaintActivity.class);
		Bundle b = new Bundle();
		b.putInt("PK", pkId);
		b.putInt("Tulip", mode);
		b.putString("NombreRoadbook", NombreRoadbook);
		intent.putExtras(b);
		startActivityForResult(intent, PETICION_PAINT);

	}

	private void EditarPK(final Integer pkId) {

		showDialogEditar("Editar PK: " + doubleATexto(pkId * .001, 2), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

					// Cancel falls outside both cases and does nothing.
					case DialogInterface.BUTTON_NEUTRAL: {
						paintActivity(pkId, 1);
						break;
					}
					case DialogInterface.BUTTON_POSITIVE: {
						paintActivity(pkId, 0);
						break;
					}
				}

			}

		});

	}

	@Override
	public void onCameraMoveStarted(int reason) {

		isUserMove = false;
		if (currLine != null)
			currLine.remove();

		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
			isUserMove = true;

	}

	@Override
	public void onCameraMove() {

		chicle();
	}

	@Override
	public void onCameraMoveCanceled() {

		chicle();
		isUserMove = false;
	}

	@Override
	public void onCameraIdle() {

		chicle();

	}

	/**
	 * Runs on every camera callback: the centre readout and circle always update. During a gesture
	 * with a known fix, it also draws a line from the fix to the centre and shows its distance and
	 * bearing in txtDistT.
	 */
	private void chicle() {
		setInfo();
		if (!isUserMove)
			return;

		if (currLine != null)
			currLine.remove();

		// With no fix yet (GPS off, or before its first accepted fix) there is nothing to measure
		// from.
		if (ultimaConocida == null)
			return;
		currPolylineOptions = new PolylineOptions().width(5).color(Color.BLUE);
		LatLng p0 = new LatLng(ultimaConocida.getLatitude(), ultimaConocida.getLongitude());
		currPolylineOptions.add(p0);
		LatLng target = mMap.getCameraPosition().target;

		currPolylineOptions.add(target);
		currLine = mMap.addPolyline(currPolylineOptions);

		Location pCentro = new Location("B");
		pCentro.setLatitude(target.latitude);
		pCentro.setLongitude(target.longitude);
		double d = ultimaConocida.distanceTo(pCentro) / 1000d;
		double r = ultimaConocida.bearingTo(pCentro);
		// bearingTo gives -180..180, so -45 is shown as 315.
		if (r < 0) r += 360;

		txtDistT.setText(doubleATexto(d, 2) + " Km  @" + doubleATexto(r, 0) + " º");
	}

	private void addCameraTargetToPath() {
		LatLng target = mMap.getCameraPosition().target;
		currPolylineOptions.add(target);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mapa2, menu);

	}

	/**
	 * Map types 0 to 4 follow GoogleMap's none, normal, satellite, terrain and hybrid; type 0 also
	 * shows the offline tiles.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.Norte:
				tipoMoveMap = 0;
				return true;
			case R.id.Avance:
				tipoMoveMap = 1;
				return true;
			case R.id.Vacio:
				TipoMapa(0);
				return true;
			case R.id.Normal:
				TipoMapa(1);
				return true;
			case R.id.Satelite:
				TipoMapa(2);
				return true;
			case R.id.Terreno:
				TipoMapa(3);
				return true;
			case R.id.Hibrido:
				TipoMapa(4);
				return true;

			case R.id.Track:
				Track();
				return true;

			case R.id.Limpiar:
				Limpiar();
				return true;
			case R.id.salir:
				Salir();
				return true;
			case R.id.ajustes:
				Ajustes();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	/**
	 * Passes the current line width to AjustesRB; REQUEST_AJUSTES reads the new width back.
	 */
	private void Ajustes() {

		Intent intent;
		intent = new Intent(this, AjustesRB.class);
		Bundle b = new Bundle();
		b.putInt("CROQUIS_POLYLINE_STROKE_WIDTH_PX", POLYLINE_STROKE_WIDTH_PX);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_AJUSTES);

	}

	/**
	 * Lets the user pick a .gpx or .gps file under /Tracks; the result is added in
	 * onActivityResult.
	 */
	private void Track() {
		Intent intent;
		intent = new Intent(this, FileChooser.class);
		Bundle b = new Bundle();
		b.putString("SDDIR", "/Tracks");
		b.putString(".EXT", ".gpx;.gps");
		b.putInt("OPCIONES", 1);
		intent.putExtras(b);
		startActivityForResult(intent, REQUEST_PATH);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case REQUEST_PATH:

				if (resultCode == RESULT_OK) {

					String newDir = data.getStringExtra("GetFileName");
					// A path already in the list is skipped; the check is a substring match on the
					// joined string.
					if (!fileNameTracks.contains(newDir)) {
						if (fileNameTracks.isEmpty())
							fileNameTracks = newDir;
						else
							fileNameTracks = fileNameTracks + ";" + newDir;
						// Only the new track is drawn; the whole list is redrawn on the next
						// reload.
						setTrackWpts(newDir);

					}
				}
				else if (resultCode == RESULT_CANCELED) {
					Toast.makeText(getApplicationContext(), "No has selecionado NADA", Toast.LENGTH_LONG).show();
				}
				break;
			case REQUEST_MAPA:
				if (resultCode == RESULT_OK) {
					String fileName = data.getStringExtra("GetFileName");
					// The picker may return several names separated by ';'; only the first is
					// used, and map type 0 shows it at once.
					String[] parts = fileName.split(";");
					fileNameMapaOffline = parts[0];
					TipoMapa(0);
				}
				break;
			// This runs whatever the result code, reloading the waypoints and the PK markers after
			// the paint activity returns.
			case PETICION_PAINT:
				rb.bCrearNuevaListaWPT = true;
				wptList = rb.dameWPTs(true);
				borrarPKs();
				verPKs(miPK.pk);
				break;
			case REQUEST_AJUSTES:
				if (resultCode == RESULT_OK) {
					// A result without the extra falls back to 12 pixels.
					POLYLINE_STROKE_WIDTH_PX = data.getIntExtra("CROQUIS_POLYLINE_STROKE_WIDTH_PX", 12);
				}
				break;

			default:

				break;
		}
	}

	/**
	 * Adds the fix to the roadbook track and then follows it with the camera. In heading mode the
	 * camera moves only when the fix has a bearing and a speed of at least 1.1 m/s; otherwise it
	 * stays put, while the point is still added.
	 */
	private void animarMapa(Location current) {

		LatLng currentLatLng = new LatLng(current.getLatitude(), current.getLongitude());
		// With no roadbook track drawn yet, setCurrenTrack tries to draw it instead of appending.
		if (myPolyline != null) {
			myPoints.add(currentLatLng);
			myPolyline.setPoints(myPoints);
		}
		else
			setCurrenTrack();

		CameraUpdate update = null;

		if (tipoMoveMap == 0) {
			update = CameraUpdateFactory.newLatLng(currentLatLng);
		}
		else {
			if (current.hasBearing() && current.hasSpeed()) {
				if (current.getSpeed() < 1.1)
					return;
				float rotacion = current.getBearing();
				float currentZoomLevel = mMap.getCameraPosition().zoom;
				update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(currentLatLng).zoom(currentZoomLevel).bearing(rotacion).build());

			}
			else
				return;
		}
		mMap.animateCamera(update);
	}

	/**
	 * Any type other than 0 removes the offline overlay.
	 */
	private void TipoMapa(int n) {
		mMap.setMapType(n);
		if (n == 0)
			setTileOverlay(fileNameMapaOffline);
		else
			removeTileOverlay();
	}

	private void Limpiar() {

		if (mMap != null)
			mMap.clear();
		// clear() also removes the markers, circle and overlay; their fields are dropped so that they
		// are made again, and only the roadbook's own track is drawn again.
		circle = null;
		tileOverlay = null;
		markerA = markerB = null;
		currentPolyline = null;
		fileNameTracks = "";
		currentPolyLineTag = "";
		setCurrenTrack();
	}

	/**
	 * Adds one PK marker, labelled with its pk in km and tagged with the pk; the info window opens
	 * only for the PK whose number is n.
	 */
	private void verPK(PK p, int n) {

		IconGenerator icon = new IconGenerator(this);
		LatLng posicion = new LatLng(p.y / 1000000d, p.x / 1000000d);

		String s = doubleATexto(p.pk / 1000d, 2);
		MarkerOptions optionMarker = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(icon.makeIcon(s))).position(posicion).draggable(true).title(doubleATexto(p.pk / 1000d, 2)).snippet(p.toString(false));

		Marker m = mMap.addMarker(optionMarker);

		m.setTag(p.pk);
		m.setZIndex(100); // encima de todos
		if (p.pk == n)
			m.showInfoWindow();
		markerList.add(m);

	}

	/**
	 * Removes the PK markers from the map but leaves the list filled; verPKs empties it.
	 */
	private void borrarPKs() {
		for (Marker m : markerList)
			m.remove();
	}

	/**
	 * Only the list is emptied here, not the markers on the map; after a drag, a drawing or a
	 * snapshot, borrarPKs removes those markers before this runs.
	 */
	private void verPKs(int n) {
		markerList.clear();
		PK[] pks = rb.damePKsConGPS();
		for (PK p : pks)
			verPK(p, n);
	}

	/**
	 * Draws the roadbook's own track as a red dotted line that can be tapped; nothing is drawn
	 * when the roadbook returns no track.
	 */
	private void setCurrenTrack() {

		PolylineOptions polylineOptions = rb.trackReadGPS(); // gps

		if (polylineOptions != null) {
			polylineOptions.zIndex(20);
			polylineOptions.color(Color.RED).width(POLYLINE_STROKE_WIDTH_PX);
			polylineOptions.clickable(true);
			// The options' point list is kept so animarMapa can extend the drawn line with each
			// fix.
			myPoints = polylineOptions.getPoints();// => guardo track
			myPolyline = mMap.addPolyline(polylineOptions);
			myPolyline.setPattern(PATTERN_POLYLINE_DOTTED);
			// Tagged with the roadbook name, which GuardarCambiosEdicion uses as the file name to
			// write edits to.
			myPolyline.setTag(NombreRoadbook);
		}
	}

	private void setTrackWpts(String tracks) {
		PolylineOptions polylineOptions;
		if (mMap == null)
			return;

		// Every track in the list given is drawn, but only the first track of a GPX file is used. The
		// line whose tag (a .gps track's path, a GPX's file name) matches the saved tag is selected
		// again, which restores the A/B markers.
		String[] parts = tracks.split(";");
		for (String newDir : parts) {
			File file = new File(newDir);
			polylineOptions = null;
			String ext = Util.dameExt(file.getName());

			if (ext.equalsIgnoreCase("gps")) {
				RoadbookRB rb2 = new RoadbookRB(this, newDir);
				polylineOptions = rb2.trackReadGPS(); // gps
			}

			if (ext.equalsIgnoreCase("GPX")) {
				GPX gpx = new GPX(file, 1, this);
				Iterator<PolylineOptions> iteratorGPXtracks = gpx.myTracks.iterator();
				if (iteratorGPXtracks.hasNext())
					polylineOptions = iteratorGPXtracks.next();
			}
			if (polylineOptions != null) {
				polylineOptions.zIndex(20);

				polylineOptions.color(Color.RED).width(POLYLINE_STROKE_WIDTH_PX);
				polylineOptions.clickable(true);
				Polyline polyline = mMap.addPolyline(polylineOptions);
				polyline.setPattern(PATTERN_POLYLINE_DOTTED);
				polyline.setTag(ext.equalsIgnoreCase("gps") ? newDir : file.getName());
				if (polyline.getTag().equals(currentPolyLineTag))
					onPolylineClick(polyline);
			}
		}

	}

	/**
	 * Takes a GPS fix through the whole chain: it is drawn, the camera follows, it is added to the
	 * roadbook track, and the odometer advances.
	 */
	private void updateUI(Location ultima) {

		if (ultima == null)
			return;
		// Fixes less accurate than 30 m are dropped entirely.
		if (ultima.getAccuracy() > 30)
			return;

		animarMapa(ultima);

		rb.addLocationToTrack(ultima); // add GPS to track

		// The first fix only sets the starting point of the odometer.
		if (ultimaConocida == null) {
			ultimaConocida = ultima;
			return;
		}
		double distanciaEntre = ultimaConocida.distanceTo(ultima);
		// Moves under 5 m from the last counted fix are not added and do not move that point.
		// Three fixes 3 m apart along a line add nothing, and then 6 m at once.
		if (distanciaEntre < 5)
			return;

		// The odometer lives in AlertRB.yo, so the total is shared beyond this screen.
		AlertRB.yo.distT += (distanciaEntre / 1000);

		txtDistT.setText(doubleATexto(AlertRB.yo.distT, 2));
		ultimaConocida = ultima;
	}

	/**
	 * Restores the settings saved by guardarConfiguracion; all are stored as strings and parsed
	 * here. The offline map name is read before TipoMapa so type 0 finds it. The polyline tag and
	 * indices are read before setTrackWpts so a saved selection is restored. A malformed value
	 * throws.
	 */
	private void cargarConfiguracion() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.yo);

		int tipoMapa = Integer.parseInt(prefs.getString("MapTypeRB", "1"));
		fileNameMapaOffline = prefs.getString("MapaOffline", "");
		currentPolyLineTag = prefs.getString("CurrentPolyLineTag", "");
		indicePolyLinePointsA = Integer.parseInt(prefs.getString("IndicePolyLinePointsA", "0"));
		indicePolyLinePointsB = Integer.parseInt(prefs.getString("IndicePolyLinePointsB", "0"));
		TipoMapa(tipoMapa);
		double Lat = Double.parseDouble(prefs.getString("LatRB", "0.0"));
		double Lng = Double.parseDouble(prefs.getString("LngRB", "0.0"));
		float Zoom = Float.parseFloat(prefs.getString("ZoomRB", "13"));
		tipoMoveMap = Integer.parseInt(prefs.getString("TipoMoveMapaRB", "0"));
		POLYLINE_STROKE_WIDTH_PX = Integer.parseInt(prefs.getString("POLYLINE_STROKE_WIDTH_PX", "12"));
		CameraUpdate centrar = CameraUpdateFactory.newLatLngZoom(new LatLng(Lat, Lng), Zoom);
		mMap.moveCamera(centrar);

		fileNameTracks = prefs.getString("FileNameTracksRB", "");
		// Redraws the extra tracks listed in the settings; a line whose tag matches the saved one
		// is selected again.
		setTrackWpts(fileNameTracks);

	}

	/**
	 * Stores the camera, map type, mode, track list, offline map, selection and line width;
	 * CargaMapa reads them back through cargarConfiguracion.
	 */
	private void guardarConfiguracion() {
		Integer tipoMapa = mMap.getMapType();
		CameraPosition cameraPosition = mMap.getCameraPosition();
		LatLng midLatLng = cameraPosition.target;
		double lat = midLatLng.latitude;
		double lon = midLatLng.longitude;
		Float Zoom = cameraPosition.zoom;
		guardaConfiguracion("LatRB", doubleATexto(lat, 6));
		guardaConfiguracion("LngRB", doubleATexto(lon, 6));
		guardaConfiguracion("MapTypeRB", tipoMapa.toString());
		guardaConfiguracion("ZoomRB", doubleATexto(Zoom, 1));
		guardaConfiguracion("TipoMoveMapaRB", tipoMoveMap.toString());
		guardaConfiguracion("FileNameTracksRB", fileNameTracks);
		guardaConfiguracion("MapaOffline", fileNameMapaOffline);
		guardaConfiguracion("CurrentPolyLineTag", currentPolyLineTag);
		guardaConfiguracion("IndicePolyLinePointsA", indicePolyLinePointsA.toString());
		guardaConfiguracion("IndicePolyLinePointsB", indicePolyLinePointsB.toString());
		guardaConfiguracion("POLYLINE_STROKE_WIDTH_PX", POLYLINE_STROKE_WIDTH_PX.toString());

	}

	/**
	 * Each key is committed on its own, synchronously, in the default preferences of
	 * MainActivity.yo.
	 */
	private void guardaConfiguracion(String k, String s) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.yo);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(k, s);
		editor.commit();
	}

	/**
	 * Settings are saved before GPS is turned off, which also stops location updates to this
	 * activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		guardarConfiguracion();
		apagarGPS();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is taken; repeats from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Salir();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With unsaved vertex edits it asks to save first and closes only after OK; otherwise it
	 * returns the GPS state and the current pk to the caller.
	 */
	private void Salir() {
		if (bEditedPolyline) {
			GuardarCambiosEdicion(true);
		}
		else {
			Intent intent = new Intent();
			intent.putExtra("GPS", onGPS);
			intent.putExtra("PK", miPK.pk);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Lets the user set the odometer by hand.
	 */
	private void AjustarDistancias() {
		// Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		input.setTextSize(30);

		input.setText(doubleATexto(AlertRB.yo.distT, 2));

		builder.setView(input);
		builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				try {
					// Unreadable input keeps the previous value, which is shown again.
					AlertRB.yo.distT = Double.parseDouble(input.getText().toString());
				} catch (Exception e) {
				}
				txtDistT.setText(doubleATexto(AlertRB.yo.distT, 2));

			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Each sound gets its own MediaPlayer, released when playback ends.
	 */
	private void playSound(int id) {
		MediaPlayer mp = MediaPlayer.create(this, id);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	/**
	 * Marks GPS as on and listens for GPS fixes, which go to updateUI. Without the fine-location
	 * permission it returns after marking GPS on, and no updates are requested.
	 */
	private void GPS() {
		onGPS = true;
		playSound(R.raw.light_switch_off);
		GPS.setImageResource(R.drawable.on);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {

				gpsStatus(provider, status, extras);
			}

			public void onProviderEnabled(String provider) {
				gpsON();
			}

			public void onProviderDisabled(String provider) {
				gpsOFF();
			}

			public void onLocationChanged(Location location) {
				updateUI(location);
			}
		};
		if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		try {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMO_TIEMPO_ACTUALIZACIONES, MINIMA_DIST_ACTUALIZACIONES, locListener);

		} catch (Exception e) {
			Toast.makeText(this, "ERROR al activar GPS", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Stops the updates, if any were requested, and clears the last fix, so the next session's
	 * odometer starts counting from its first fix.
	 */
	private void apagarGPS() {

		if (locListener != null) {
			locManager.removeUpdates(locListener);
			locListener = null;
		}

		onGPS = false;
		playSound(R.raw.light_switch_off);
		GPS.setImageResource(R.drawable.off);
		ultimaConocida = null;
	}

	private void gpsON() {
		Toast toast = Toast.makeText(this, "GPS ON", Toast.LENGTH_LONG);
		toast.show();
	}

	private void gpsOFF() {
		Toast toast = Toast.makeText(this, "GPS OFF", Toast.LENGTH_LONG);
		toast.show();
	}

	private void gpsStatus(String provider, int status, Bundle extras) {

	}

}
