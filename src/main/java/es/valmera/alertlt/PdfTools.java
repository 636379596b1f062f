/*
 * Shows the text extracted from the PDF whose path arrives in the PDF extra, in an editable field.
 * Pressing the import button passes that text, including any edits, to ImportarWPTS and closes the
 * activity.
 */
package es.valmera.alertlt;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class PdfTools extends AppCompatActivity {

    private EditText content_et;
    private Button importar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_pdf);

        content_et = findViewById(R.id.file_content_et);
        importar   = findViewById(R.id.buttonImportar);

        importar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The text is read at click time, so any changes made in the field are what gets
                // imported.
                MainActivity.yo.rb.ImportarWPTS(content_et.getText().toString());
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        String fIn = extras.getString("PDF");

        content_et.setText(new iText7Util().extractTextPdfFile(fIn));

    }

} //******************** FIN DE LA CLASE *****************
