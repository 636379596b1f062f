package es.valmera.alertlt;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * Shows the PDF whose path comes in the "fileName" extra (the editor's help, the stage report).
 */
public class PDFViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        PDFView pdfView = findViewById(R.id.pdfView2);
        pdfView.fromFile(new File(getIntent().getStringExtra("fileName"))).load();
    }
}
