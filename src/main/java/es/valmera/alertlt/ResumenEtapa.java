/*
 * Produces a stage report for a registered user. onCreate takes the GPX text from the openrallyGPX
 * extra and the navigation waypoints from GoogleMaps.wptListNav, then opens the file chooser for
 * one .gps file under /Tracks. When a file is chosen, Resumen builds a WPInform from the dorsal,
 * file name, waypoints and GPX, generates the PDF, and opens it in PDFViewActivity.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.valmera.alertlt.Ficheros.FileChooser;

import java.util.List;

public class ResumenEtapa extends AppCompatActivity {

	private TextView informe;
	protected String m_fecha;
	int dorsal = -99;
    private String openrallyGPX;
    List<WPT> wptList;

    private static final int REQUEST_BUSCAR_TRACK = 123;

	private Integer SERIALNUMBER;

	private String nombreTrack = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resumen_etapa);

        Bundle extras  = getIntent().getExtras();
        openrallyGPX = extras.getString("openrallyGPX");

        // Holds the same list object as the static field, not a copy.
        this.wptList = GoogleMaps.wptListNav;

		m_fecha = Util.dameFecha();
		SERIALNUMBER = Util.getUserID(this);

        TextView txtFecha = findViewById(R.id.FechaTrack2);
        informe   = findViewById(R.id.Informe2);

        txtFecha.setText("FECHA: " + m_fecha + "  ID: " + SERIALNUMBER);

		// dorsal is stored here so Resumen can later pass it to the report; zero or less shows the
		// error and no picker opens.
		if ((dorsal = Util.getDORSAL(this)) > 0) {
			Intent intent = new Intent(this, FileChooser.class);
			Bundle b = new Bundle();
			b.putString("SDDIR", "/Tracks");
			b.putString(".EXT", ".gps");
			b.putInt("OPCIONES", 0); // Sólo un fichero
			intent.putExtras(b);
			startActivityForResult(intent, REQUEST_BUSCAR_TRACK);
		} else {
			informe.setText("!!!! ERROR NO ESTÁ REGISTRADO !!!");
		}
	}

	private void Resumen() {

        WPInform pdf = new WPInform(this, dorsal, nombreTrack, wptList, openrallyGPX);
        pdf.generarInforme();
        Intent intent = new Intent(this, PDFViewActivity.class);
        Bundle b = new Bundle();
        b.putString("fileName", pdf.pdfFile);
        intent.putExtras(b);
        this.startActivity(intent);
		// Finishing here means going back from the viewer skips this screen.
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker leaves this screen open with only the date line filled in.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_BUSCAR_TRACK) {
				nombreTrack = data.getStringExtra("GetFileName");
				Resumen();
			}
		}
	}
} // ******************** FIN DE LA CLASE ***************************
