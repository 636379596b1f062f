package es.valmera.alertlt;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity  extends AppCompatActivity {
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_view);

            String html = getIntent().getStringExtra("html");
            String fileName = getIntent().getStringExtra("fileName");

            WebView mWebView = (WebView) findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadData(html, "text/html; charset=UTF-8", null);

            PrintManager printManager= (PrintManager)this.getSystemService(Context.PRINT_SERVICE);
            PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter();
            String jobName = Util.dameFecha()+"-"+Util.dameHora();
            // Printing starts as soon as the activity is created, with the job named after the
            // current date and time.
            printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build() );
        }
}
