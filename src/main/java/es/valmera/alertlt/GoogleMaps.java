/*
 * Runs a rally navigation screen that pairs a map with a scrollable roadbook of waypoints and a
 * panel of distance, speed, heading and time readouts. The map is requested asynchronously. Once
 * onMapReady runs, it restores the saved camera, map type and track files from shared preferences,
 * draws them as polylines and markers, and starts a half-second timer whose ticks call
 * setControles. setControles compares the shared distance in MainActivity.yo with the last value
 * it saw, then moves the camera, drives auto-mode countdowns and beeps, and snaps the distance
 * when a navigation waypoint is reached. Clicking a polyline places draggable A and B markers that
 * measure along the track, and settings are saved on exit and on destroy.
 */
package es.valmera.alertlt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.ListViewRoadbook.RoadbookArrayAdapter;
import es.valmera.alertlt.RB_Digital.PaintActivity;
import es.valmera.alertlt.RB_Digital.PopupAdapter;
import es.valmera.alertlt.RB_Digital.RoadbookRB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map callbacks itself, so each listener registered in onMapReady points back to
 * this activity. State lives in fields shared by those callbacks, the timer tick and the dialogs.
 * The waypoint lists are static, so they outlive any one instance of this activity.
 */
public class GoogleMaps extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener,
GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnPolylineClickListener,
        GoogleMap.OnCameraIdleListener {

    /**
     * JSON keys read from each participant object in LeeJSON: dorsal, longitude, latitude, SOS
     * flag, and the two parts of the label text.
     */
    private static final String TAG_LAT = "Lat";
    private static final String TAG_LON = "Lon";
    private static final String TAG_DORSAL = "Dor";
    private static final String TAG_SOS = "SOS";
    private static final String TAG_F = "F";
    private static final String TAG_H = "H";
    /**
     * Request codes for startActivityForResult; onActivityResult tells the results apart by these
     * values.
     */
    private static final int REQUEST_PATH_TRACK = 1;
    private static final int REQUEST_MAPA = 2;
    /**
     * Dash and gap lengths of the dotted pattern given to roadbook and imported tracks.
     * POLYLINE_STROKE_WIDTH_PX is the width of the first line in myPolylines; later ones are 7.
     */
    private static final int PATTERN_DASH_LENGTH_PX = 20;
    private static final int PATTERN_GAP_LENGTH_PX = 20;
    private static final int POLYLINE_STROKE_WIDTH_PX = 10;
    private static final PatternItem DOT = new Dot();
    private static final PatternItem GAP = new Gap(PATTERN_GAP_LENGTH_PX);
    private static final PatternItem DASH = new Dash(PATTERN_DASH_LENGTH_PX);
    /**
     * Dash, dot, gap, repeated along the line.
     */
    private static final List<PatternItem> PATTERN_POLYLINE_DOTTED = Arrays.asList(DASH, DOT, GAP);
    /**
     * Null until onMapReady, and it stays null without Play services, so many methods check it
     * before touching the map.
     */
    private GoogleMap mMap = null;
    /**
     * Participant markers from the last server reply; borrarParticipantes removes them from the
     * map before LeeJSON empties this list.
     */
    private final List<Marker> markerList = new ArrayList<>();
    /**
     * True while auto mode follows the roadbook: setControles then counts down to the first
     * visible row instead of showing the partial distance.
     */
    private boolean auto = false;
    /**
     * Read by moverMapa on each camera move and persisted under TipoMoveMapa.
     */
    private Integer tipoMoveMap = 1; //0=Norte, 1= Avance
    /**
     * Semicolon-joined paths of every loaded track file, for example two files joined as
     * "a.gpx;b.gps". It is persisted and handed back to setTrackWpts on restore.
     */
    private String fileNameTracks ="";
    /**
     * Set only when a camera move starts from a user gesture; chicle draws its line only while
     * this is true.
     */
    private boolean isUserMove =false;
    /**
     * Line from the last known location to the camera centre, replaced on each camera callback.
     */
    private Polyline currLine = null;
    /**
     * Live recording polyline. moverMapa appends each new position to myPoints and sets the list
     * back on it.
     */
    private Polyline myPolyline = null;
    /**
     * Red circle marking the camera centre while the user pans. It is removed when the distance
     * changes or the move is cancelled.
     */
    private Circle cursor = null;
    private String fileNameMapaOffline ="";
    /**
     * Overlay that draws the offline MBTiles file while the map type is NONE.
     */
    private TileOverlay tileOverlay = null;
    /**
     * Last distT seen by setControles. A difference from MainActivity.yo.distT is what triggers
     * camera moves and auto-mode updates.
     */
    private Double _distT = 0.0;
    FloatingActionButton buttonMas;
    FloatingActionButton buttonMenos;
    private boolean bVerParticipantes = false;
    /**
     * Timer ticks, one every 500 ms as started from onMapReady. The timeouts below compare against
     * it, so 20 ticks are about 10 seconds.
     */
    private Long contadorTicks = 0L;
    /**
     * Tick of the last camera move made by setControles, so the map moves at most once per tick
     * even when buttons change the distance between ticks.
     */
    private Long ultimoMovimiento = 0L;
    private Timer timer = null;
    /**
     * Holds Configuration.orientation, whose portrait and landscape constants are 1 and 2.
     */
    int orientation =1; //1=portrait   2=landscape
    /**
     * True when Play services report SUCCESS. Without it no map is requested and the timer never
     * starts.
     */
    private boolean bApiGoogle =false;
    /**
     * Category from Util.getCATEGORIA, reset to 0 by an accepted unlock key. Values of 2 or more
     * hide waypoints without visible coordinates and skip roadbook tracks.
     */
    private int m_categoria = 0;
    /**
     * In auto mode, once distT has passed the visible waypoint by more than this margin (distM
     * below -0.07), setControles advances to the next one.
     */
    double dSaltarSiguiente = -0.07;
    /**
     * Approach beeps played for the current target, capped at 5 and reset by irSiguientePK.
     */
    int nBeeps = 0;
    ListView listView = null;
    /**
     * Set while the user scrolls the roadbook. irSiguientePK does nothing until the timer clears
     * it, 20 ticks after timeStartScroll.
     */
    boolean bListViewScroll = false;
    long timeStartScroll = 0;
    /**
     * Tick at which a user gesture last moved the map; moverMapa stays still until 20 ticks have
     * passed.
     */
    long tMoverMapaManual;
    private Menu menu;
    /**
     * Request code for PaintActivity; its result makes onActivityResult reload the roadbook from
     * NombreRoadbook.
     */
    final int PETICION_PAINT = 2222222;
    /**
     * Path of the loaded open-rally .gps roadbook, empty otherwise. Tulip and note drawing need
     * it.
     */
    String NombreRoadbook = "";
    private TableLayout circleFlecha;
    private ImageView imageCompass;
    private TextView textAzWPT;
    private TextView textInfoWPT;
    /**
     * Created by verRoadbook over wptListNav; setControles asks it on each tick whether a
     * navigation waypoint was reached.
     */
    private BuscaWPnavegacion buscaWPnavegacion = null;
    /**
     * Counts moverMapa calls so that the camera moves on every third one.
     */
    int tAnimarMapa = 0;
    private boolean bMoverMapaManual = false;
    private int _radio = 0;
    /**
     * The mode panel will apply next. panel advances it after each call, and it starts at 2.
     */
    private int verMapaRoadbook = 2; //0=MAPA 1=ROADBOOK 2=MAPA Y ROADBOOK
    /**
     * Path of the last open-rally file activated, persisted as openrallyGPX. positionOpenrallyGPX
     * is the saved first visible row, restored when that same file is activated again.
     */
    private String openrallyGPX = "";
    private int positionOpenrallyGPX = 0;
    /**
     * Vertex indices in polylinePoints of markers A and B. They are persisted so the measured
     * section comes back with the track.
     */
    Integer indicePolyLinePointsA = 0;
    Integer indicePolyLinePointsB = 0;
    /**
     * Vertices of the polyline selected for measuring; null until the first polyline click.
     */
    private List<LatLng> polylinePoints;
    /**
     * Tag (file name) of the selected polyline, or empty when none is selected. It is restored
     * from preferences so addPolilinea can select the line again.
     */
    String currentPolyLineTag = "";
    Polyline currentPolyline;
    Marker markerA;
    Marker markerB;

    /**
     * Track polylines in load order. A file's position here sets its colour, width and z-index;
     * the live track is not in this list.
     */
    List<Polyline> myPolylines = new ArrayList<>();
    private List<LatLng> myPoints;
    /**
     * Palette cycled by buscaColorByIndicePolylinea.
     */
    List<Integer> myColors = new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN, Color.DKGRAY, Color.GRAY, Color.MAGENTA, Color.GREEN));
    /**
     * wptList holds every roadbook waypoint; wptListNav holds only those with nWPN of 0 or more.
     * Both are set to null when the map is cleared.
     */
    public static List<WPT> wptList = new ArrayList<>();
    public static List<WPT> wptListNav = new ArrayList<>();
    private TextView txtMas;
    private TextView txtInfo;
    private TextView txtUTC;
    private TextView txtBearing;
    private TextView txtSpeed;
    private TextView txtDistT;
    private TextView txtRoadbook;
    private ImageButton PDF;
    RoadbookArrayAdapter adapter;
    private ImageButton btnAuto;
    Integer tulipWidth;
    Integer tulipDistHeight;
    /**
     * Metres per pixel at zoom 0 for the latitude at map-ready time; pixelSize divides it by 2 to
     * the power of the zoom.
     */
    private double meters_pixelNumerador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);

        // Rotation tells apart the two landscape directions, which share one configuration
        // orientation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        // Locks the screen to the orientation it was opened in. In landscape, ROTATION_90 gives
        // normal landscape and any other rotation gives reverse landscape.
        orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_90){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
        }

        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The map is requested only with Play services; otherwise mMap stays null and the map
        // features are skipped.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            bApiGoogle = true;
        }

        m_categoria = Util.getCATEGORIA(this);

        circleFlecha = findViewById(R.id.circleFlecha);
        imageCompass = findViewById(R.id.imageViewCompass);
        textAzWPT = findViewById(R.id.textAzWPT);
        textInfoWPT = findViewById(R.id.textInfoWPT);

        circleFlecha.setVisibility(View.GONE);

        if (bApiGoogle) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);


            if (mapFragment != null) {
                // onMapReady is called back later on the main thread; mMap is null until then.
                mapFragment.getMapAsync(this);
            }
        }

        ImageButton buttonMenu = findViewById(R.id.Menu3);
        // The menu button opens the context menu built in onCreateContextMenu.
        registerForContextMenu(buttonMenu);

        txtDistT = findViewById(R.id.DistT1);
        // A tap opens the keypad to type the total distance.
        txtDistT.setOnClickListener(view -> AjustarDistancia());
        // A long press takes the distance from the first visible roadbook row when a roadbook is
        // shown; otherwise it opens the keypad.
        txtDistT.setOnLongClickListener(v -> {
            if (listView != null){
                SetDistancia();
            }else{
                AjustarDistancia();
            }
            return true;
        });

        // Must follow the txtDistT lookup: setAText sizes that view and ends with setControles,
        // which writes to it.
        setAText();

        _distT = MainActivity.yo.distT;
    }

    //region Timer
    private void starTimer(int periodo){
        // Fixed-rate timer. Its work is posted to the UI thread because it touches views and the
        // map. Each tick refreshes the controls and runs the timeouts below. onDestroy cancels it.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    setControles();
                    contadorTicks++;
                    // Every 60 ticks (30 s at 500 ms), participant positions are fetched again
                    // while that option is on.
                    if ((0 == contadorTicks % 60) && bVerParticipantes) {
                        VerParticipantes();
                    }

                    // The scroll flag clears 20 ticks after the last stamped scroll, letting auto
                    // mode move the list again.
                    if (bListViewScroll){
                        if (contadorTicks - timeStartScroll > 20){
                            bListViewScroll = false;
                        }
                    }

                    // In the same way, 20 ticks after the last gesture, moverMapa may follow the
                    // position again.
                    if (bMoverMapaManual){
                        if (contadorTicks - tMoverMapaManual > 20){
                            bMoverMapaManual = false;
                        }
                    }


                });
            }
        }, 0, periodo);
    }
    //endregion

    //region PULSADORES
    private void setAuto(boolean auto2){
        // Takes the current mode and switches it. True turns auto off, shows the play icon and
        // displays the partial distance. False turns it on, unless no roadbook is loaded.
        if (auto2){
            btnAuto.setImageResource(android.R.drawable.ic_media_play);
            auto = false;
            txtMas.setBackgroundResource(R.drawable.border);
            txtMas.setText(Util.doubleATexto(MainActivity.yo.distP, 2));
        }else{
            if (wptList == null) { return;}
            btnAuto.setImageResource(android.R.drawable.ic_media_pause);
            auto = true;
            // Entering auto mode jumps straight to the next waypoint ahead.
            irSiguientePK();
        }
    }

    private void irSiguientePK(){

        // A new target gets its own five approach beeps.
        nBeeps = 0;
        if (listView != null) {
            // Recorro WPTList para empezar con el siguiente PK
            if (bListViewScroll) {return;}

            // Searches from the first visible row, so rows above it are never picked. For example,
            // with rows at 10.2, 10.8 and 11.5, distT 10.5 and row 0 visible, row 1 is selected
            // and 0.30 is shown. If no row lies ahead, nothing changes.
            int id = listView.getFirstVisiblePosition();
            for (int i = id; i < wptList.size(); i++) {
                if (wptList.get(i).openrally_distance >= MainActivity.yo.distT) {
                    listView.setSelection(i);
                    double distM = wptList.get(i).openrally_distance - MainActivity.yo.distT;
                    txtMas.setBackgroundResource(R.drawable.border);
                    txtMas.setText(Util.doubleATexto(distM, 2));
                    return;
                }
            }
        }else{
            txtMas.setText(Util.doubleATexto(MainActivity.yo.distP, 2));
        }
    }
    //endregion

    //region OPTIONS
    private Double pixelSize(){
        if (mMap == null) {return 0.0;}
        // Example: at the equator the numerator is about 78271.5; at zoom 10 it is divided by
        // 1024, giving about 76.4 metres per pixel.
        double digiX = Math.pow(2, mMap.getCameraPosition().zoom);
        return meters_pixelNumerador/digiX;
    }

    private void verRoadbook(){
        // The file name is built from the date and the user id inside the Tracks directory, and is
        // given to BuscaWPTs with the waypoint list.
        String nFichero = Util.dameFecha() + "_" + Util.getUserID(this);
        String ruta = Util.creaDirectorios(this, "Tracks") + File.separator + nFichero + ".gps";
        new BuscaWPTs(this, wptList, ruta);


        Drawable flechaCompass = ResourcesCompat.getDrawable(getResources(), MainActivity.yo.flecha, null);
        // A new navigation helper is made on every call, bound to the current wptListNav and the
        // compass views.
        buscaWPnavegacion = new BuscaWPnavegacion(this, wptListNav, imageCompass, flechaCompass, false, circleFlecha, imageCompass, textInfoWPT, textAzWPT);

        // The adapter and list listeners are rebuilt on each call; the tulip dialog and the paint
        // result call this again to redraw the list.
        adapter = new RoadbookArrayAdapter(this, R.layout.verwpt, wptList);
        listView = findViewById(R.id.listViewRoadbook);

        listView.setOnItemClickListener((parent, view, position, rowItem) -> {
            WPT wpt = wptList.get(position);
            if (wpt != null){
                // A waypoint whose coordinates are hidden centres the map only for category 1.
                if (!wpt.openrally_show_coordinates && Util.getCATEGORIA(this) != 1) {return;}
            }

            if (mMap == null) {return;}
            CameraPosition cameraPosition = mMap.getCameraPosition();
            float zoom = cameraPosition.zoom;
            float bearing = cameraPosition.bearing;

            // The camera jumps to the waypoint, keeping the current zoom and bearing; moveCamera
            // applies at once, without animation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                    wpt != null ? new CameraPosition.Builder().target(new LatLng(wpt.pt.getLatitude(), wpt.pt.getLongitude())).zoom(zoom).bearing(bearing).build() : cameraPosition);
            mMap.moveCamera(cameraUpdate);
        });

        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            // A long press opens the tulip size dialog for that row.
            AjustarAnchoTupila(position);
            return false;
        });

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisibleItem;

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Scrolling down stamps the start tick. Scrolling up only sets the flag, so its
                // timeout runs from the last downward scroll.
                if (this.lastFirstVisibleItem < firstVisibleItem) {
                    bListViewScroll = true;
                    timeStartScroll = contadorTicks;
                }
                if (this.lastFirstVisibleItem > firstVisibleItem) {
                    bListViewScroll = true;
                }
                // Remembered so that the next callback can tell the direction.
                this.lastFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
            }
        });


    }

    private void verWPT(int indice){
        if (listView != null) {
            // An index past the last row wraps to the first; for example, 12 in a 10-row list
            // selects row 0.
            if (indice > listView.getCount() -1 ) {indice =0;}
            listView.setSelection(indice);
        }
    }

    private void InformeEtapa() {
        if (wptList == null) {return;}
        Intent intent = new Intent(GoogleMaps.this, ResumenEtapa.class);
        Bundle b = new Bundle();
        File fich = new File(openrallyGPX);
        // Only the file name, not its directory, is passed to the report screen.
        b.putString("openrallyGPX", fich.getName());
        intent.putExtras(b);
        startActivity(intent);
    }

    private void ExportarInformeEtapa() {
        Intent intent = new Intent(this, activity_exportar.class);
        Bundle b = new Bundle();
        // The export screen is told to list .pdf files in the Tracks directory.
        b.putString("SDDIR", "/Tracks");
        b.putString(".EXT", ".pdf");
        intent.putExtras(b);
        startActivity(intent);
    }

    private void SetDistancia(){
        if (listView != null) {
            // The total distance becomes the PK of the first visible row, and the partial distance
            // restarts at zero; a beep confirms it.
            int item = listView.getFirstVisiblePosition();
            MainActivity.yo.playSound(R.raw.beep);
            MainActivity.yo.distT = wptList.get(item).getOpenrally_distance();
            MainActivity.yo.distP = 0.0;
            setControles();
        }
    }

    /**
     * Dialog for the tulip width and distance text size of the roadbook rows. It also opens the
     * drawing screen for a tulip or notes of the chosen waypoint.
     */
    public void AjustarAnchoTupila(int indice){
        WPT w = adapter.getItem(indice);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ajustes_roadbook, null);
        dialogBuilder.setView(dialogView);

        Button ok = dialogView.findViewById(R.id.buttonOK2);
        Button cancel = dialogView.findViewById(R.id.buttonCancel2);

        Button tulip = dialogView.findViewById(R.id.Tulip);
        Button notes = dialogView.findViewById(R.id.Notes);

        // Drawing needs a .gps roadbook, so for GPX files the two buttons are hidden.
        if (NombreRoadbook.isEmpty()) {
            tulip.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        }

        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity.yo);
        // Sizes are stored as strings. The pickers allow 200 to 600 for the width (default 440)
        // and 0 to 220 for the distance text (default 56).
        tulipWidth  = Integer.parseInt(mPrefs.getString("TulipWidth", "440"));
        NumberPicker aTulipWidth = dialogView.findViewById(R.id.aTulipWidth);
        aTulipWidth.setMaxValue(600);
        aTulipWidth.setMinValue(200);
        aTulipWidth.setValue(tulipWidth);
        // Picker changes only update the fields; nothing is stored until OK.
        aTulipWidth.setOnValueChangedListener((numberPicker, oldVal, newVal) -> tulipWidth = newVal);

        tulipDistHeight  = Integer.parseInt(mPrefs.getString("TulipDistHeight", "56"));
        NumberPicker aTextDist = dialogView.findViewById(R.id.aTextDist);
        aTextDist.setMaxValue(220);
        aTextDist.setMinValue(0);
        aTextDist.setValue(tulipDistHeight);
        aTextDist.setOnValueChangedListener((numberPicker, oldVal, newVal) -> tulipDistHeight = newVal);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).getAttributes();

        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        tulip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 asks PaintActivity for the tulip, 0 for the notes.
                paintActivity(w, 1);
                dialog.cancel();
            }
        });

        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paintActivity(w, 0);
                dialog.cancel();
            }
        });

        ok.setOnClickListener(v -> {
            // Saves both sizes, then rebuilds the list so the rows are drawn again.
            guardaConfiguracion("TulipWidth", tulipWidth.toString());
            guardaConfiguracion("TulipDistHeight", tulipDistHeight.toString());

            verRoadbook();
            dialog.cancel();
        });
        cancel.setOnClickListener(v -> dialog.cancel());
    }

    private void paintActivity(WPT wpt, int tulip){
        if (NombreRoadbook.isEmpty()) {return;}
        Intent intent = new Intent(GoogleMaps.this, PaintActivity.class);
        Bundle b = new Bundle();
        // The waypoint is identified by its distance times 1000, truncated: 12.3456 gives 12345.
        b.putInt("PK", (int) (wpt.openrally_distance * 1000));
        b.putInt("Tulip", tulip);
        b.putString("NombreRoadbook", NombreRoadbook);
        intent.putExtras(b);
        // The result comes back to onActivityResult under PETICION_PAINT.
        startActivityForResult(intent, PETICION_PAINT);
    }

    /**
     * Keypad dialog that edits the total distance as text and applies it on OK.
     */
    public void AjustarDistancia(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.datos_pk, null);
        dialogBuilder.setView(dialogView);

        TextView t3 = dialogView.findViewById(R.id.TextPK);
        t3.setText("");

        final TextView pk = dialogView.findViewById(R.id.pk);
        // Starts from the current total, so digits are appended to it unless the user deletes
        // first.
        pk.setText(Util.doubleATexto(MainActivity.yo.distT, 2));

        Button b0 = dialogView.findViewById(R.id.b0);
        Button b1 = dialogView.findViewById(R.id.b1);
        Button b2 = dialogView.findViewById(R.id.b2);
        Button b3 = dialogView.findViewById(R.id.b3);
        Button b4 = dialogView.findViewById(R.id.b4);
        Button b5 = dialogView.findViewById(R.id.b5);
        Button b6 = dialogView.findViewById(R.id.b6);
        Button b7 = dialogView.findViewById(R.id.b7);
        Button b8 = dialogView.findViewById(R.id.b8);
        Button b9 = dialogView.findViewById(R.id.b9);
        Button b11    = dialogView.findViewById(R.id.b11);
        Button b12    = dialogView.findViewById(R.id.b12);

        Button ok = dialogView.findViewById(R.id.bOK);
        Button cancel = dialogView.findViewById(R.id.bCancel);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = Objects.requireNonNull(dialog.getWindow()).getAttributes();

        // Places the dialog at the bottom start corner of the screen.
        wmlp.gravity = Gravity.BOTTOM | Gravity.START;
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that does not parse, such as "12..5" or an empty field, leaves both
                // distances unchanged; setControles runs anyway to refresh the panel.
                try{
                    MainActivity.yo.distT = Double.parseDouble(pk.getText().toString());
                    MainActivity.yo.distP = 0.0;
                }catch (Exception e){
                }
                setControles();

                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        b0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "0");
            }
        });

        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "1");
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "2");
            }
        });

        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "3");
            }
        });

        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "4");
            }
        });

        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "5");
            }
        });

        b6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "6");
            }
        });

        b7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "7");
            }
        });

        b8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "8");
            }
        });

        b9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + "9");
            }
        });

        b11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pk.setText(pk.getText() + ".");
            }
        });

        b12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the last character; an empty text stays empty.
                String txt = pk.getText().toString();
                int n = txt.length();
                if (n > 0) {
                    n--;
                    txt = txt.substring(0, n);
                    pk.setText(txt);
                }
            }
        });

        b12.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the whole field.
                pk.setText("");
                return false;
            }
        });
    }
    //endregion

    private void setControles(){
        // Runs on each tick and after manual distance changes. Everything in this block happens
        // only when distT differs from the last value seen.
        if (_distT != MainActivity.yo.distT) {
            _distT = MainActivity.yo.distT;
            // The camera follows the last known location at most once per tick.
            if (contadorTicks - ultimoMovimiento > 0){
                moverMapa(MainActivity.yo.locUltimaConocida);
                ultimoMovimiento = contadorTicks;
            }

            if (auto) {
                // Distance left to the first visible row, negative once passed. With a waypoint at
                // 12.40, distT 12.30 gives 0.10 and a beep; distT 12.48 gives -0.08, which is
                // below -0.07, so irSiguientePK moves to the next row.
                double distM = wptList.get(listView.getFirstVisiblePosition()).openrally_distance - MainActivity.yo.distT;

                if (distM < dSaltarSiguiente) {
                    irSiguientePK();
                }

                // Beeps only between 0.05 and 0.12 before the waypoint, at most five times; danger
                // level 3 plays the siren instead.
                if (distM < 0.12 && distM > 0.05 && nBeeps < 5) {
                    nBeeps++;
                    if (wptList.get(listView.getFirstVisiblePosition()).openrally_danger == 3) {
                        MainActivity.yo.playSound(R.raw.sirena);
                    } else {
                        MainActivity.yo.playSound(R.raw.beep);
                    }
                }

                // An overshoot is shown as its absolute value on red.
                if (distM < 0) {
                    txtMas.setBackgroundColor(Color.RED);
                    txtMas.setText(Util.doubleATexto(-distM, 2));
                } else {
                    txtMas.setBackgroundResource(R.drawable.border);
                    txtMas.setText(Util.doubleATexto(distM, 2));
                }
            }else{
                txtMas.setText(Util.doubleATexto(MainActivity.yo.distP, 2));
            }

            // Al cambiar la distancia se quita el cursor del mapa
            if (mMap != null) {
                CameraPosition cameraPosition = mMap.getCameraPosition();
                txtInfo.setText(Util.doubleATexto(cameraPosition.zoom, 0));
                if (cursor != null){
                    cursor.remove();
                    cursor = null;
                }
            }
        }

        // Refreshed on every call, whatever changed.
        txtDistT.setText(MainActivity.yo.recortaString(Util.doubleATexto(MainActivity.yo.distT, 2)));

        // Speed above 80 turns the field red; the format pads to three digits, so 7 shows as
        // "007".
        if (MainActivity.yo.velocidad > 80){
            txtSpeed.setBackgroundColor(Color.RED);
        }else{
            txtSpeed.setBackgroundResource(R.drawable.border);
        }
        txtSpeed.setText( String.format("%03d", MainActivity.yo.velocidad));
        txtBearing.setText(String.format("%03d", MainActivity.yo.rumbo) + "º");
        txtUTC.setText(Util.dameHora2());

        if (buscaWPnavegacion != null) {
            // When the helper reports a waypoint reached, the list redraws. In auto mode distT is
            // set to the helper's dWP, and _distT follows, so the next tick sees no change.
            if (buscaWPnavegacion.buscarWP(MainActivity.yo.locUltimaConocida)) {
                adapter.notifyDataSetChanged();
                if (auto) {
                    double distM = buscaWPnavegacion.dWP - MainActivity.yo.distT;
                    MainActivity.yo.distT = MainActivity.yo.distT + distM;
                    _distT = MainActivity.yo.distT;
                    // The partial distance becomes the gap from the corrected total to the
                    // helper's openrally_distance.
                    MainActivity.yo.distP = buscaWPnavegacion.openrally_distance - MainActivity.yo.distT;

                    txtDistT.setText(Util.doubleATexto(MainActivity.yo.distT, 2));
                    txtMas.setText(Util.doubleATexto(MainActivity.yo.distP, 2));
                }
            }
        }
    }

    //region MAPA
    private void moverMapa(Location loc){
        // After a recent user gesture the camera stays where the user put it, and the track is not
        // extended either.
        if (bMoverMapaManual){ return;}
        if (mMap == null) {return;}
        if (loc == null){return;}

        LatLng latLng =new LatLng(loc.getLatitude(), loc.getLongitude());

        // The live track grows with each position; without it, setCurrenTrack loads it first.
        if (myPolyline != null){
            myPoints.add(latLng);
            myPolyline.setPoints(myPoints);
        }else {
            setCurrenTrack();
        }

        // Solo se mueve la cámara una de cada tres veces
        tAnimarMapa++;if(tAnimarMapa%3 != 0) {return;}

        // The counter rises before the mode checks, so calls skipped for lack of bearing or speed
        // still count toward the three.
        CameraUpdate update;
        if (tipoMoveMap ==0) {
            //MODO NORTE
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(mMap.getCameraPosition().zoom).bearing(0).build());
        }else {
            //MODO AVANCE
            if (!(loc.hasBearing() && loc.hasSpeed())) {
                return; //Este movimiento del mapa es solo si estoy conduciendo y tengo loc
            }
            // Below 1.1 m/s, about 4 km/h, the camera stays put.
            if (loc.getSpeed() < 1.1) { return; }

            float bearing = loc.getBearing();
            float zoom = mMap.getCameraPosition().zoom;
            update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).bearing(bearing).build());
        }
        mMap.moveCamera(update);

    }

    private void setCursor(){
        if (mMap==null) {return;}
        // Radius of about 20 screen pixels, in metres: at the 76.4 m per pixel of the pixelSize
        // example, that is 1528 m.
        int radio = (int) (pixelSize() * 20);
        LatLng latLng = mMap.getCameraPosition().target;

        if (cursor != null){
            cursor.setCenter(latLng);
            // The radius is updated only when it changed since the last call, as tracked in
            // _radio.
            if (radio != _radio) {
                cursor.setRadius(radio);
            }
        }else{
            CircleOptions circleOptions = new CircleOptions()
                    .zIndex(100.0f)
                    .center(latLng)
                    .radius(radio)
                    .strokeWidth(3)
                    .strokeColor(Color.RED);
            // Get back the mutable Circle
            cursor = mMap.addCircle(circleOptions);
        }
        _radio = radio;
    }

    /**
     * Draws a blue line from the last known location to the camera centre while the user drags.
     * Its distance and bearing go in the time field until the next tick overwrites it.
     */
    private void chicle(){
        if (mMap == null) {return;}
       if (!isUserMove) {return;}
       // The old line is removed first, so a missing location leaves no line at all.
       if (currLine != null){
           currLine.remove();
       }
       if (MainActivity.yo.locUltimaConocida == null) {return;}

       setCursor();
       PolylineOptions line = new PolylineOptions().width(5).color(Color.BLUE).zIndex(101);

       LatLng from = new LatLng(MainActivity.yo.locUltimaConocida.getLatitude(), MainActivity.yo.locUltimaConocida.getLongitude());
       line.add(from);

       LatLng puntoMapa = mMap.getCameraPosition().target;
       LatLng to = new LatLng(puntoMapa.latitude, puntoMapa.longitude);
       line.add(to);
        currLine = mMap.addPolyline(line);

       Location loc2 = new Location("B");
       loc2.setLatitude(puntoMapa.latitude);
       loc2.setLongitude(puntoMapa.longitude);
       // Location.distanceTo gives metres, converted here to kilometres.
       double distance = MainActivity.yo.locUltimaConocida.distanceTo(loc2)/1000; //Km
       double b = MainActivity.yo.locUltimaConocida.bearingTo(loc2);
       // bearingTo ranges from -180 to 180; negatives are shifted, so -90 becomes 270.
       if (b < 0) {
           b += 360.;
       }


       txtUTC.setText(Util.doubleATexto(distance, 2) + " Km  @" + Util.doubleATexto(b, 0) + "º");
    }
    //endregion

    private void setAText(){
        // Finds the panel views and wires their buttons. It relies on txtDistT and the compass
        // text views already found in onCreate.
        txtInfo = findViewById(R.id.Info);
        PDF = findViewById(R.id.floatingActionButton);
        // Roadbook-only controls start hidden, and ActivaOpenrally shows them.
        PDF.setVisibility(View.GONE);
        PDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel();
            }
        });

        txtRoadbook = findViewById(R.id.textView6);
        txtRoadbook.setVisibility(View.GONE);

        //DistT
        buttonMas = findViewById(R.id.Mas1);
        buttonMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Each press moves the total by 0.01 and refreshes the panel at once.
                    MainActivity.yo.distT += 0.01;
                    setControles();
            }
        });

        buttonMenos = findViewById(R.id.Menos1);
        buttonMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.yo.distT -= 0.01;
                setControles();
            }
        });

        txtMas = findViewById(R.id.Mas);
        txtMas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In manual mode a tap zeroes the partial distance. In auto mode the field shows
                // the countdown and the tap does nothing.
                if (!auto) {
                       MainActivity.yo.distP = 0.0;
                       txtMas.setText(Util.doubleATexto(MainActivity.yo.distP, 2));
                }
            }
        });
        // Landscape (2) uses the bearing text size for this field, portrait uses the total size.
        if (orientation ==2) {
            txtMas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aBearing);
        }else{
            txtMas.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aTotal);
        }

        btnAuto = findViewById(R.id.auto);
        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAuto(auto);
            }
        });
        btnAuto.setVisibility(View.GONE);

        txtSpeed = findViewById(R.id.Speed);
        txtBearing = findViewById(R.id.Heading);
        txtUTC = findViewById(R.id.UTC);

        txtDistT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aTotal);
        textAzWPT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aBearing);
        textInfoWPT.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aBearing);
        txtBearing.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aBearing);
        txtSpeed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aBearing);
        txtUTC.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MainActivity.yo.aUTC);

        // In landscape the two panels split the width by weight; with divisionPantalla 30, the
        // data panels get 70 and the PDF panel 30.
        if (orientation ==2) {
            LinearLayout linearP = findViewById(R.id.Paneles);
            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 100 - MainActivity.yo.divisionPantalla;
            linearP.setLayoutParams(params);

            LinearLayout linearPDF = findViewById(R.id.PanelPDF);
            LinearLayout.LayoutParams paramsPDF =new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paramsPDF.weight = MainActivity.yo.divisionPantalla;
            linearPDF.setLayoutParams(paramsPDF);
        }

        // First refresh, before the map exists, so only the text fields are filled.
        setControles();
    }

    private void panel(){
        // Needs the roadbook list, so it does nothing before an open-rally file is loaded.
        if (listView == null) {return;}
        RelativeLayout v1 = findViewById(R.id.verRoadbook);
        RelativeLayout v2 = findViewById(R.id.verMapa);

        // The row is kept so that rebuilding the roadbook returns to it.
        int i = listView.getFirstVisiblePosition();
        // Applies the current mode, then advances it in the cycle 2, 0, 1: the first press shows
        // map and roadbook, the next only the map, then only the roadbook.
        switch (verMapaRoadbook) {
            case 0: {
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                verRoadbook();
                verWPT(i);
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.GONE);
                break;
            }
            case 2: {
                verRoadbook();
                verWPT(i);
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.VISIBLE);
                break;
            }
        }
        verMapaRoadbook++;
        if (verMapaRoadbook >2) {verMapaRoadbook=0;}
    }

    //region GOOGLEMAPS
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set first, because cargarConfiguracion, TipoMapa and setTrackWpts all return early while
        // the field is null.
        mMap = googleMap;

        // Restores the camera, map type and track files before the listeners are attached.
        cargarConfiguracion();

        // The location layer needs fine location permission; without it the call is skipped, and a
        // failure only shows a toast.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            try {
                mMap.setMyLocationEnabled(true);
            } catch (Exception e) {
                Toast.makeText(this, "ERROR al activar GPS", Toast.LENGTH_LONG).show();
            }
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.getUiSettings().setMyLocationButtonEnabled(true);


        // Map taps do nothing.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);

        // The popups read the list loaded now (none after a clear); each roadbook load gives them its own.
        mMap.setInfoWindowAdapter(new PopupAdapter(this, wptList != null ? wptList : new ArrayList<>()));
        mMap.setOnInfoWindowClickListener(this);

        mMap.setOnMarkerDragListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnPolylineClickListener(this);

        // Metres per pixel at zoom 0 for the latitude the camera was restored to: pi times
        // cos(latitude) times 6378137, over 256. Latitude 0 gives about 78271.5; latitude 60 gives
        // half that.
        meters_pixelNumerador = (Math.PI * Math.cos(mMap.getCameraPosition().target.latitude * Math.PI/180) * 6378137)/256;
        // Ticks every 500 ms; since it starts here, no timer runs without a map.
        starTimer(500);
        // Draws the live track of the current recording, if there is one.
        setCurrenTrack();
        CameraPosition cameraPosition = mMap.getCameraPosition();
        txtInfo.setText(Util.doubleATexto(cameraPosition.zoom, 0));
    }

    /**
     * Selects a clicked polyline for along-track measuring, or deselects it when it is clicked
     * again.
     */
    @Override
    public void onPolylineClick(@NonNull Polyline polyline) {
        // The tag is the file name set by addPolilinea or setCurrenTrack.
        String newTag = polyline.getTag().toString();
        // A second click on the selected line restores its colour and width, removes A and B, and
        // clears the selection.
        if (polylinePoints != null) {
            polylinePoints.clear();
            if (currentPolyLineTag.equals(newTag)) {
                int currIndice = indiceMyPolylinesByTag(newTag);
                // Width and colour are recomputed from the line's position in myPolylines, as
                // addPolilinea assigned them.
                int width = currIndice ==0 ? POLYLINE_STROKE_WIDTH_PX : 7;
                Integer color = buscaColorByIndicePolylinea(currIndice);
                currentPolyline.setColor(color);
                currentPolyline.setWidth(width);
                if (markerA != null) { markerA.remove();
                }
                if (markerB != null) { markerB.remove();
                }
                markerA = markerB = null;
                currentPolyLineTag = "";
                return;
            }
        }

        polylinePoints = polyline.getPoints();

        // A different line starts with A on its first vertex and B on its last, and the previous
        // selection gets its style back. When the tag already matches, as after a restore from
        // preferences, the saved indices are kept.
        if (!currentPolyLineTag.equals(newTag)) {
            indicePolyLinePointsA = 0;
            indicePolyLinePointsB = polylinePoints.size() - 1;
            if (!currentPolyLineTag.isEmpty()){
                int currIndice = indiceMyPolylinesByTag(currentPolyLineTag);
                int width = currIndice ==0 ? POLYLINE_STROKE_WIDTH_PX : 7;
                Integer color = buscaColorByIndicePolylinea(currIndice);
                currentPolyline.setColor(color);
                currentPolyline.setWidth(width);
            }
        }
        currentPolyline = polyline;
        currentPolyLineTag = newTag;

        // Markers are created or moved; indices outside the vertex list leave them unchanged.
        creaMarkersAyB(indicePolyLinePointsA, indicePolyLinePointsB);

        // Along-track distance between A and B in kilometres, shown as B's title.
        String distancia = Util.doubleATexto(calculaDistanciaSobrePolyLine(polylinePoints, indicePolyLinePointsA, indicePolyLinePointsB), 2);
        markerB.setTitle(distancia);

        Toast.makeText(this, newTag, Toast.LENGTH_SHORT).show();

        // The selected line is drawn thin and green.
        polyline.setColor(Color.GREEN);
        polyline.setWidth(3);

    }

    @Override
    public boolean onMarkerClick(@NonNull final Marker marker) {
        marker.showInfoWindow();
        irWPTporTitle(marker.getTitle());
        // Returning false lets the map's default marker behaviour run as well.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        irWPTporTitle(marker.getTitle());
    }

    /**
     * Finds the first waypoint whose name equals the marker title and shows it in the roadbook
     * with both views visible. Returns false when there is no list or no match.
     */
    private boolean irWPTporTitle(String titulo) {
        if (wptList == null) {return false;}
        for (int i = 0; i < wptList.size(); i++) {
            if (titulo.equals(wptList.get(i).name)) {
                // Forcing mode 2 makes panel show both views; panel then advances the mode to 0.
                verMapaRoadbook = 2;
                panel();
                verWPT(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (mMap == null) {return;}
        // Tags -101 and -102 mark the measuring markers A and B made by creaMarkersAyB; other
        // markers are ignored here.
        Integer id = (Integer) marker.getTag();
        if (id == -101) {
            // The dropped marker snaps to the nearest vertex of the selected line, and the
            // distance on B is recomputed. For example, A dropped beside vertex 40 then measures
            // from 40 to B.
            indicePolyLinePointsA = getIndicePolyLinePoints(polylinePoints, marker.getPosition())[0];
            marker.setPosition(polylinePoints.get(indicePolyLinePointsA));
            String distancia = Util.doubleATexto(calculaDistanciaSobrePolyLine(polylinePoints, indicePolyLinePointsA, indicePolyLinePointsB), 2);
            markerB.setTitle(distancia);
            markerB.showInfoWindow();
        } else if (id == -102) {
            indicePolyLinePointsB = getIndicePolyLinePoints(polylinePoints, marker.getPosition())[0];
            marker.setPosition(polylinePoints.get(indicePolyLinePointsB));
            String distancia = Util.doubleATexto(calculaDistanciaSobrePolyLine(polylinePoints, indicePolyLinePointsA, indicePolyLinePointsB), 2);
            markerB.setTitle(distancia);
            markerB.showInfoWindow();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        if (mMap == null) {return;}
        // Only a gesture counts as a user move. Camera moves made by this code leave it false, so
        // they do not start the manual timeout.
        isUserMove = false;
        if (currLine != null){currLine.remove();}
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isUserMove = true;
        }
    }

    @Override
    public void onCameraMove() {
        // A user's gesture (not the app's own camera moves) stamps the manual-move timeout that the
        // timer and moverMapa read.
        if (isUserMove) { bMoverMapaManual = true; tMoverMapaManual = contadorTicks; }
        chicle();
    }

    @Override
    public void onCameraMoveCanceled() {
        if (mMap == null) {return;}
        // Draws the line once more, then drops the cursor and ends the user move.
        chicle();
        if (cursor != null){
            cursor.remove();
            cursor = null;
        }
        isUserMove = false;
    }

    @Override
    public void onCameraIdle() {
        // After the move settles, the line and cursor are updated to the final centre.
        chicle();
    }
    //endregion

    //region MENU
    private void activaOpcionesMenu(){
        // Stage report and unlock key need a registered dorsal and a loaded roadbook.
        if (Util.getDORSAL(this) > 0 && wptList != null && wptList.size() > 0) {
            showOption(R.id.InformeEtapa);
            showOption(R.id.ClaveDesbloqueo);
        }else{
            desctivaOption(R.id.InformeEtapa);
            desctivaOption(R.id.ClaveDesbloqueo);
        }
    }

    /**
     * Disables an item, leaving its visibility as the menu resource set it; does nothing before
     * the context menu has been built.
     */
    private void desctivaOption(int id){
        if (menu == null) {return;}
        MenuItem item = menu.findItem(id);
        item.setEnabled(false);
    }

    /**
     * Makes an item both visible and enabled.
     */
    private void showOption(int id){
        if (menu == null) {return;}
        MenuItem item = menu.findItem(id);
        item.setVisible(true);
        item.setEnabled(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mapa, menu);

        // Kept so activaOpcionesMenu can update the items later; it stays null until the menu
        // first opens.
        this.menu = menu;

        Integer categoria = Util.getCATEGORIA(MainActivity.yo);
        MenuItem item = menu.findItem(R.id.VerParticipantes);

        // The participants item exists only for category 1, and its title shows whether they are
        // currently displayed.
        if (categoria != 1) {
            item.setVisible(false);
        } else if (bVerParticipantes) {
            item.setTitle(R.string.no_ver_participantes);
        } else {
            item.setTitle(R.string.ver_participantes);
        }

        activaOpcionesMenu();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items cover map types, camera mode, track and offline map loading, participants, reports
        // and help; unknown items go to the superclass.
        switch (item.getItemId()) {
            case R.id.Normal:{
                TipoMapa(GoogleMap.MAP_TYPE_NORMAL);
                return true;}
            case R.id.Satelite:{
                TipoMapa(GoogleMap.MAP_TYPE_SATELLITE);
                return true;}
            case R.id.Terreno:{
                TipoMapa(GoogleMap.MAP_TYPE_TERRAIN);
                return true;}
            case R.id.Hibrido:{
                TipoMapa(GoogleMap.MAP_TYPE_HYBRID);
                return true;}
            case R.id.Limpiar:{
                Limpiar();
                return true;}
            // The North and advance modes only set the field; moverMapa reads it on its next
            // camera move.
            case R.id.Norte:{
                tipoMoveMap = 0;
                return true;}
            case R.id.Avance:{
                tipoMoveMap = 1;
                return true;}
            case R.id.descargarTrack: {
                DescargarTrackActivit();
                return true;
            }
            case R.id.importarTrackDeFichero: {
                // 1 opens the import screen, 0 the file chooser.
                Track(1);
                return true;
            }
            case R.id.VerParticipantes:{
                // Turning it on fetches at once, and the timer refreshes every 60 ticks while on;
                // turning it off removes the markers.
                bVerParticipantes = !bVerParticipantes;
                if (bVerParticipantes) {
                    VerParticipantes();
                } else {
                    borrarParticipantes();
                }
                return true;}
            case R.id.Track:{
                Track(0); return true;}
            case R.id.BuscarMBTILE: {
                BuscarMapa(0);
                return true;}
            case R.id.ImportarMBTILE: {
                BuscarMapa(1);
                return true;}
            case R.id.InformeEtapa: {
                InformeEtapa();
                return true;}
            case R.id.ExportarInformeEtapa:{
                ExportarInformeEtapa();
                return true;}
            case R.id.subirTrack: {
                MainActivity.yo.SubirTrackActivity();
                return true;}
            case R.id.CNIG: {
                DescargarMBTilesCNIG();
                return true;}
            case R.id.ClaveDesbloqueo: {
                ClaveDeDesbloqueo();
                return true;}
            case R.id.acercaDe: {
                MainActivity.yo.acercaDe();
                return true;
            }
            case R.id.help: {
                MainActivity.yo.Help();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    //endregion

    static final int REQUEST_DESCARGAR_TRACK = 105;
    static final int REQUEST_GPX = 106;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request.
        if (resultCode != RESULT_OK) { return;}
        switch (requestCode) {
            case REQUEST_PATH_TRACK:
                // Several files may come back joined by ";". Each one not already in
                // fileNameTracks, by a substring test on the joined string, is appended and drawn;
                // with "a.gpx" loaded, "a.gpx;b.gps" loads only b.gps.
                String[] ff = data.getStringExtra("GetFileName").split(";");
                for (String f : ff) {
                    if (fileNameTracks.contains(f)){continue;}

                    if (fileNameTracks.isEmpty()){
                        fileNameTracks = f;
                    }else {
                        fileNameTracks = fileNameTracks + ";" + f;
                    }
                    setTrackWpts(f);
                }
                return;
            case REQUEST_MAPA:
                // Only the first chosen file is used; map type NONE makes TipoMapa draw it as an
                // overlay.
                fileNameMapaOffline = data.getStringExtra("GetFileName").split(";")[0];
                TipoMapa(GoogleMap.MAP_TYPE_NONE);
                return;
            case REQUEST_DESCARGAR_TRACK:
                // The download screen returns one file name under "nombre".
                String fichero = data.getStringExtra("nombre");
                if (!fileNameTracks.contains(fichero)) {
                    if (fileNameTracks.isEmpty()) {
                        fileNameTracks = fichero;
                    } else {
                        fileNameTracks = fileNameTracks + ";" + fichero;
                    }
                    setTrackWpts(fichero);
                }
                return;
            case REQUEST_GPX:
                // Each chosen GPX file is exported with the current category.
                String[] listaF = data.getStringExtra("GetFileName").split(";");
                for (String f : listaF) {
                    GPX gpx = new GPX(new File(f), Util.getCATEGORIA(this), this);
                    gpx.Exportar2GPS();
                }
                return;
            case PETICION_PAINT:
                //Actualizar roadbook
                RoadbookRB rb = new RoadbookRB(this, NombreRoadbook);
                // The roadbook is reread after drawing, and the list is rebuilt at the row that
                // was visible.
                wptList = rb.dameWPTs(false);
                int item = listView.getFirstVisiblePosition();
                verRoadbook();
                verWPT(item);
                return;
        }

    }

    /**
     * 0 opens the file chooser, 1 the import screen. Both list .mbtiles files in mapfiles and
     * return under REQUEST_MAPA.
     */
    private void BuscarMapa(int tipo){
        Intent intent;
        if (tipo == 0) {
            intent = new Intent(GoogleMaps.this, FileChooser.class);
        }else{
            intent = new Intent(GoogleMaps.this, ImportarFicheros.class);
        }
        Bundle b = new Bundle();

        b.putString("SDDIR", "/mapfiles");
        b.putString(".EXT", ".mbtiles");
        b.putInt("OPCIONES", 1);

        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_MAPA);
    }

    private void DescargarTrackActivit(){
        // Type 1 asks the download screen for a track; the name comes back under
        // REQUEST_DESCARGAR_TRACK.
        Intent intent = new Intent(GoogleMaps.this, Descargar.class);
        Bundle b = new Bundle();
        b.putInt("Tipo", 1); //0://Descargar Roadbook 1:Descargar Track
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_DESCARGAR_TRACK);
    }

    private void Track(int tipo){
        Intent intent;
        if (tipo == 0) {
            intent = new Intent(GoogleMaps.this, FileChooser.class);
        }else{
            intent = new Intent(GoogleMaps.this, ImportarFicheros.class);
        }

        Bundle b = new Bundle();
        b.putString("SDDIR", "/Tracks");
        // Both .gpx and .gps files are offered, separated by ";".
        b.putString(".EXT", ".gpx;.gps");
        b.putInt("OPCIONES", 1);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_PATH_TRACK);
    }

    private void TipoMapa(int tipo) {
        if (mMap == null) { return;}
        mMap.setMapType(tipo);
        // NONE hides the base map and loads the saved offline file as tiles; any other type drops
        // that overlay.
        if (tipo == GoogleMap.MAP_TYPE_NONE) {
            setTileOverlay(fileNameMapaOffline);
        } else {
            removeTileOverlay();
        }
    }

    private void VerParticipantes(){
        if (mMap == null) {return;}
        HTTPAsyncLoopj client = new HTTPAsyncLoopj();
        RequestParams params = new RequestParams();
        // Query parameters: D set to 0, and R to the rally from Util.getRALLY.
        params.put("D", "0");
        params.put("R", Util.getRALLY(this));

        client.get("app.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is read as text and parsed into markers.
                String result = new String(responseBody).trim();
                LeeJSON(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Shows the server's HTML body when there is one. If building that message
                    // throws, for example on a null body, the error message is shown instead.
                    Toast.makeText(GoogleMaps.this, getResources().getString(R.string.fallo_al_enviar) + Util.HTMLBody(new String(responseBody)), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(GoogleMaps.this, getResources().getString(R.string.fallo_al_enviar) + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                Toast.makeText(GoogleMaps.this, getResources().getString(R.string.reintento) + retryNo, Toast.LENGTH_LONG).show();
                // Each retry shows a toast; after the fifth, all requests of the client are
                // cancelled.
                if (retryNo > 4) {
                    client.client.cancelAllRequests(true);
                }
            }
        });

    }

    /**
     * Expects a JSON array of objects whose Dor, Lon and Lat values are integer strings; each
     * object becomes a participant marker.
     */
    private void LeeJSON(String result){

        try {
            JSONArray jArray  = new JSONArray(result);
            // Old markers are removed from the map before their list is emptied, which is the only
            // place they are reachable from.
            borrarParticipantes();
            markerList.clear();
            for (int i=0; i<jArray.length(); i++) {
                JSONObject jObject         = jArray.getJSONObject(i);

                PK pkLoc = new PK();
                pkLoc.pk    = Integer.parseInt(jObject.getString(TAG_DORSAL));
                pkLoc.x     = Integer.parseInt(jObject.getString(TAG_LON));
                pkLoc.y     = Integer.parseInt(jObject.getString(TAG_LAT));
                pkLoc.tipo     = jObject.getString(TAG_SOS);
                String f       = jObject.getString(TAG_F);
                // The label text is H, a dash, then F.
                pkLoc.texto    = jObject.getString(TAG_H) + "-" + f;
                verParticipante(pkLoc);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void borrarParticipantes(){
        if (mMap == null) {return;}
        // Removes the markers from the map only; LeeJSON clears the list afterwards.
        for (Marker marker : markerList) {
            marker.remove();
        }
    }

    private void verParticipante(PK n){
        if (mMap == null) {return;}
        IconGenerator iconGeneratorParticipantes = new IconGenerator(this);
        String s = n.toString(false);
        // An SOS value of "1" gives the icon the accent background.
        if (n.tipo.equals("1")) {
            iconGeneratorParticipantes.setBackground(getResources().getDrawable(R.color.colorAccent));
        }

        // Coordinates come in hundred-thousandths of a degree: a y of 4041683 gives latitude
        // 40.41683.
        LatLng latLng = new LatLng(n.y /100000., n.x /100000.);
        String text = Util.doubleATexto(n.pk, 0);
        MarkerOptions markerOptions = new MarkerOptions().
                icon(BitmapDescriptorFactory.fromBitmap(iconGeneratorParticipantes.makeIcon(text))).
                position(latLng).
                draggable(true).
                title(Util.doubleATexto(n.pk, 0)).snippet(s);

        Marker marker = mMap.addMarker(markerOptions);
        // The tag is the dorsal number.
        marker.setTag(n.pk);
        markerList.add(marker);
    }

    private void DescargarMBTilesCNIG() {
        // Opens the download page in whichever app handles web links.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://centrodedescargas.cnig.es/CentroDescargas/loadMapMovExt"));
        startActivity(i);
    }

    private void ClaveDeDesbloqueo(){
        // The key is checked against the last activated open-rally file.
        final RoadbookRB rb = new RoadbookRB(this, openrallyGPX);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Clave de desbloqueo");

        // Create EditText box to input password
        final EditText clave = new EditText(this);
        clave.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(clave);

        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String ret = clave.getText().toString();
                // Only a key the roadbook accepts reloads the tracks; otherwise nothing else
                // happens here.
                boolean bOK = rb.GetClaveDesbloqueo(ret);
                if (bOK) {HacerVisibleTracksyWaypoints(ret);}
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void HacerVisibleTracksyWaypoints(String clave){
        // Needs a current recording to hold the key.
        if (MainActivity.yo.track == null) {return;}

        MainActivity.yo.track.SetClaveDesbloqueo(clave);

        // Category 0 passes every filter in setTrackWpts, so hidden waypoints and roadbook tracks
        // are drawn.
        m_categoria = 0;

        // Selection and polyline list are reset, so colours start again from the first file.
        currentPolyLineTag = "";
        myPolylines.clear();
        // The map is cleared as in Limpiar, so that the reload does not draw every track and marker
        // twice; an offline map and the live track are drawn again.
        borraMapa();
        if (mMap != null) {TipoMapa(mMap.getMapType());}
        setCurrenTrack();

        // The waypoint lists are dropped before the reload, so setTrackWpts builds them again.
        if (wptList != null) {wptList.clear();}
        wptList = null;
        if (wptListNav != null) {wptListNav.clear();}
        wptListNav = null;
        buscaWPnavegacion = null;

        setTrackWpts(fileNameTracks);

    }
    /**
     * Custom centred toast naming a roadbook file skipped by its date window.
     */
    private void outofdateToast(String message) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.outofdate, null);

        TextView text = (TextView) layout.findViewById(R.id.textViewName);
        text.setText(message);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Loads and draws each file of a ";"-joined list by extension: .gps roadbooks through
     * RoadbookRB, .gpx through GPX. Open-rally content also fills wptList and activates the
     * roadbook panel; with several open-rally files, the last one loaded wins.
     */
    private void setTrackWpts(String name) {
        if (mMap == null) {return;}

        txtRoadbook.setVisibility(View.GONE);
        // Cleared so that only a .gps open-rally file sets it again.
        NombreRoadbook = "";

        String[] ff = name.split(";");
        for (String fichero : ff) {
            File file = new File(fichero);

            String ext = Util.dameExt(file.getName());
            if (ext.equalsIgnoreCase("gps")) {
                RoadbookRB rb = new RoadbookRB(this, fichero);
                Integer[] listDate = rb.GetFechas();
                // Dates compare as integers built from Util.dameFecha. When the third value is
                // above 0, the file loads only while today lies between listDate[2] and
                // listDate[1]; with 100 and 200, today 150 loads and 250 is skipped.
                Integer today = Integer.parseInt(Util.dameFecha());

                if (listDate[2] > 0) {
                    if ((today > listDate[1]) || (today <  listDate[2])) {
                        outofdateToast(file.getName());
                        continue;
                    }
                }


                PolylineOptions line = rb.trackReadGPS();
                if (rb.isOpenRally()) {
                    NombreRoadbook = fichero;
                    wptList = rb.dameWPTs(true);
                    ActivaOpenrally(file.getAbsolutePath());

                    // Categories 0 and 1 see the roadbook track.
                    if (m_categoria < 2) {
                        Polyline p = addPolilinea(line, file.getName());
                        p.setPattern(PATTERN_POLYLINE_DOTTED);
                    }

                    List<WPT> lwpt = rb.dameWPTs(true);
                    for (WPT wp : lwpt) {

                        // With more than one waypoint, open-rally markers are tagged with distance
                        // times 1000 and show their window. A single waypoint is drawn as a plain
                        // marker tagged -1.
                        if (wptList.size() > 1) { // No es un simple GPX
                            // Categories 2 and above skip waypoints whose coordinates are hidden.
                            if (!wp.openrally_show_coordinates && m_categoria >= 2) {continue;}
                            MarkerOptions m = wp.WPT2MarkerOptions(true, this);

                            Marker marker = mMap.addMarker(m);
                            marker.setTag((int) (wp.openrally_distance * 1000));
                            marker.showInfoWindow();
                        } else {
                            MarkerOptions m = wp.WPT2MarkerOptions(false, this);
                            mMap.addMarker(m).setTag(-1);
                        }
                    }
                } else {
                    // A plain .gps track is drawn dotted.
                    Polyline p = addPolilinea(line, file.getName());
                    p.setPattern(PATTERN_POLYLINE_DOTTED);
                }
            }

            // The extension checks ignore case, so ".GPS" and ".gpx" both match.
            if (ext.equalsIgnoreCase("GPX")) {

                GPX gpx = new GPX(file, Util.getCATEGORIA(this), this);

                if (gpx.openrally) {
                    wptList = gpx.WPTs;
                    ActivaOpenrally(file.getAbsolutePath());
                }


                List<WPT> lwpt = gpx.WPTs;
                for (WPT wp : lwpt) {
                    if (gpx.openrally) {
                        if (!wp.openrally_show_coordinates && m_categoria >= 2) {continue;}
                        MarkerOptions m = wp.WPT2MarkerOptions(true, this);

                        Marker marker = mMap.addMarker(m);
                        marker.setTag((int) (wp.openrally_distance * 1000));
                        marker.showInfoWindow();
                    } else {
                        MarkerOptions m = wp.WPT2MarkerOptions(false, this);
                        mMap.addMarker(m).setTag(-1);
                    }
                }

                List<PolylineOptions> lt = gpx.myTracks;
                for (PolylineOptions t : lt) {
                    // With open-rally content, categories above 1 get no track lines.
                    if (gpx.openrally && m_categoria > 1) { continue; }
                    Polyline p = addPolilinea(t, file.getName());
                    if (gpx.openrally) {
                        p.setPattern(PATTERN_POLYLINE_DOTTED);
                    }
                }
            }
        }
    }

    private void ActivaOpenrally(String nombre){
        // An empty list counts as no roadbook.
        if (wptList.size() ==0) {
            wptList = null;
            return;
        }

        // Popups now read this list.
        mMap.setInfoWindowAdapter(new PopupAdapter(this, wptList));
        if (wptListNav == null) {wptListNav = new ArrayList<>();}
        wptListNav.clear();
        // The navigation list keeps waypoints with nWPN of 0 or more, in roadbook order.
        for (WPT wp: wptList) {
            if (wp.nWPN < 0) {continue;}
            wptListNav.add(wp);
        }

        activaOpcionesMenu();
        btnAuto.setVisibility(View.VISIBLE);
        PDF.setVisibility(View.VISIBLE);
        verRoadbook();

        // Reopening the file used last restores the saved roadbook row.
        if (nombre.equals(openrallyGPX)) {
            verWPT(positionOpenrallyGPX);
        }

        txtRoadbook.setVisibility(View.VISIBLE);
        File file = new File(nombre);
        txtRoadbook.setText(file.getName());
        // Saved so that the next start and the unlock dialog use this file.
        guardaConfiguracion("openrallyGPX", nombre);
        openrallyGPX = nombre;
    }


    /**
     * Returns the position of the first polyline with this tag, or the list size when none
     * matches; addPolilinea uses that size as the index of the line it is about to add.
     */
    private int indiceMyPolylinesByTag(String tag) {
        int n = 0;
        for (Polyline poly: myPolylines) {
            if (poly.getTag().equals(tag)) {
                return n;
            }
            n++;
        }
        return n;
    }

    /**
     * Picks a colour by position, shifted one place from the second round on: with 8 colours, 3
     * gives CYAN, 8 gives BLUE rather than RED, and 15 gives RED.
     */
    private Integer buscaColorByIndicePolylinea(int indice) {
        int color = indice % myColors.size();
        if (indice >= myColors.size()) {
            // A partir de la segunda vuelta se desplaza un color
            color = (color + 1) % myColors.size();
        }
        return myColors.get(color);
    }

    private void setCurrenTrack() {
        if (mMap == null) {return;}
        if (MainActivity.yo.track == null) {return;}
        // The recording's points are read from its .gps file. myPoints holds the options' point
        // list, which moverMapa extends and sets back on the polyline.
        RoadbookRB rb = new RoadbookRB(this,MainActivity.yo.track.m_fichero + ".gps");
        PolylineOptions line = rb.trackReadGPS();
        line.zIndex(20);
        // Live track: green, width 11, z-index 20, clickable, and not added to myPolylines.
        line.color(Color.GREEN).width(11);
        line.clickable(true);
        myPoints = line.getPoints();
        myPolyline = mMap.addPolyline(line);
        myPolyline.setTag(MainActivity.yo.track.m_fichero);
    }

    //endregion

    //region MBTILES
    private void setTileOverlay(String filename) {
        if (mMap ==null)  {return;}
        MBTiles mbtiles = new MBTiles(filename);
        // Only a file that MBTiles opens successfully replaces the current overlay; otherwise the
        // old overlay stays.
        if (mbtiles.status) {
            removeTileOverlay();
            // Opaque tiles, with no fade-in.
            tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().transparency(0).fadeIn(false).tileProvider(mbtiles));
        }
    }

    private void removeTileOverlay(){
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }
    //endregion

    private void borraMapa(){
        if (mMap != null) {mMap.clear();}
        // Markers A and B and the cursor went with the map's overlays: they are created again when needed.
        markerA = markerB = null;
        cursor = null;
    }

    /**
     * Clears everything drawn and loaded, hides the roadbook controls, saves the settings, then
     * reloads them, so the camera stays and only the live track is drawn again.
     */
    private void Limpiar(){
        borraMapa();
        fileNameTracks = "";
        currentPolyLineTag ="";
        RelativeLayout v1 = findViewById(R.id.verRoadbook);
        v1.setVisibility(View.GONE);
        circleFlecha.setVisibility(View.GONE);
        myPolylines.clear();
        btnAuto.setVisibility(View.GONE);
        PDF.setVisibility(View.GONE);
        txtRoadbook.setVisibility(View.GONE);

        if (wptList != null) {wptList.clear();}
        wptList = null;
        if (wptListNav != null) {wptListNav.clear();}
        wptListNav = null;
        buscaWPnavegacion = null;
        // With no waypoints, auto mode goes off, and the roadbook list once its position is saved.
        if (auto) {setAuto(auto);}

        activaOpcionesMenu();
        // Runs while fileNameTracks is already empty, so the following cargarConfiguracion loads
        // no files.
        guardarConfiguracion();
        listView = null;
        cargarConfiguracion();
        setCurrenTrack();
    }

    /**
     * Styles and adds a track polyline by its file's position in myPolylines: the first is 10 px
     * wide and later ones 7, with z-index 20 plus the position and a palette colour. The third
     * distinct file gets index 2: YELLOW, width 7, z-index 22.
     */
    private Polyline addPolilinea(PolylineOptions line, String fichero) {
        int index = indiceMyPolylinesByTag(fichero);
        int width = index ==0 ? POLYLINE_STROKE_WIDTH_PX : 7;
        int color = buscaColorByIndicePolylinea(index);
        line.zIndex(20 + index);
        line.color(color).width(width);
        line.clickable(true);
        Polyline p = mMap.addPolyline(line);
        // Drawn as straight segments, not great-circle arcs.
        p.setGeodesic(false);
        myPolylines.add(p);
        p.setTag(fichero);
        // A line whose file was the saved selection is selected again, which restores A and B.
        if (fichero.equals(currentPolyLineTag)){
            onPolylineClick(p);
        }
        return p;
    }

    //region GUARDAR CONFIGURACION
    private void cargarConfiguracion(){
        // Without a map (no Play services) there is nothing to load.
        if (mMap == null) {return;}
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity.yo);
        // All values are stored as strings, and the defaults apply on a first run; map type 1 is
        // MAP_TYPE_NORMAL.
        int tipo2 =Integer.parseInt(mPrefs.getString("MapType", "1"));
        openrallyGPX = mPrefs.getString("openrallyGPX", "");
        positionOpenrallyGPX = Integer.parseInt(mPrefs.getString("PositionOpenrallyGPX", "0"));
        fileNameMapaOffline = mPrefs.getString("CurFileNameMapaOffline", "");
        currentPolyLineTag = mPrefs.getString("CurrentPolyLineTag", "");
        indicePolyLinePointsA = Integer.parseInt(mPrefs.getString("IndicePolyLinePointsA", "0"));
        indicePolyLinePointsB = Integer.parseInt(mPrefs.getString("IndicePolyLinePointsB", "0"));

        // The map type is set first, so an offline file named in preferences is loaded as an
        // overlay.
        TipoMapa(tipo2);

        double lat2 =Double.parseDouble(mPrefs.getString("Lat", "40.0"));
        double lng2 =Double.parseDouble(mPrefs.getString("Lng", "-3.0"));
        float zoom2 =Float.parseFloat(mPrefs.getString("ZoomMapa", "10"));
        float bearing =Float.parseFloat(mPrefs.getString("Bearing", "0"));
        tipoMoveMap =Integer.parseInt(mPrefs.getString("TipoMoveMapa", "1"));

        CameraUpdate update = CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(lat2, lng2))
                        .zoom(zoom2)
                        .bearing(bearing).build());
        mMap.moveCamera(update);

        fileNameTracks = mPrefs.getString("FileNameTracks", "");

        // Tracks load after the selection fields above, so addPolilinea can select the saved line
        // again.
        setTrackWpts(fileNameTracks);
        activaOpcionesMenu();
    }

    private void guardarConfiguracion(){
        // Reads the map. Without one (no Play services) nothing was loaded, so nothing is saved.
        if (mMap == null) {return;}
        int tipo2 = mMap.getMapType();
        CameraPosition cameraPosition = mMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        double lat =target.latitude;
        double lng =target.longitude;
        float zoom =cameraPosition.zoom;
        float bearing =cameraPosition.bearing;

        if (listView != null) {
            // The row position exists only while the roadbook list is shown.
            guardaConfiguracion("PositionOpenrallyGPX", Integer.toString(listView.getFirstVisiblePosition()));
        }
        guardaConfiguracion("DistT", Util.doubleATexto(MainActivity.yo.distT, 2));
        guardaConfiguracion("DistP", Util.doubleATexto(MainActivity.yo.distP, 2));

        // The camera target is kept to 6 decimals, the zoom to 1 and the bearing to 2.
        guardaConfiguracion("Lat", Util.doubleATexto(lat, 6));
        guardaConfiguracion("Lng", Util.doubleATexto(lng, 6));
        guardaConfiguracion("MapType", Integer.toString(tipo2));
        guardaConfiguracion("ZoomMapa", Util.doubleATexto(zoom,1));
        guardaConfiguracion("Bearing", Util.doubleATexto(bearing,2));
        guardaConfiguracion("TipoMoveMapa", tipoMoveMap.toString());
        guardaConfiguracion("FileNameTracks", fileNameTracks);
        guardaConfiguracion("CurFileNameMapaOffline", fileNameMapaOffline);
        guardaConfiguracion("CurrentPolyLineTag", currentPolyLineTag);
        guardaConfiguracion("IndicePolyLinePointsA", indicePolyLinePointsA.toString());
        guardaConfiguracion("IndicePolyLinePointsB", indicePolyLinePointsB.toString());
    }

    private void guardaConfiguracion(String nombre, String valor) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity.yo);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(nombre, valor);
        // apply updates the values in memory at once and writes them to disk in the background.
        prefsEditor.apply();
    }
    //endregion

    private void zoom(int direccion) {
        if (mMap == null) { return;}
        CameraPosition cameraPosition = mMap.getCameraPosition();
        LatLng target = cameraPosition.target;
        float nuevoZoom = cameraPosition.zoom;
        nuevoZoom += direccion;
        // Zoom changes by one step and never goes below 1; the level is shown in txtInfo.
        if (nuevoZoom < 1) { nuevoZoom = 1;}
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, nuevoZoom);
        txtInfo.setText(Util.doubleATexto(nuevoZoom, 0));
        mMap.moveCamera(update);
    }

    //region ACTIVITY
    @Override
    protected void onResume(){
        super.onResume();

        // The plus and minus buttons show only when verMasMenos is 1; this is checked on every
        // resume.
        if (MainActivity.yo.verMasMenos == 1) {
            buttonMas.setVisibility(View.VISIBLE);
            buttonMenos.setVisibility(View.VISIBLE);
        }else{
            buttonMas.setVisibility(View.GONE);
            buttonMenos.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its tasks stop posting to a finished activity, then saves.
        if (timer != null) {timer.cancel();}
        guardarConfiguracion();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press leaves through Salir; key repeats fall through.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Salir();
            return true;
        }

        // Keys without an Android code are identified by their scan code, which parse.dameOrden
        // maps to a command name.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyCode = event.getScanCode();
        }

        switch (MainActivity.yo.parse.dameOrden(keyCode)) {
            case "mapa":{
                Salir();
                return true;
            }
            case "auto":{
                setAuto(auto);
                return true;
            }
            case "zoomin":{
                zoom(1);
                // This case breaks instead of returning, so the key then goes on to
                // super.onKeyDown.
                break;
            }
            case "zoomout":{
                zoom(-1);
                return true;
            }
            case "scrollup":{
                if (listView != null) {
                    // Selects the next row of the roadbook.
                    listView.setSelection(listView.getFirstVisiblePosition() + 1);
                }
                return true;
            }
            case "scrolldown":{
                if (listView != null) {
                    // Selects the previous row of the roadbook.
                    listView.setSelection(listView.getFirstVisiblePosition() - 1);
                }
                return true;
            }
            case "totalbackward":{
                MainActivity.yo.distT -= 0.01;
                setControles();
                return true;
            }
            case "totalfordward":{
                MainActivity.yo.distT += 0.01;
                setControles();
                return true;
            }
            case "setdist":{
                SetDistancia();
                return true;
            }
            case "panel":{
                panel();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region METROS CALLES
    private int[] getIndicePolyLinePoints(List<LatLng> polylinePoints, LatLng desde) {
        // Linear search for the vertex nearest to desde, returning its index and the distance in
        // whole metres. An empty list gives index 0 and the start value cast to int, which is
        // Integer.MAX_VALUE.
        int indiceMasProximo = 0;
        double minDistancia = 99999999999999.;
        int i = 0;
        for (LatLng p: polylinePoints) {
            double dist = SphericalUtil.computeDistanceBetween(desde, p);
            // A strict less-than keeps the first of equally near vertices.
            if (dist < minDistancia) {
                minDistancia = dist;
                indiceMasProximo = i;
            }
            i += 1;
        }
        return new int[]{indiceMasProximo, (int) minDistancia};
    }

    private void creaMarkersAyB(Integer indice1, Integer indice2){
        // Indices outside the vertex list leave the markers as they are.
        if ((indice1 < 0) || (indice2 < 0) || (indice1 >= polylinePoints.size()) || (indice2 >= polylinePoints.size())) {
            return;
        }

        if (markerA == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .title("A")
                    .snippet("")
                    .position(polylinePoints.get(indice1))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.incon_ta));
            markerA = mMap.addMarker(markerOptions);
            // -101 and -102 are how onMarkerDragEnd tells A from B.
            markerA.setTag(-101);
            markerA.setTitle("A");
            markerA.setZIndex(3f);
        }

        if (markerB == null) {
            // B gets no title here; callers set it to the measured distance.
            MarkerOptions markerOptions = new MarkerOptions()
                    .snippet("")
                    .position(polylinePoints.get(indice2))
                    .draggable(true)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.incon_tb));
            markerB = mMap.addMarker(markerOptions);
            markerB.setTag(-102);
            markerB.setZIndex(4f);
        }

        // Existing markers are moved to the new vertices.
        markerB.setPosition(polylinePoints.get(indice2));
        markerA.setPosition(polylinePoints.get(indice1));
    }

    /**
     * Sums segment lengths between the two vertices, in either order, and returns kilometres;
     * equal or out-of-range indices give 0. With segments of 100, 200 and 300 m, indices 3 and 1
     * sum the last two segments, 500 m, and return 0.5.
     */
    private double calculaDistanciaSobrePolyLine(List<LatLng> polylinePoints, Integer indice1, Integer indice2) {
        double distanciaKM = 0.0;

        if ((indice1 < 0) || (indice2 < 0) || (indice1 >= polylinePoints.size()) || (indice2 >= polylinePoints.size())) {
            return distanciaKM;
        }

        int posicionInicio = Math.min(indice1, indice2);
        int posicionFin = Math.max(indice1, indice2);
        for(int i = posicionInicio; i < posicionFin; i++) {
            distanciaKM += SphericalUtil.computeDistanceBetween(polylinePoints.get(i), polylinePoints.get(i+1));
        }

        return distanciaKM/1000;
   }
    //endregion

    private void Salir(){
        // Saves, reports success to the caller and finishes; onDestroy then saves again.
        guardarConfiguracion();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
    }

}
