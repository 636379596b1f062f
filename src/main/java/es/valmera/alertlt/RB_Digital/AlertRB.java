/*
 * Implements a landscape screen for editing a roadbook one PK at a time, keeping a GPS odometer
 * alongside it. onCreate wires the views, copies sticker assets, loads the saved odometer and
 * roadbook path, and then opens the roadbook through setRoadbook. setTxtPK copies the current miPK
 * into the views, and getTxtPK copies the views back. guardaPK passes miPK to rb.insertPK and
 * rebuilds the one-WPT panel in setRB. Camera, file chooser, map, paint and import screens are
 * started for a result and handled in onActivityResult by request code. The handlers share the
 * state held in rb, miPK, distT and locUltimaConocida.
 */
package es.valmera.alertlt.RB_Digital;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import es.valmera.alertlt.Exportar2PDF;
import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.GPX;
import es.valmera.alertlt.ImportarFicheros;
import es.valmera.alertlt.PDFViewActivity;
import es.valmera.alertlt.PK;
import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;
import es.valmera.alertlt.WPT;
import es.valmera.alertlt.WPTView;
import es.valmera.alertlt.activity_exportar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Implements OnItemSelectedListener so the activity itself can act as the danger spinner's
 * listener.
 */
public class AlertRB extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static AlertRB yo;
    /**
     * Bearing in degrees from the last accepted fix that carried one. The setCAP button copies it
     * into Rumbo.
     */
    private float CAP;
    /**
     * Odometer in kilometres. LocationChanged adds metres divided by 1000, and setRoadbook sets it
     * from miPK.pk / 1000.
     */
    public Double distT = 0.0;

    private EditText Clear;
    private ImageButton dangerImg;
    private ImageButton fuelImg;
    private SwitchCompat switchFuel;
    private EditText Open;
    private SwitchCompat switchVerCoordenadas;
    private ImageButton GPS;
    private ImageView wptBtn;
    private TextView txtAcc;
    private TextView txtDistT;
    private EditText Rumbo;
    private EditText txtPK;
    private EditText Latitud;
    private EditText Longitud;


    /**
     * Rebuilt by setRoadbook whenever NombreRoadbook changes, and again when the paint screen
     * returns.
     */
    private RoadbookRB rb;
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * Anchor fix for odometer steps. It is null while GPS is off, and several buttons check it
     * before using a position.
     */
    private Location locUltimaConocida = null;
    /**
     * Full path of the roadbook file, persisted under "NombreRoadbook_RB". _NombreRoadbook holds
     * the short form shown in the header.
     */
    private String NombreRoadbook = "";
    private String _NombreRoadbook = "";
    /**
     * Output file for the camera intent. It is written to the saved state so the photo can still
     * be processed after the activity is recreated.
     */
    private File imageFile = null;
    /**
     * Request code for PaintActivity. It is distinct from the other codes handled in
     * onActivityResult (1, 100, 222, 1111).
     */
    final int PETICION_PAINT = 2;
    /**
     * PK currently shown and edited. The views are written into it by getTxtPK and read from it by
     * setTxtPK.
     */
    public PK miPK = null;
    private boolean onGPS = false;
    private Spinner spinner;


    /**
     * The listeners are wired before cargarConfiguracion and the roadbook load, so the first
     * setTxtPK call already finds every view bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_rb);
        yo = this;
        // Fixes the screen to landscape and keeps it awake while the odometer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        dangerImg = findViewById(R.id.dangerImg);

        spinner = findViewById(R.id.danger_spinner);
        spinner.setOnItemSelectedListener(this);

        // Spinner positions 0, 1 and 2 stand for stored danger values 0, 2 and 3. onItemSelected
        // and setTxtPK convert between the two.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,dangers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        wptBtn = findViewById(R.id.wptBtn);
        // Attaches the long-press chooser for the WPT type to wptBtn.
        setTipoWPT();

        final ImageButton primer = findViewById(R.id.primero);
        final ImageButton anterior = findViewById(R.id.anterior);
        final ImageButton siguiente = findViewById(R.id.siguiente);
        final ImageButton ultimo = findViewById(R.id.ultimo);
        final ImageButton menu=findViewById(R.id.Menu);
        final ImageButton mapa=findViewById(R.id.mapa);
        final ImageButton foto = findViewById(R.id.imageFoto1);
        final ImageButton ajustarDist = findViewById(R.id.editarDist);
        final ImageButton bBorraPK = findViewById(R.id.DeletePK);
        final ImageButton bUpdateGPS = findViewById(R.id.UpdateGPS);
        GPS = findViewById(R.id.GPS);
        final ImageButton setPK = findViewById(R.id.setPK);


        txtAcc = findViewById(R.id.Acc);
        txtDistT = findViewById(R.id.DistT1);
        txtPK = findViewById(R.id.editTextPK);
        Latitud = findViewById(R.id.editLatitud);
        Longitud = findViewById(R.id.editLongitud);
        Rumbo = findViewById(R.id.editRumbo);

        Rumbo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Saves on Search, Done, or an Enter key-down without Shift. Both branches return
                // false, so the editor's default action still runs.
                if ((actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
                        && (event == null || event.getAction() != KeyEvent.ACTION_DOWN ||
                        event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) || event != null &&
                        event.isShiftPressed()) {
                    return false;
                } else {
                    guardaPK(true);
                    return false;
                }
            }
        });

        ImageButton bCAP = findViewById(R.id.setCAP);
        bCAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix, CAP may be stale or still 0, so the heading is left untouched.
                if (locUltimaConocida != null) {
                    Rumbo.setText(Util.doubleATexto(CAP, 0));
                    guardaPK(true);
                }
            }
        });

        Open = findViewById(R.id.editOpen);
        Clear = findViewById(R.id.editClear);
        // Hidden until a PK whose type is not "menos" is shown. setTipo and wptClicked then make
        // them visible.
        Open.setVisibility(View.GONE);
        Clear.setVisibility(View.GONE);

        switchVerCoordenadas = findViewById(R.id.switchVerCoordenadas);

        switchVerCoordenadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims or undims the coordinates first, then saves so the new v flag is written.
                verCoordenadas();
                guardaPK(true);

            }
        });

        fuelImg = findViewById(R.id.fuelImg);
        switchFuel = findViewById(R.id.switchFuel);

        switchFuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fuel();
                guardaPK(true);

            }
        });


        // A long press on the menu button opens the menurb context menu, which is handled in
        // onContextItemSelected.
        registerForContextMenu(menu);

        setDistancias();
        txtDistT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AjustarDistancias();
            }
        });

        txtDistT.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press sets the odometer to the PK field value. A comma is accepted as the
                // decimal separator; text that does not parse leaves the odometer as it was.
                try {
                    distT = Double.parseDouble(txtPK.getText().toString().replaceAll(",", "."));
                } catch (NumberFormatException e) {
                    return true;
                }
                setDistancias();
                playSound(R.raw.light_switch_off);
                return true;
            }
        });

        setPK.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Creates a PK at the odometer reading. The current fix is written into the fields
                // but is only stored on the next guardaPK.
                nuevoPKfromDist(txtDistT.getText().toString());
                if (locUltimaConocida != null) {
                    Longitud.setText(Util.doubleATexto(locUltimaConocida.getLongitude(), 5));
                    Latitud.setText(Util.doubleATexto(locUltimaConocida.getLatitude(), 5));
                }
                return true;
            }
        });


        GPS.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles GPS. OnGPS and OffGPS both reset the odometer anchor.
                if (onGPS) {
                    OffGPS();
                } else {
                    OnGPS();
                }
                return true;
            }
        });


        mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MAPA();
            }
        });

        bUpdateGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix the coordinates are not changed, and a toast explains why.
                if (locUltimaConocida == null) {
                    Toast.makeText(AlertRB.this, "ERROR. GPS OFF. No se actualiza el WPT", Toast.LENGTH_LONG).show();
                    return;
                }
                Longitud.setText(Util.doubleATexto(locUltimaConocida.getLongitude(), 5));
                Latitud.setText(Util.doubleATexto(locUltimaConocida.getLatitude(), 5));
                guardaPK(true);
            }
        });

        bBorraPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AlertRB.this);
                builder.setTitle("Seguro que quieres ELIMINAR este PK");

                builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neighbour is looked up before deletion, while miPK can still be
                        // found in the roadbook. The previous PK is preferred and the next one is
                        // the fallback. The row deleted is the one whose distance is in the text
                        // field, not necessarily miPK.pk. With no previous PK damePKAnterior
                        // returns miPK itself.
                        PK pk = rb.damePKAnterior(miPK);
                        if (pk==miPK) {
                            pk = rb.damePKSiguiente(miPK);
                        }

                        if (rb.borrarPK(damePKdelEditText())) {
                            Toast.makeText(AlertRB.this, "Se ha eliminado el PK:" + txtPK.getText(), Toast.LENGTH_SHORT).show();
                            miPK = pk;
                            setTxtPK();
                        }
                        else {
                            Toast.makeText(AlertRB.this, "NO se ha podido eliminar el PK:" + txtPK.getText(), Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        ImageButton bGuardaPK = findViewById(R.id.save_btn_pk);
        bGuardaPK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies every field into miPK, stores it and refreshes the WPT panel.
                guardaPK(true);
            }
        });

        txtPK.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Same key test as the Rumbo editor. Here it creates or loads a PK at the typed
                // distance instead of saving.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null
                                && event.getAction() == KeyEvent.ACTION_DOWN
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        && (event == null || !event.isShiftPressed())) {
                    nuevoPKfromDist(txtPK.getText().toString());
                    return false;
                } else {
                    return false; // pass on to other listeners.
                }
            }
        });
        ajustarDist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog that moves this PK, and optionally later ones, to a new
                // distance.
                EditarDistanciaPK();
            }
        });


        foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        primer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes 1 to 4 mean first, previous, next and last. onNavigate saves the current
                // PK before moving.
                onNavigate(1);
            }
        });

        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(2);
            }
        });

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(3);
            }
        });

        ultimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(4);
            }
        });

        // Copies the bundled sticker folders into app-specific external storage the first time
        // only.
        getAssetsStikers(getExternalFilesDir(null));
        cargarConfiguracion();

        // No stored roadbook path: the user is asked to name a new one, and the roadbook is opened
        // from that dialog's OK button.
        if (NombreRoadbook.equals("")) {
            Toast.makeText(this, "Busca un Roadbook para poder Editarlo", Toast.LENGTH_LONG).show();
            NuevoRoadbook();
        } else {
            // setRoadbook overwrites distT with the last PK's distance, so the value loaded from
            // preferences is copied here first.
            double distGuardada = distT;
            setRoadbook(false);
            // A screen recreated after a stop (e.g. while the camera app is in front) keeps the
            // saved odometer, the PK it showed, whose fields the views restore, and the photo file
            // whose result is still to come.
            if (savedInstanceState != null) {
                distT = distGuardada;
                setDistancias();
                imageFile = (File) savedInstanceState.getSerializable("imageFile");
                try {
                    // Falls back to miPK.pk when no PK was saved. If any exception occurs, the
                    // last PK chosen by setRoadbook stays current.
                    miPK = rb.RetrivePK(1, savedInstanceState.getInt("PK", miPK.pk));
                } catch (Exception e) { }
                setTxtPK();
            }
        }


    }

    /**
     * Opens NombreRoadbook and selects its first PK (primero) or its last one. The odometer is
     * then set to that PK's distance: pk 12345 gives distT 12.345 km.
     */
    private void setRoadbook(boolean primero) {
        rb = new RoadbookRB(this, NombreRoadbook);
        txtAcc.setText("RB: " + NombreRoadbook);
        if (primero) {
            miPK = rb.damePrimerPK();
        } else {
            miPK = rb.dameUltimoPK();
        }
        setTxtPK();
        // pk is an integer in thousandths of a kilometre, that is metres, matching
        // damePKdesdeString.
        distT = miPK.pk / 1000.0;
        setDistancias();
    }

    /**
     * Saves without refreshing the panel, because setTxtPK below calls setRB anyway. An unknown
     * code leaves miPK unchanged but still redraws it.
     */
    private void onNavigate(int code) {
        guardaPK(false);
        switch (code) {
            case 1:
                miPK = rb.damePrimerPK();
                break;
            case 2:
                miPK = rb.damePKAnterior(miPK);
                break;
            case 3:
                miPK = rb.damePKSiguiente(miPK);
                break;
            case 4:
                miPK = rb.dameUltimoPK();
                break;
        }
        setTxtPK();
    }

    /**
     * Converts the distance text to metres (unparseable text gives 0) and obtains the PK for it
     * through rb.RetrivePK. It is inserted at once, so the new distance is kept even before any
     * other edit. An SQLException is rethrown unchecked.
     */
    private void nuevoPKfromDist(String dist) {
        int pk = damePKdesdeString(dist);
        try {
            miPK = rb.RetrivePK(1,pk);
            rb.insertPK(miPK);
        } catch (SQLException throwables) {
            throw new RuntimeException(throwables);
        }
        setTxtPK();
    }

    /**
     * Does nothing while no PK is current, for example during a GPX import. actualizar controls
     * whether the WPT panel is rebuilt after insertPK.
     */
    private void guardaPK(boolean actualizar) {
        if (miPK==null) return;

        getTxtPK();
        rb.insertPK(miPK);
        if(actualizar) setRB();
    }


    /**
     * Each field group sits in its own try, so a bad value in one does not stop the others. Empty
     * fields keep miPK's previous value. If getTag throws, pk has already been updated but tipo,
     * open and clear have not.
     */
    private void getTxtPK() {
        if (miPK==null) return;
        try {
            miPK.pk = damePKdelEditText();
            miPK.tipo = wptBtn.getTag().toString();

            // The "menos" type has no open or clear values, so both are stored as -99, the same
            // marker setTxtPK uses for absent data.
            if (miPK.tipo.equals("menos")) {
                miPK.open = -99;
                miPK.clear = -99;
            } else {
                 if (!Open.getText().toString().matches("")){
                     miPK.open = Integer.parseInt(Open.getText().toString());
                 }
                if (!Clear.getText().toString().matches("")) {
                    miPK.clear = Integer.parseInt(Clear.getText().toString());
                }
            }
        } catch (Exception e) {}

        try {
            if (!Latitud.getText().toString().matches("")) {
                // Degrees are stored as integer millionths, truncated. For example 40.416775
                // becomes 40416775, and setTxtPK divides by 1E6 to show it again.
                miPK.y = (int) (Double.parseDouble(Latitud.getText().toString()) * 1E6);
            }
        } catch (Exception e) {}

        try {
            if (!Longitud.getText().toString().matches("")) {
                miPK.x = (int) (Double.parseDouble(Longitud.getText().toString()) * 1E6);
            }
        } catch (Exception e) {}

        // v and fuel are stored as 1 or 0 from their switches, and setTxtPK restores them with the
        // same test.
        if (switchVerCoordenadas.isChecked())
            miPK.v = 1;
        else
            miPK.v = 0;

        if (switchFuel.isChecked())
            miPK.fuel = 1;
        else
            miPK.fuel = 0;

        try {
            if (!Rumbo.getText().toString().matches("") ) {
                // Only whole degrees parse. Text such as "12.5" throws, and the previous rumbo is
                // kept.
                miPK.rumbo = Integer.parseInt(Rumbo.getText().toString());
            }
        } catch (Exception e) {}
    }


    /**
     * Fills every editor from miPK and then rebuilds the WPT panel. Values of -99 in x or rumbo
     * clear the corresponding fields.
     */
    private void setTxtPK() {
        txtPK.setText(Util.doubleATexto(miPK.pk / 1000.0, 1,2));

        // Only x is checked. When x is -99, both coordinate fields are cleared together.
        if (miPK.x != -99) {
            Latitud.setText(Util.doubleATexto(miPK.y / 1E6, 5));
            Longitud.setText(Util.doubleATexto(miPK.x / 1E6, 5));
        } else {
            Latitud.setText("");
            Longitud.setText("");
        }
        switchVerCoordenadas.setChecked(miPK.v == 1);
        verCoordenadas();

        switchFuel.setChecked(miPK.fuel == 1);
        Fuel();

        // Maps stored danger 0, 2 or 3 to position 0, 1 or 2. For example, danger 3 selects
        // position 2, "3 !!!".
        if (miPK.danger==0) spinner.setSelection(miPK.danger);
        else spinner.setSelection(miPK.danger-1);

        if (miPK.rumbo != -99) {
            Rumbo.setText(String.valueOf(miPK.rumbo));
        } else {
            Rumbo.setText("");
        }

        // Sets the type icon, the Open and Clear fields, and wptBtn's tag, which getTxtPK reads
        // back as tipo.
        setTipo(miPK);
        setRB();
    }

    /**
     * Rebuilds the panel with at most one WPT view: the first one whose openrally_distance in
     * kilometres, times 1000, lies within 0.01 of miPK.pk. For example, pk 12345 matches
     * openrally_distance 12.345. With no match the panel is left empty.
     */
    private void setRB() {
        LinearLayout lista = findViewById(R.id.pkRB);
        lista.removeAllViews();
        final ArrayList<WPT> listaWPT =  rb.dameWPTs(false);
        WPTView wptViewAdapter= new WPTView(this,listaWPT);
        for (int j = 0; j< listaWPT.size(); j++) {
            WPT mip = listaWPT.get(j);
            if (Math.abs(miPK.pk - mip.openrally_distance*1000.)<.01) {
                final View vi = wptViewAdapter.getView(j);

                ImageView tulip = vi.findViewById(R.id.imageViewTulip);
                // A tap on the tulip image opens PaintActivity with flag 1, and a tap on the notes
                // image opens it with flag 0.
                tulip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paintActivity(1);
                    }
                });

                ImageView imageView = vi.findViewById(R.id.imageViewNotes);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paintActivity(0);
                    }
                });
                lista.addView(vi);
                break;
            }
        }
    }

    /**
     * Request codes handled in onActivityResult, together with PETICION_PAINT and
     * REQUEST_PATH_TRACK.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_CODE_BUSCAR = 100;
    static final int REQUEST_CODE_MAPA = 222;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that are cancelled or failed are ignored for every request code.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // Attaches the captured photo to miPK, then redraws the panel so the new image
                // appears.
                guardaImgen();
                setRB();
                break;
            case REQUEST_CODE_BUSCAR:
                // The file chooser returns the selected path in "GetFileName". The roadbook is
                // reopened at its last PK.
                NombreRoadbook = data.getStringExtra("GetFileName");
                set_NombreRoadbook();
                setRoadbook(false);
                break;
            case REQUEST_CODE_MAPA:
                try {
                    // Sets rb.bCrearNuevaListaWPT, then loads the PK the map returned. Exceptions
                    // are swallowed, leaving the previous miPK.
                    rb.bCrearNuevaListaWPT = true;
                    miPK = rb.RetrivePK(1, data.getIntExtra("PK", 0));
                    setRB();
                    setTxtPK();
                } catch (Exception e) { }
                // MAPA turned GPS off before launching the map, so it is turned back on only if
                // the map reports it as on.
                if (data.getBooleanExtra("GPS", false)) OnGPS();
                setDistancias();
                break;
            case REQUEST_PATH_TRACK:
                String nombreFichero = data.getStringExtra("GetFileName");
                // The importer may return several entries separated by ';', and only the first is
                // used.
                nombreFichero = nombreFichero.split(";")[0];

                ImportarDesdeGPX(nombreFichero);
                break;
            case PETICION_PAINT:
                try{
                    // The roadbook is reopened from its file and the PK reloaded, so the panel
                    // shows what PaintActivity stored.
                    rb = new RoadbookRB(this, NombreRoadbook);
                    miPK = rb.RetrivePK(1, data.getIntExtra("PK", 0));
                } catch (Exception e) { }
                setRB();
                break;
        }
    }

    /**
     * Lets the user type the odometer value. Text that does not parse, including a comma decimal
     * such as "12,5", leaves distT unchanged.
     */
    private void AjustarDistancias() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setTextSize(30);
        input.setText(Util.doubleATexto(distT, 2));
        builder.setView(input);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    distT = Double.parseDouble(input.getText().toString());
                } catch (Exception e) {}
                txtDistT.setText(Util.doubleATexto(distT, 2));
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Distance in the PK field, converted to integer metres.
     */
    private int damePKdelEditText() {
        return damePKdesdeString(txtPK.getText().toString());
    }

    /**
     * Converts kilometre text to integer metres, returning 0 on unparseable or null text. The
     * 0.0001 offset guards against binary rounding before truncation: "1,005" parses to
     * 1.00499999…, and truncation without the offset would give 1004 instead of 1005.
     */
    private int damePKdesdeString(String p) {
        double d = 0.0;
        try {
            d = Double.parseDouble(p.replaceAll(",", "."));
        } catch (Exception e) {
            return 0;
        }
        return (int) ((d + .0001) * 1000);
    }

    /**
     * The photo is named after the PK field's distance, using 0 when it does not parse. A second
     * photo at the same distance therefore gets the same file name.
     */
    private File createImageFile() throws IOException {
        float pk;
        try {
            pk = Float.parseFloat(txtPK.getText().toString().replaceAll(",", "."));
        } catch (Exception e) {
            pk = 0;
        }
        File storageDir = Util.creaDirectorios(this,"Tracks", "Images");
        return new File(storageDir, Util.doubleATexto(pk, 3, 2) + ".jpg");
    }

    /**
     * Stores the current edits first so PaintActivity loads the latest PK. The tulip flag, PK
     * distance and roadbook path travel in the extras.
     */
    private void paintActivity(int tulip) {
        getTxtPK();
        rb.insertPK(miPK);
        Intent i = new Intent(this, PaintActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("PK",miPK.pk);
        bundle.putInt("Tulip", tulip);
        bundle.putString("NombreRoadbook", NombreRoadbook);
        i.putExtras(bundle);
        startActivityForResult(i, PETICION_PAINT);
    }

    /**
     * Launches only if a camera app resolves the intent and the output file could be created.
     * imageFile is reset so a failed creation blocks the launch.
     */
    private void dispatchTakePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
            }
            if (imageFile != null) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // getUriForFile throws IllegalArgumentException unless this authority is a
                // FileProvider declared in the manifest whose paths cover imageFile.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "es.valmera.PDFroadbook.provider",
                                imageFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Asks for a text key and passes it to rb.SetClaveDesbloqueo exactly as typed.
     */
    private void ClaveDeDesbloqueo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AlertRB.this);
        builder.setTitle("Clave de desbloqueo");
        final EditText clave = new EditText(AlertRB.this);
        clave.setInputType(InputType.TYPE_CLASS_TEXT);

        builder.setView(clave);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String claveDesbloqueo = clave.getText().toString();
                rb.SetClaveDesbloqueo(claveDesbloqueo);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * The dialog uses eight-digit numeric dates following the "aaaammdd" hint. When both stored
     * values are 0, only the hints are shown; otherwise index 2 fills the first field and index 1
     * the second. SetFechas receives the fields in that order.
     */
    private void FechasMinMax() {
        Integer[] dm = rb.GetFechas();

        AlertDialog.Builder builder = new AlertDialog.Builder(AlertRB.this);
        builder.setTitle("Fechas mínima y máxima del Roadbook");
        final EditText min = new EditText(AlertRB.this);
        min.setInputType(InputType.TYPE_CLASS_NUMBER);

        final EditText max = new EditText(AlertRB.this);
        max.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (dm[1]==0 && dm[2]==0) {
            min.setHint("aaaammdd");
            max.setHint("aaaammdd");
        }
        else {
            min.setText(dm[2].toString());
            max.setText(dm[1].toString());
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(min);
        layout.addView(max);

        builder.setView(layout);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int mind = Integer.parseInt(min.getText().toString());
                int maxd = Integer.parseInt(max.getText().toString());
                rb.SetFechas(mind, maxd);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Opens the file chooser in /Tracks, filtered to .gps files. The choice arrives under
     * REQUEST_CODE_BUSCAR.
     */
    private void BuscarRoadbookActivity() {
        Intent intent = new Intent(this, FileChooser.class);
        Bundle bundle = new Bundle();
        bundle.putString("SDDIR","/Tracks");
        bundle.putString(".EXT",".gps");
        bundle.putInt("OPCIONES", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_BUSCAR);
    }

    /**
     * Keeps only the last path segment, with Util.quitaExtension applied, for the GPS header text.
     */
    private void set_NombreRoadbook() {
        _NombreRoadbook = new File(NombreRoadbook).getName();
        _NombreRoadbook = Util.quitaExtension(_NombreRoadbook);
    }
    /**
     * The track is always imported. PKs are imported only when the GPX is marked openrally, and in
     * that case the roadbook reopens at its first PK, which also resets the odometer.
     */
    private void ImportarDesdeGPX(String nombreFichero) {

        File gpx = new File(nombreFichero);
        GPX openrally_gpx = new GPX(gpx, 0, this);

        rb.ImportarTrack(openrally_gpx.tracks);

        if (!openrally_gpx.openrally) {
            Toast.makeText(this,"El GPX no era de tipo OPENRALLY. NO se importarán PKs, solo el track", Toast.LENGTH_LONG).show();
            return;
        }

        // Clearing miPK makes guardaPK, getTxtPK and onItemSelected do nothing until setRoadbook
        // selects a new PK.
        miPK = null;
        ArrayList<WPT> WPTs = openrally_gpx.WPTs;
        int num = rb.InsertarPKs(WPTs);
        Toast.makeText(this,"Se importaron "+num+" PKs", Toast.LENGTH_LONG).show();
        setRoadbook(true);
    }


    /**
     * Decodes the photo from imageFile, scales it with Util.EscalaBitmap and a size of 360, and
     * attaches it as notes. The field edits are copied into miPK first so insertPK does not store
     * stale values.
     */
    private void guardaImgen () {
        Bitmap bMap = BitmapFactory.decodeFile(imageFile.toString());
        bMap = Util.EscalaBitmap(bMap, 360);
        getTxtPK();
        try {
            miPK.setNotes(bMap);
            rb.insertPK(miPK);
        }
        catch (Exception e)
        {
            Toast.makeText(this,"Error al escalar la foto", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a listener that routes fixes to LocationChanged and shows toasts for provider
     * changes. It requests GPS updates with a minimum time and distance of 0. Without
     * fine-location permission it returns without requesting updates.
     */
    private void GPS() {

        locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                LocationChanged(location);
            }

            public void onProviderDisabled(String provider) {
                gpsOFF();
            }

            public void onProviderEnabled(String provider) {
                gpsON();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locListener);
        }
        catch (Exception e) {

            Toast.makeText(AlertRB.this, "ERROR al activar GPS", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Clears locListener after removing it, so a second call does nothing.
     */
    private void apagarGPS() {
        if (locListener != null) {
            locManager.removeUpdates(locListener);
            locListener = null;
        }
    }


    private void gpsON() {
        Toast.makeText(this, "GPS ON", Toast.LENGTH_LONG).show();
    }

    private void gpsOFF() {
        Toast.makeText(this, "GPS OFF", Toast.LENGTH_LONG).show();
    }

    private void setDistancias() {
        txtDistT.setText(Util.doubleATexto(distT, 2));
    }

    /**
     * Ignores fixes with accuracy worse than 30 m. Every accepted fix updates the header and goes
     * to rb.addLocationToTrack. The first fix only becomes the anchor. A later fix adds its
     * straight-line distance in kilometres once it is 5 m or more from the anchor: 12.5 m adds
     * 0.0125.
     */
    private void LocationChanged(Location location) {
        if (location==null) return;
        if (location.getAccuracy() > 30) return;

        String rumbo;
        if (location.hasBearing()) {
            rumbo = Util.doubleATexto(location.getBearing(), 0) + "º";
            CAP = location.getBearing();
        }
        else {
            rumbo = "---º";
        }
        txtAcc.setText("RB: " + _NombreRoadbook
                + "  " + rumbo + "  "
                + Util.doubleATexto(location.getLatitude(),5)
                + "  " + Util.doubleATexto(location.getAccuracy(), 0)
                + "  " + Util.doubleATexto(location.getLongitude(),5));

       rb.addLocationToTrack(location);

        if (locUltimaConocida == null) {
            locUltimaConocida = location;
            return;
        }

        double distancia = locUltimaConocida.distanceTo(location);
        // The anchor is not moved on small steps, so slow movement still adds up once it reaches 5
        // m from the anchor.
        if (distancia < 5) {
            // desplazamientos menores de 5 m no se suman
            return;
        }

        distT = distT + (distancia / 1000.);
        setDistancias();
        locUltimaConocida = location;
    }

    /**
     * Clears the anchor so the gap while GPS is off is never added to the odometer when it is
     * turned back on.
     */
    private void OffGPS() {
        onGPS = false;
        locUltimaConocida = null;
        apagarGPS();
        GPS.setImageResource(R.drawable.off);
        txtAcc.setText("RB: " + _NombreRoadbook);
        playSound(R.raw.light_switch_off);
    }

    /**
     * Starts from a null anchor, so the first fix after switching on adds no distance.
     */
    private void OnGPS() {
        onGPS = true;
        locUltimaConocida = null;
        GPS();
        GPS.setImageResource(R.drawable.on);

        playSound(R.raw.light_switch_off);
    }

    /**
     * Saves the odometer and roadbook path, then removes location updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        guardarConfiguracion();
        apagarGPS();
    }

    @Override
    public void onStop() {
        // Saving here as well keeps the odometer if the process is ended while the activity is
        // stopped.
        super.onStop();
        guardarConfiguracion();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads "imageFile" and "PK" back when the activity is recreated.
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageFile", imageFile);
        if (miPK != null) outState.putInt("PK", miPK.pk);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menurb, menu);
    }

    /**
     * Each handled item returns true. Anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.BuscarRoadbook:
                BuscarRoadbookActivity();
                return true;
            case R.id.ImportarGPX:
                Track(1);
                return true;
            case R.id.ExportarGPX:
                ExportarGPX();
                return true;
            case R.id.Exportar2PDF:
                Exportar2PDF();
                return true;
            case R.id.SetFechas:
                FechasMinMax();
                return true;
            case R.id.CrearRoadbook:
                NuevoRoadbook();
                return true;
            case R.id.ClaveDesbloqueo:
                ClaveDeDesbloqueo();
                return true;
            case R.id.AyudaRB:
                Ayuda();
                return true;
            case R.id.VACUUM:
                if (rb!=null)
                    rb.VACUUM();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Starts the PDF export only when rb.dameWPTs(false) returns a list, passing the roadbook path
     * as "openrally".
     */
    private void Exportar2PDF() {

            if (rb.dameWPTs(false)!=null) {
                Intent intent = new Intent(this, Exportar2PDF.class);
                Bundle bundle = new Bundle();
                bundle.putString("openrally", NombreRoadbook);
                intent.putExtras(bundle);
                startActivity(intent);
            }
    }

    private static final int REQUEST_PATH_TRACK = 1111;

    /**
     * Mode 0 uses FileChooser; any other mode uses ImportarFicheros. The result comes back under
     * REQUEST_PATH_TRACK, and only the first ';' entry is imported.
     */
    private void Track(int mode) {
        Intent intent;
        if (mode==0)
            intent = new Intent(this, FileChooser.class);
        else
            intent = new Intent(this, ImportarFicheros.class);

        Bundle bundle = new Bundle();
        bundle.putString("SDDIR","/Tracks");
        bundle.putString(".EXT",".gpx;.gps");
        bundle.putInt("OPCIONES", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PATH_TRACK);
    }

    /**
     * Opens Lexico.pdf from the app's PDF directory in the PDF viewer.
     */
    private void Ayuda () {
        Intent intent = new Intent(this, PDFViewActivity.class);
        Bundle bundle = new Bundle();
        File pdfDir = Util.creaDirectorios(this,"PDF");
        File file = new File(pdfDir, "Lexico.pdf");
        bundle.putString("fileName", file.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The odometer is stored as text. The defaults, "0.0" and an empty path, lead onCreate to
     * prompt for a new roadbook.
     */
    private void cargarConfiguracion() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        distT = Double.parseDouble(preferences.getString("DistT_RB", "0.0"));
        NombreRoadbook = preferences.getString("NombreRoadbook_RB","");
        set_NombreRoadbook();
        setDistancias();
    }

    private void guardarConfiguracion() {
        // Stored with two decimals, so finer odometer precision is lost across restarts.
        guardaConfiguracion("DistT_RB", Util.doubleATexto(distT, 2));
        guardaConfiguracion("NombreRoadbook_RB", NombreRoadbook);
    }

    private void guardaConfiguracion(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply() writes asynchronously, so a read in the same moment sees the in-memory value.
        editor.apply();
    }


    /**
     * Each call creates its own player, which is released when playback finishes.
     */
    private void playSound(int id) {
        MediaPlayer m = MediaPlayer.create(this, id);
        m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        m.start();
    }

    /**
     * Opens the export screen for .gps files in /Tracks without waiting for a result.
     */
    private void ExportarGPX() {
        Intent i = new Intent(this, activity_exportar.class);
        Bundle bundle = new Bundle();
        bundle.putString("SDDIR", "/Tracks");
        bundle.putString(".EXT", ".gps");
        i.putExtras(bundle);
        startActivity(i);
    }


    /**
     * Passes the current PK, the roadbook and the GPS state, and switches GPS off before
     * launching. onActivityResult restores the PK and, if requested, GPS.
     */
    private void MAPA() {
        Intent intent = new Intent(this, GoogleMaps2.class);

        Bundle bundle = new Bundle();
        bundle.putInt("PK", miPK.pk);
        bundle.putString("ROADBOOK", NombreRoadbook);
        bundle.putBoolean("GPS", onGPS);
        intent.putExtras(bundle);
        OffGPS();
        startActivityForResult(intent, REQUEST_CODE_MAPA);
    }

    /**
     * The trimmed name becomes <Tracks dir>/<name>.gps. setRoadbook then opens that path and
     * selects its last PK.
     */
    private void NuevoRoadbook() {
        AlertDialog.Builder builder=new AlertDialog.Builder(AlertRB.this);
        builder.setTitle("Nombre del Roadbook");

        final EditText input = new EditText(AlertRB.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setTextSize(30);
        builder.setView(input);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NombreRoadbook =  input.getText().toString().trim();
                NombreRoadbook = Util.creaDirectorios(AlertRB.this,"Tracks") + "/" + NombreRoadbook + ".gps";
                set_NombreRoadbook();
                setRoadbook(false);
                Toast.makeText(getApplicationContext(),"Roadbook creado:"+ NombreRoadbook, Toast.LENGTH_LONG).show();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Shows the current distance next to an editable new one. The checkbox is passed to
     * rb.updateDist as desdeAqui.
     */
    private void EditarDistanciaPK() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.editar_dist,null);
        alertDialogBuilder.setView(promptsView);
        TextView textViewDist = (TextView)promptsView.findViewById(R.id.textViewDist);

        textViewDist.setText(txtPK.getText().toString());
        final EditText editTextNewDist = (EditText)promptsView.findViewById(R.id.editTextNewDist);
        final CheckBox checkBox = (CheckBox)promptsView.findViewById(R.id.checkBox);

        editTextNewDist.setText(txtPK.getText().toString());

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int nuevoPK = damePKdesdeString(editTextNewDist.getText().toString());

                int pkaActualizar = damePKdesdeString(txtPK.getText().toString());

                boolean desdeAqui = checkBox.isChecked();
                // updateDist runs before guardaPK, because guardaPK reads the PK field, which must
                // still hold the old distance at this point and is changed on the next line.
                rb.updateDist(nuevoPK, pkaActualizar, desdeAqui);
                txtPK.setText(editTextNewDist.getText().toString());
                guardaPK(true);
            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public void getAssetsStikers(File salida) {
        File fileT = new File(salida,"Stikers");
        if (fileT.exists()) return;
        AssetManager assetManager = getAssets();

        try {
            String[] assetFiles = getAssets().list("Stikers");
            if (assetFiles.length==0) return;
            for (String carpeta : assetFiles) {
                String[] assetConjuntos = getAssets().list("Stikers/"+carpeta);
                if (assetConjuntos.length==0) continue;
                Util.creaDirectorios(this,"Stikers", carpeta);
                String PATH = "Stikers/"+carpeta+"/";

                for (String nombreAsset : assetConjuntos) {
                    // Each asset is read in one call into a buffer sized by available(), then
                    // written whole to the target file.
                    File targetFile =  new File(salida +"/" + PATH + nombreAsset);
                    try {
                        InputStream in = assetManager.open(PATH + nombreAsset);
                        try {
                            byte[] buffer = new byte[in.available()];
                            in.read(buffer);
                            try {
                                OutputStream out = Files.newOutputStream(targetFile.toPath());
                                out.write(buffer);
                                in.close();
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /*----------------------PARA SPINNER----------*/
    String[] dangers = { "none","2 !!", "3 !!!" };


    /**
     * Stores danger as 0 for position 0 and pos + 1 otherwise (1 gives 2, 2 gives 3), matching
     * setTxtPK's reverse mapping. Position 0 hides the danger icon.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (miPK == null) return;
        if (pos == 0)
            miPK.danger = pos;
        else
            miPK.danger = pos+1;
        switch (pos) {
            case (0):
                dangerImg.setVisibility(View.INVISIBLE);
                break;
            case (1):
                dangerImg.setVisibility(View.VISIBLE);
                dangerImg.setImageResource(R.drawable.danger2);
                break;
            case (2):
                dangerImg.setVisibility(View.VISIBLE);
                dangerImg.setImageResource(R.drawable.danger3);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /*----------------------PARA WPTS----------*/

    private void setTipoWPT() {
        // A long press opens the wpt_chooser layout in a dialog. Nothing in this method dismisses
        // it.
        wptBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Dialog dialog = new Dialog(AlertRB.this);
                dialog.setTitle("WPT:");
                dialog.setContentView(R.layout.wpt_chooser);
                dialog.show();
                return false;
            }
        });
    }

    /**
     * The clicked view's tag names a drawable. "menos" shows the "nomenos" image but keeps "menos"
     * as wptBtn's tag, which getTxtPK and setTipo test for. If no drawable matches, the icon and
     * tag stay as they were, but Open and Clear visibility still changes.
     */
    public void wptClicked(View v) {
        String id = v.getTag().toString();
        if (id.equals("menos")) {
            id = "nomenos";
        }

        String drawableId = "drawable/"+id;
        int imageResource = getApplicationContext().getResources().getIdentifier(drawableId, null, getApplicationContext().getPackageName());

        if (imageResource>0) {
            Drawable drawable = ResourcesCompat.getDrawable(getApplicationContext().getResources(), imageResource, null);
            wptBtn.setImageDrawable(drawable);
            wptBtn.setTag(v.getTag());
        }
        if (id.equals("nomenos")) {
            Open.setVisibility(View.GONE);
            Clear.setVisibility(View.GONE);
        }
        else {
            Open.setVisibility(View.VISIBLE);
            Clear.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the fuel icon only while the fuel switch is on.
     */
    private void Fuel() {
        if (switchFuel.isChecked())
            fuelImg.setVisibility(View.VISIBLE);
        else
            fuelImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Full opacity marks coordinates flagged visible (v = 1); half opacity marks them hidden.
     */
    private void verCoordenadas() {
        if (switchVerCoordenadas.isChecked()) {
            Longitud.setAlpha((float)1.0);
            Latitud.setAlpha((float)1.0);
        }
        else {
            Longitud.setAlpha((float)0.5);
            Latitud.setAlpha((float)0.5);
        }
    }

    /**
     * Reads tipo from pk but open and clear from miPK; setTxtPK passes miPK. A tipo with no
     * matching drawable keeps the previous icon and tag, which getTxtPK then stores as tipo.
     */
    private void setTipo(PK pk) {
        if (pk.tipo.equals("menos")) {
            Open.setText("");
            Clear.setText("");
            Open.setVisibility(View.GONE);
            Clear.setVisibility(View.GONE);
            wptBtn.setImageResource(R.drawable.nomenos);
            wptBtn.setTag(pk.tipo);
        } else {
            Open.setText(String.valueOf(miPK.open));
            Clear.setText(String.valueOf(miPK.clear));
            Open.setVisibility(View.VISIBLE);
            Clear.setVisibility(View.VISIBLE);
            String id = "drawable/" + pk.tipo;
            int imageResource = getApplicationContext().getResources().getIdentifier(id, null, getApplicationContext().getPackageName());

            if (imageResource>0) {
                Drawable drawable = ResourcesCompat.getDrawable(getApplicationContext().getResources(), imageResource, null);
                wptBtn.setImageDrawable(drawable);
                wptBtn.setTag(pk.tipo);
            }
        }
    }

}
