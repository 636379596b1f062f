/*
 * Lets the user draw over one image of a roadbook point and save it back. onCreate reads the point
 * number, the roadbook name and the Tulip flag from the Intent, loads that point through
 * RoadbookRB, and hands either its image or its notes bitmap to the DrawingView. The toolbar
 * buttons pass a tool code, colour, brush size, arrow or cap type, and fill, dash and snap flags
 * to the view, and keep the activity's mirror flags and highlights in step. Text and stickers
 * become a bitmap in stickerBitmap, which setStikerPreView scales and rotates with scaleX and
 * rotationInDegree before handing it to the view. Save crops and scales the view's drawing cache,
 * writes it into the PK through insertPK, and returns the point number as the result; scaleX is
 * also persisted in the default SharedPreferences.
 */
package es.valmera.alertlt.RB_Digital;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.valmera.alertlt.PK;
import es.valmera.alertlt.R;
import es.valmera.alertlt.Util;

public class PaintActivity extends AppCompatActivity {

    /**
     * Passed to startActivityForResult in SeleccionaStiker and compared in onActivityResult; any
     * value works as long as both places use this constant.
     */
    public static final int  SELECT_STICKER_REQUEST_CODE = 123 ;
    /**
     * Reused by every preview: setStikerPreView resets it, then sets the rotation and pre-scales
     * it before each transform.
     */
    protected Matrix matrix = new Matrix();
    /**
     * Uniform scale for both axes despite the name. It is loaded from preferences in onCreate,
     * moves in steps of 0.2 and has a floor of 0.2 but no ceiling.
     */
    protected float scaleX =  1.0f;
    /**
     * Source pixels for the preview: first the page bitmap, then the typed text or the chosen
     * sticker; null after a sticker that cannot be decoded.
     */
    protected Bitmap stickerBitmap ;
    /**
     * Angle for the preview, changed in steps of 10 and wrapped back into 0..360; unlike scaleX it
     * is not saved to preferences.
     */
    protected float rotationInDegree = 0.0f;
    private ImageButton size_increase, size_decrease, rotate_increase, rotate_decrease;
    private TextView textscaleX,txtrotationInDegree;
    //buttons
    private ImageButton currPaint,  saveBtn, roadBtn, roadIniBtn, roadEndBtn, pisteBtn, pisteIniBtn, pisteEndBtn, fueraPisteBtn, fueraPisteIniBtn, fueraPisteEndBtn ;
    /**
     * Filled from integer resources in onCreate; the width dialog and the road, piste and
     * off-piste presets choose among them.
     */
    private float mediumBrush, smallBrush, largeBrush, xlargeBrush;
    /**
     * Tool and toggle codes. The drawing-tool values go straight to drawView.setHerramientaDibujo,
     * so renumbering them changes what the view receives.
     */
    final int GOMA = 0, LAPIZ = 1, LINEA = 2, FLECHA = 3, CIRCULO = 4, RECT = 5, TAPA = 6, STIKER = 7, FILL = 8, TEXTO = 9,SNAP=10,TRAZOS=11,MARKER=12;

    private ImageButton lapizBtn, lineaBtn, gomaBtn, circuloBtn, rectBtn,newBtn, tapaBtn, fillBtn, markerBtn, addTextBtn, addStikerBtn,  trazosBtn,snapBtn;
    private ImageButton undoBtn, redoBtn, colorBtn, anchoBtn, flechaBtn;
    /**
     * Last code passed to btnOnOff, including toggle codes such as FLECHA or FILL; the width
     * dialog only tests it against GOMA (0).
     */
    private int Goma_Lapiz_line_cir = LINEA;
    private boolean bFlecha = false;
    /**
     * Arrow type sent to the view while the arrow is on: the width buttons set 1 to 4 (small to
     * xlarge), and the road preset sets 4. setFlecha(false) and setTapa(false) send 0 instead, and
     * setTapa(true) sends 5.
     */
    private int tipoFlecha = 3;
    /**
     * Activity-side copies of the view's toggles; each setter flips the button highlight and sends
     * the new value to drawView, so they must only change through those setters.
     */
    private boolean bTapa = false;
    private boolean bFill = false;
    private boolean bTrazos = false;
    /**
     * Starts true, which is why onCreate highlights snapBtn before any tap.
     */
    private boolean bSnap = true;
    /**
     * colorSelect marks the active button, colorFondo is the normal toolbar background; every
     * highlight change switches a button between these two.
     */
    int colorSelect = 0xFF00AAAA, colorFondo = 0xFF0099CC ;
    private DrawingView drawView;

    /**
     * Holds the size and rotation controls; seleccionaHerramienta shows it only for STIKER and
     * TEXTO.
     */
    protected View entityEditPanel;
    protected ImageButton preViewStiker;
    /**
     * pk is the point number from the "PK" extra and is returned unchanged on save; bTulip equal
     * to 1 selects the point's image, any other value its notes.
     */
    private int pk , bTulip;
    private PK mipk;
    /**
     * Opened with the roadbook name from the Intent; it reads the point in onCreate and stores it
     * again on save.
     */
    private RoadbookRB rb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to landscape and kept awake for the whole time the activity is
        // open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_paint);


        textscaleX = (TextView)findViewById(R.id.scaleX);
        txtrotationInDegree = (TextView)findViewById(R.id.rotationInDegree);
        // The saved scale must be loaded before the label below is set, or the label would show
        // the 1.0 default.
        cargarConfiguracion();
        textscaleX.setText(Util.doubleATexto(scaleX,1));
        txtrotationInDegree.setText(Util.doubleATexto(rotationInDegree,0) + " \u00ba");

        //get drawing view
        drawView = (DrawingView)findViewById(R.id.drawing);
        entityEditPanel = findViewById(R.id.entity_edit_panel);

        preViewStiker = (ImageButton)findViewById(R.id.stikerpreview);

        //obetener Bitmap desde el Intent que llama a esta accion
        try {
            // If the Intent has no extras, getExtras returns null and the getInt call throws; the
            // catch below then closes the activity.
            Bundle extras = getIntent().getExtras();
            pk = extras.getInt("PK");
            bTulip  = extras.getInt("Tulip");

            String roadName= extras.getString("NombreRoadbook");
            rb = new RoadbookRB(this,roadName);

            // The record returned here is kept in mipk and is the object that save modifies and
            // writes back.
            mipk= rb.RetrivePK(1,pk);

            Bitmap miBitmap;
            // Tulip 1 edits the main image; any other value edits the notes bitmap, and save
            // writes back to the same slot.
            if(bTulip==1)
                miBitmap= mipk.getImage();
            else
                miBitmap= mipk.getNotes();

            // The page is passed with true, while setStikerPreView passes its transformed bitmaps
            // with false.
            drawView.setBitmap(miBitmap,true);
            // Until a sticker or text is chosen, stickerBitmap holds the page bitmap, so size and
            // rotate taps preview that bitmap.
            stickerBitmap=miBitmap;

        } catch(Exception e) {
            // Without its roadbook and PK there is nothing to save the drawing into.
            Toast.makeText(this, "Intent",Toast.LENGTH_LONG).show();
            finish();
        }



        //get sizes from resources
        smallBrush =  getResources().getInteger(R.integer.small_size);
        // The resource values are read as integers and widened to float for setBrushSize.
        mediumBrush = getResources().getInteger(R.integer.medium_size);
        largeBrush =  getResources().getInteger(R.integer.large_size);
        xlargeBrush =  getResources().getInteger(R.integer.xlarge_size);


        //imagebuttons
        size_increase=(ImageButton)findViewById(R.id.size_increase);
        size_decrease=(ImageButton)findViewById(R.id.size_decrease);
        rotate_increase=(ImageButton)findViewById(R.id.rotate_increase);
        rotate_decrease=(ImageButton)findViewById(R.id.rotate_decrease);
        // Each tap both saves the new scale, so it survives the next opening, and rebuilds the
        // preview from the unscaled stickerBitmap.
        size_increase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleX += 0.2f;
                textscaleX.setText(Util.doubleATexto(scaleX,1));
                guardarConfiguracion();
                setStikerPreView();
            }
        });
        size_decrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: from 0.3 one tap gives 0.1, which is clamped back up to 0.2, so the
                // preview never collapses to zero size.
                scaleX -= 0.2f;
                if(scaleX<0.2f) {
                    scaleX = 0.2f;
                }
                textscaleX.setText(Util.doubleATexto(scaleX,1));
                guardarConfiguracion();
                setStikerPreView();

            }
        });
        rotate_increase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: from 360 one tap gives 370, which wraps to 10; 350 plus 10 gives
                // exactly 360, which is kept because the test is strictly greater.
                rotationInDegree += 10.0f;
                if(rotationInDegree>360) rotationInDegree -=360;
                if(rotationInDegree<0) rotationInDegree +=360;
                txtrotationInDegree.setText(Util.doubleATexto(rotationInDegree,0) + " \u00ba");

                setStikerPreView();
            }
        });
        rotate_decrease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: from 0 one tap gives -10, which the second test wraps to 350.
                rotationInDegree -= 10.0f;
                if(rotationInDegree>360) rotationInDegree -=360;
                if(rotationInDegree<0) rotationInDegree +=360;
                txtrotationInDegree.setText(Util.doubleATexto(rotationInDegree,0) + " \u00ba");
                setStikerPreView();
            }
        });
        //Usamos el tamano grande para siguientes lineas
        drawView.setBrushSize(largeBrush);

        addTextBtn = (ImageButton)findViewById(R.id.text_btn);
        addStikerBtn = (ImageButton)findViewById(R.id.stiker_btn);

        //Selecciona Forma
        rectBtn = (ImageButton)findViewById(R.id.rect_btn);
        circuloBtn = (ImageButton)findViewById(R.id.circulo_btn);
        flechaBtn =(ImageButton)findViewById(R.id.flecha_btn);
        tapaBtn =(ImageButton)findViewById(R.id.tapa_btn);
        fillBtn =(ImageButton)findViewById(R.id.fill_btn);
        trazosBtn =(ImageButton)findViewById(R.id.trazos_btn);
        snapBtn =(ImageButton)findViewById(R.id.snap_btn);

        //Selecciona Ancho
        anchoBtn = (ImageButton)findViewById(R.id.ancho_btn);
        //Selecciona color
        colorBtn = (ImageButton)findViewById(R.id.color_btn);

        undoBtn = (ImageButton)findViewById(R.id.undo_btn);
        redoBtn = (ImageButton)findViewById(R.id.redo_btn);
        gomaBtn = (ImageButton)findViewById(R.id.erase_btn);

        //Selecciona tipo de Punto
        lineaBtn = (ImageButton)findViewById(R.id.linea_btn);
        lapizBtn = (ImageButton)findViewById(R.id.draw_btn);
        markerBtn = (ImageButton)findViewById(R.id.marker_btn);

        roadBtn = (ImageButton)findViewById(R.id.road_btn);
        roadIniBtn = (ImageButton)findViewById(R.id.ini_road_btn);
        roadEndBtn = (ImageButton)findViewById(R.id.fin_road_btn);
        pisteBtn = (ImageButton)findViewById(R.id.piste_btn);
        pisteIniBtn = (ImageButton)findViewById(R.id.ini_piste_btn);
        pisteEndBtn = (ImageButton)findViewById(R.id.fin_piste_btn);
        fueraPisteBtn = (ImageButton)findViewById(R.id.fuera_piste_btn);
        fueraPisteIniBtn = (ImageButton)findViewById(R.id.fuera_ini_piste_btn);
        fueraPisteEndBtn = (ImageButton)findViewById(R.id.fuera_fin_piste_btn);
        // Must run after every tool button above has been looked up, because seleccionaHerramienta
        // sets the background of each of them; it starts the activity on the line tool.
        btnOnOff(LINEA);

        // The tool is selected first so the edit panel is already showing when the text dialog
        // closes and the preview is rebuilt.
        addTextBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(TEXTO);
                //Sub-Menu
                SeleccionaText();
            }
        });

        // Only starts the picker; the chosen sticker arrives later in onActivityResult.
        addStikerBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(STIKER);
                //Sub-Menu
                SeleccionaStiker();
            }
        });

        //listen for clicks
        undoBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                //respond to clicks
                drawView.undo();
            }
        });

        redoBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                //respond to clicks
                drawView.redo();
            }
        });

        // These attach the listeners to anchoBtn and colorBtn, so they must come after those two
        // buttons are looked up.
        SeleccionarAnchoLinea();
        SeleccionarColorLinea();

        gomaBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // goma de borrar
                btnOnOff(GOMA);
            }
        });
        flechaBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // muestra flecha
                btnOnOff(FLECHA);
            }
        });
        tapaBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                // Tapa = linea perpendicular al final
                btnOnOff(TAPA);
            }
        });


        fillBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // rellena la forma
                btnOnOff(FILL);
            }
        });
        trazosBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Marca Image con lineas en medio del draw
                btnOnOff(TRAZOS);
            }
        });
        snapBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // enganchar a otras figuras
                btnOnOff(SNAP);
            }
        });
        // Matches the starting value of bSnap; the snap button then flips both together through
        // setSnap.
        snapBtn.setBackgroundColor(colorSelect);

        lineaBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(LINEA);
            }
        });

        lapizBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(LAPIZ);
            }
        });

        markerBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(MARKER);
            }
        });

        //listen for clicks
        circuloBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(CIRCULO);
            }
        });

        rectBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                btnOnOff(RECT);
            }
        });

        newBtn = (ImageButton)findViewById(R.id.new_btn);
        // Clears the drawing: for a tulip the view starts over from the image of a freshly built
        // PK, for notes startNew is called without a bitmap.
        newBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                if(bTulip==1) {
                    Bitmap miBitmap = new PK().getImage();
                    drawView.startNew(miBitmap);
                }else
                    drawView.startNew();
            }
        });

        //Save Image to PK
        saveBtn = (ImageButton)findViewById(R.id.save_btn);
        // Save reads the view through its drawing cache, crops it, scales it, stores it in the
        // selected slot of the point and closes with RESULT_OK.
        saveBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                //save new drawing
                drawView.setDrawingCacheEnabled(true);
                Bitmap b=drawView.getDrawingCache();
                // Keeps the top band of height width * 0.67777777, truncated: a 1200 px wide cache
                // gives 813 px. createBitmap requires the cache to be at least that tall.
                Bitmap bitmap = Bitmap.createBitmap(b,0,0, b.getWidth(), (int)(b.getWidth()*0.67777777f) );
                // The cropped bitmap goes through Util.EscalaBitmap with 360 before it is stored.
                bitmap = Util.EscalaBitmap(bitmap,360);
                if(bTulip==1){
                    mipk.setImage(bitmap);
                }else
                    mipk.setNotes(bitmap);
                // The point is written back through the same RoadbookRB that loaded it in
                // onCreate.
                rb.insertPK(mipk);
                drawView.destroyDrawingCache();

                //Devuelve el PK editado
                Intent returnIntent = new Intent();
                // The caller gets back the point number it sent, so it knows which point was
                // edited.
                returnIntent.putExtra("PK", pk);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        // Road preset: blue, extra-large width, arrow, fill on, no dash. tipoFlecha is set to 4
        // before setFlecha(true) so the arrow type sent to the view is 4.
        roadBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                tipoFlecha = 4;
                drawView.setBrushSize(xlargeBrush);
                //Set Flecha
                setFlecha(true);
                //Set Fill
                setFill(true);
                //Set Dash
                setTrazos(false);
                //Select roadBtn
                roadBtn.setBackgroundColor(colorSelect);
                // Each of the nine preset handlers highlights only its own button and resets the
                // other eight; adding a preset means updating every handler.
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Road end preset: black, extra-large, cap on, fill on, no dash. setTapa(true) sends type
        // 5 and clears the arrow highlight, but bFlecha keeps its value.
        roadEndBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF000000");
                drawView.setBrushSize(xlargeBrush);
                //Set Tapa
                setTapa(true);
                //Set Fill
                setFill(true);
                //Set Dash
                setTrazos(false);
                //Select FinRoadBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorSelect);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Road start preset: blue, extra-large, fill on, no dash, and neither cap nor arrow; both
        // setters send type 0 to the view.
        roadIniBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                drawView.setBrushSize(xlargeBrush);
                //Set Tapa y Flecha
                setTapa(false);
                setFlecha(false);
                //Set Fill
                setFill(true);
                //Set Dash
                setTrazos(false);
                //Select IniRoadBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorSelect);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Piste preset: blue, large, arrow, no fill, no dash. tipoFlecha is not reset here, so the
        // arrow uses the last value; right after the road preset that is 4.
        pisteBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                drawView.setBrushSize(largeBrush);
                //Set Flecha
                setFlecha(true);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(false);
                //Select PisteBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorSelect);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Piste start preset: blue, large, no cap, no arrow, no fill, no dash.
        pisteIniBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                drawView.setBrushSize(largeBrush);
                //Set Tapa y Flecha
                setTapa(false);
                setFlecha(false);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(false);
                //Select PisteIniBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorSelect);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Piste end preset: black, large, cap on, no fill, no dash.
        pisteEndBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF000000");
                drawView.setBrushSize(largeBrush);
                //Set Tapa
                setTapa(true);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(false);
                //Select PisteEndBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorSelect);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Off-piste preset: blue, medium, arrow with the current tipoFlecha, no fill, dashed.
        fueraPisteBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                drawView.setBrushSize(mediumBrush);
                //Set Flecha
                setFlecha(true);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(true);
                //Select FuerapisteBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorSelect);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Off-piste start preset: blue, medium, dashed, no fill. It calls only setFlecha(false),
        // so bTapa and the cap highlight stay as they were, although the view still receives type
        // 0.
        fueraPisteIniBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF0000FF");
                drawView.setBrushSize(mediumBrush);
                //Set Flecha
                setFlecha(false);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(true);
                //Select fuerapisteIniBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorSelect);
                fueraPisteEndBtn.setBackgroundColor(colorFondo);

            }
        });

        // Off-piste end preset: black, medium, cap on, no fill, dashed.
        fueraPisteEndBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                colorClicked("#FF000000");
                drawView.setBrushSize(mediumBrush);
                //Set Tapa
                setTapa(true);
                //Set Fill
                setFill(false);
                //Set Dash
                setTrazos(true);
                //Select fuerapisteEndBtn
                roadBtn.setBackgroundColor(colorFondo);
                pisteBtn.setBackgroundColor(colorFondo);
                roadEndBtn.setBackgroundColor(colorFondo);
                pisteEndBtn.setBackgroundColor(colorFondo);
                roadIniBtn.setBackgroundColor(colorFondo);
                pisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteBtn.setBackgroundColor(colorFondo);
                fueraPisteIniBtn.setBackgroundColor(colorFondo);
                fueraPisteEndBtn.setBackgroundColor(colorSelect);

            }
        });


    }

    /**
     * Attaches a listener that builds a fresh dialog from brush_chooser on each tap. Each of its
     * four buttons sets tipoFlecha to 1 to 4, sets the brush size, shows the matching icon on
     * anchoBtn and closes the dialog.
     */
    private void SeleccionarAnchoLinea() {
        anchoBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                //show  sizes

                final Dialog brushDialog = new Dialog(PaintActivity.this);
                brushDialog.setTitle("Ancho:");

                brushDialog.setContentView(R.layout.brush_chooser);
                //listen for clicks on size buttons
                ImageButton smallBtn = (ImageButton)brushDialog.findViewById(R.id.small_brush);
                smallBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipoFlecha = 1;
                        // With the arrow off the new type is only stored, and the next
                        // setFlecha(true) sends it.
                        if(bFlecha) drawView.setTipoFlecha(tipoFlecha);
                        drawView.setBrushSize(smallBrush);
                        // Any code other than GOMA passes this test, including toggle codes left
                        // in Goma_Lapiz_line_cir.
                        if(Goma_Lapiz_line_cir>0) drawView.setLastBrushSize(mediumBrush);
                        anchoBtn.setImageResource(R.drawable.small);
                        brushDialog.dismiss();
                    }
                });

                ImageButton mediumBtn = (ImageButton)brushDialog.findViewById(R.id.medium_brush);
                mediumBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipoFlecha = 2;
                        if(bFlecha) drawView.setTipoFlecha(tipoFlecha);
                        drawView.setBrushSize(mediumBrush);
                        if(Goma_Lapiz_line_cir>0) drawView.setLastBrushSize(mediumBrush);
                        anchoBtn.setImageResource(R.drawable.medium);
                        brushDialog.dismiss();
                    }
                });

                ImageButton largeBtn = (ImageButton)brushDialog.findViewById(R.id.large_brush);
                largeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipoFlecha = 3;
                        if(bFlecha) drawView.setTipoFlecha(tipoFlecha);
                        drawView.setBrushSize(largeBrush);
                        if(Goma_Lapiz_line_cir>0) drawView.setLastBrushSize(mediumBrush);
                        anchoBtn.setImageResource(R.drawable.large);
                        brushDialog.dismiss();
                    }
                });
                ImageButton xlargeBtn = (ImageButton)brushDialog.findViewById(R.id.xlarge_brush);
                xlargeBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipoFlecha = 4;
                        if(bFlecha) drawView.setTipoFlecha(tipoFlecha);
                        drawView.setBrushSize(xlargeBrush);
                        if(Goma_Lapiz_line_cir>0) drawView.setLastBrushSize(mediumBrush);
                        anchoBtn.setImageResource(R.drawable.xlarge);
                        brushDialog.dismiss();
                    }
                });


                brushDialog.show();
            }
        });

    }

    /**
     * Attaches a listener that builds a fresh dialog from color_chooser on each tap. Each colour
     * button hands itself to colorClicked(View), which reads the colour from the button's tag, and
     * then closes the dialog.
     */
    private void SeleccionarColorLinea() {
        colorBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v){
                //Sub-Menu
                final Dialog colorDialog = new Dialog(PaintActivity.this);
                colorDialog.setTitle("Color:");

                colorDialog.setContentView(R.layout.color_chooser);
                //listen for clicks on color buttons
                ImageButton black = (ImageButton)colorDialog.findViewById(R.id.color_negro);
                black.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });
                ImageButton red = (ImageButton)colorDialog.findViewById(R.id.color_rojo);
                red.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });

                ImageButton blue = (ImageButton)colorDialog.findViewById(R.id.color_azul);
                blue.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });

                ImageButton green = (ImageButton)colorDialog.findViewById(R.id.color_verde);
                green.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });

                ImageButton yellow = (ImageButton)colorDialog.findViewById(R.id.color_amarillo);
                yellow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });

                ImageButton white = (ImageButton)colorDialog.findViewById(R.id.color_blanco);
                white.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorClicked(view);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });
    }

    // el color va en el tag del boton
    private void  colorClicked(View view) {
        // The tag must be a string Color.parseColor accepts, such as "#AARRGGBB"; otherwise
        // parseColor in the overload below throws IllegalArgumentException.
        colorClicked(view.getTag().toString());
    }

    /**
     * Shared by the colour dialog, the presets and the marker tool. setErase(false) comes first,
     * so choosing a colour after the eraser draws with that colour again; colorBtn's background
     * shows the choice.
     */
    private void  colorClicked(String color) {
        drawView.setErase(false);
        drawView.setColor(color);
        colorBtn.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * The stored text must parse as a float: default "1.0", or whatever guardarConfiguracion last
     * wrote with Util.doubleATexto.
     */
    private void cargarConfiguracion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        scaleX = Float.parseFloat(prefs.getString("scaleX", "1.0"));
    }

    private void guardarConfiguracion() {
        guardaConfiguracion("scaleX", Util.doubleATexto(scaleX, 1));
    }

    /**
     * Writes one string setting through commit, which writes synchronously; its boolean result is
     * not checked.
     */
    private void guardaConfiguracion(String item, String sValor) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(item, sValor);
        editor.commit();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //Ajustar PaddingTop para no dibujar debajo del panel de menu 3/4 = relacion de imagen fotografica.
        LinearLayout panel = (LinearLayout)findViewById(R.id.panelDerecho);
        // Integer arithmetic, multiplication first: a panel 800 px high and 400 px wide gives 800
        // - 1200/4 = 500 px of top padding. This runs on each focus change, so the padding follows
        // the panel's current size.
        int paddingTop = panel.getHeight() - panel.getWidth() * 3/4;
        drawView.setPadding(0,paddingTop,0,0);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
    }

    /**
     * Builds a dialog with a single text field; OK turns the text into a new stickerBitmap and
     * previews it.
     */
    private void SeleccionaText() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View linea = getLayoutInflater().inflate(R.layout.add_text, null);
        builder.setView(linea);

        final EditText editAddText = (EditText) linea.findViewById(R.id.editAddText);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editAddText.getText().toString();
                        // An empty text places nothing (a bitmap 0 px wide cannot be made).
                        if (text.isEmpty()) return;
                        // Width grows by 40 px per character (120/3) with a fixed height of 60:
                        // "ABC" gives a 120 x 60 bitmap.
                        int szImage = text.length()*120/3;
                        stickerBitmap = Bitmap.createBitmap(szImage, 60, Bitmap.Config.ARGB_8888 );
                        stickerBitmap = Util.drawTextToBitmap(stickerBitmap,text,1,10,5);
                        //Actualiza la imagen del preView del Stiker
                        rotationInDegree = 0.0f;
                        setStikerPreView();
                        Toast.makeText(PaintActivity.this, "Texto: "+ text, Toast.LENGTH_LONG).show();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Opens StikerSelectActivity and expects the sticker bytes back under "extra_sticker_id".
     */
    private void SeleccionaStiker(){
        Intent intent = new Intent(this, StikerSelectActivity.class);
        startActivityForResult(intent, SELECT_STICKER_REQUEST_CODE);

    }

    /**
     * Only a RESULT_OK reply to SELECT_STICKER_REQUEST_CODE is handled; other replies are ignored
     * after the super call.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // See which child activity is calling us back.
        if (requestCode == SELECT_STICKER_REQUEST_CODE)  if (resultCode == RESULT_OK) {
            if(data==null)return;

            // Starting with a one-byte array keeps byteArray non-null if reading the extra throws.
            // If the extra is missing, getByteArray gives null and byteArray.length throws, which
            // the next catch turns into stickerBitmap = null.
            byte [] byteArray = new byte[1];
            try {
                byteArray = data.getExtras().getByteArray("extra_sticker_id");
            } catch(Exception e) {
                Toast.makeText(this, "Intent",Toast.LENGTH_LONG).show();
            }
            try {
                // decodeByteArray returns null for bytes it cannot decode, such as the one-byte
                // placeholder, so a failed read also ends with stickerBitmap null.
                stickerBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }catch (Exception e ){
                stickerBitmap = null;
            }
            if (stickerBitmap!=null ) {
                // A new sticker starts unrotated but keeps the current scaleX.
                rotationInDegree = 0.0f;
                //Actualiza la imagen del preView del Stiker
                setStikerPreView();
            }
        }
    }

    private void setStikerPreView() {
        // setRotate followed by preScale applies the scale first and then the rotation: a 100 x 50
        // sticker at scale 2 and 90 degrees becomes 200 x 100 and then about 100 x 200.
        matrix.reset();
        matrix.setRotate(rotationInDegree);
        matrix.preScale(scaleX, scaleX);

        // A sticker that could not be read leaves stickerBitmap null: there is nothing to preview. The
        // transformed copy is built from a copy of stickerBitmap, so stickerBitmap itself keeps its
        // unrotated, unscaled pixels, and each new size or angle starts from the same source.
        if (stickerBitmap == null) return;
        Bitmap rotatedBitmap = Bitmap.createBitmap(stickerBitmap);
        // With a matrix, createBitmap sizes the result to the transformed bounds, and filtering is
        // on to smooth the scaled pixels.
        rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
        preViewStiker.setImageBitmap(rotatedBitmap);

        // The same transformed bitmap goes to both the preview button and the view, so what is
        // placed matches what is previewed.
        drawView.setBitmap(rotatedBitmap,false);

    }

    /**
     * Resets all eight tool buttons and hides the edit panel, then highlights the chosen one.
     * Codes without a case leave every tool unhighlighted; btnOnOff only passes codes that have
     * one.
     */
    private void seleccionaHerramienta(int sel) {
        gomaBtn.setBackgroundColor(colorFondo);
        lapizBtn.setBackgroundColor(colorFondo);
        markerBtn.setBackgroundColor(colorFondo);
        lineaBtn.setBackgroundColor(colorFondo);
        circuloBtn.setBackgroundColor(colorFondo);
        rectBtn.setBackgroundColor(colorFondo);
        addStikerBtn.setBackgroundColor(colorFondo);
        addTextBtn.setBackgroundColor(colorFondo);
        //ocultamos los botones de edicion ensamblados en un grupo
        //cuando se edita Sticker y text.
        entityEditPanel.setVisibility(View.GONE);

        switch (sel){
            case GOMA:
                gomaBtn.setBackgroundColor(colorSelect);
                break;
            case LAPIZ:
                lapizBtn.setBackgroundColor(colorSelect);
                break;
            case LINEA:
                lineaBtn.setBackgroundColor(colorSelect);
                break;
            case CIRCULO:
                circuloBtn.setBackgroundColor(colorSelect);
                break;
            case RECT:
                rectBtn.setBackgroundColor(colorSelect);
                break;
            case STIKER:
                addStikerBtn.setBackgroundColor(colorSelect);
                // Sticker and text share the edit panel, so the size and rotation buttons are
                // visible only while one of them is the tool.
                entityEditPanel.setVisibility(View.VISIBLE);
                break;
            case TEXTO:
                addTextBtn.setBackgroundColor(colorSelect);
                entityEditPanel.setVisibility(View.VISIBLE);
                break;
            case MARKER:
                markerBtn.setBackgroundColor(colorSelect);
                break;
        }

    }



    /**
     * The arrow and the cap both use setTipoFlecha, so whichever setter runs last decides the type
     * the view has. Turning the arrow on clears the cap highlight but leaves bTapa unchanged.
     */
    private void setFlecha(boolean bSet){
        if(bSet) {
            flechaBtn.setBackgroundColor(colorSelect);
            tapaBtn.setBackgroundColor(colorFondo);
            drawView.setTipoFlecha(tipoFlecha);
        }else{
            flechaBtn.setBackgroundColor(colorFondo);
            drawView.setTipoFlecha(0);
        }
        bFlecha=bSet;
    }

    /**
     * Sets the highlight, stores the flag, then sends the stored flag to the view so both stay
     * equal.
     */
    private void setFill(boolean bSet){
        if(!bSet) {
            fillBtn.setBackgroundColor(colorFondo);
        }else{
            fillBtn.setBackgroundColor(colorSelect);
        }
        bFill=bSet;
        drawView.setFill(bFill);
    }

    /**
     * Dash flag: same order as setFill, highlight first, then the stored flag goes to setbTrazos.
     */
    private void setTrazos(boolean bSet){
        if(!bSet) {
            trazosBtn.setBackgroundColor(colorFondo);
        }else{
            trazosBtn.setBackgroundColor(colorSelect);
        }
        bTrazos=bSet;
        drawView.setbTrazos(bTrazos);
    }

    /**
     * Snap flag: same order as setFill; the initial true highlight in onCreate matches bSnap's
     * initial value.
     */
    private void setSnap(boolean bSet){
        if(!bSet) {
            snapBtn.setBackgroundColor(colorFondo);
        }else{
            snapBtn.setBackgroundColor(colorSelect);
        }
        bSnap=bSet;
        drawView.setSnap(bSnap);
    }

    /**
     * Turning the cap on sends type 5 and clears the arrow highlight; turning it off sends the
     * same 0 as setFlecha(false), whatever bFlecha holds.
     */
    private void setTapa(boolean bSet){
        if(!bSet) {
            tapaBtn.setBackgroundColor(colorFondo);
            drawView.setTipoFlecha(0);
        }else{
            tapaBtn.setBackgroundColor(colorSelect);
            flechaBtn.setBackgroundColor(colorFondo);
            drawView.setTipoFlecha(5);
        }
        bTapa=bSet;
    }

    /**
     * Two kinds of code: tool codes highlight a button through seleccionaHerramienta and call
     * setErase and setHerramientaDibujo; FLECHA, TAPA, FILL, TRAZOS and SNAP flip their flag and
     * leave the tool unchanged. Goma_Lapiz_line_cir is overwritten in both cases.
     */
    public void btnOnOff(int seleccion)
    {
        Goma_Lapiz_line_cir =   seleccion;
        switch (seleccion)
        {
            case GOMA:
                seleccionaHerramienta(GOMA);
                // Only the eraser turns erasing on; each other drawing tool calls setErase(false)
                // so leaving the eraser draws again.
                drawView.setHerramientaDibujo(GOMA);
                drawView.setErase(true);
                break;
            case LAPIZ:
                seleccionaHerramienta(LAPIZ);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(LAPIZ);
                break;
            case LINEA:
                seleccionaHerramienta(LINEA);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(LINEA);
                break;
            case FLECHA:
                setFlecha(!bFlecha);
                break;
            case CIRCULO:
                seleccionaHerramienta(CIRCULO);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(CIRCULO);
                break;
            case RECT:
                seleccionaHerramienta(RECT);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(RECT);
                break;
            case TAPA:
                setTapa(!bTapa);
                break;
            case STIKER:
                seleccionaHerramienta(STIKER);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(STIKER);
                break;
            case TEXTO:
                // el texto se dibuja como un sticker
                seleccionaHerramienta(TEXTO);
                drawView.setErase(false);
                // The highlight and panel follow TEXTO, but the view gets the STIKER tool, the
                // same one stickers use.
                drawView.setHerramientaDibujo(STIKER);
                break;
            case FILL:
                setFill(!bFill);
                break;
            case TRAZOS:
                setTrazos(!bTrazos);
                break;
            case SNAP:
                setSnap(!bSnap);
                break;
            case MARKER:
                // amarillo
                colorClicked("#FFFFCC00");
                seleccionaHerramienta(MARKER);
                drawView.setErase(false);
                drawView.setHerramientaDibujo(MARKER);
                break;
        }
    }


    /**
     * Only the first Back event is handled, not auto-repeats. If bitmapsSize() is 0 the activity
     * closes at once; otherwise a dialog asks first. Closing here sets no result, so nothing is
     * saved; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (drawView.bitmapsSize() == 0) {
                finish();
                return true;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("SALIR");
            builder.setMessage("Salir de dibujar?");
            builder.setPositiveButton("SI",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            PaintActivity.this.finish();
                        }
                    });
            builder.setNegativeButton("NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            builder.show();

            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
