/*
 * Shows the HTML passed in the "html" intent extra in a WebView and, once the page has loaded,
 * sends it to the system print service. The extra must be present, since getBytes is called on it
 * directly.
 */
package es.valmera.alertlt;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;

public class WebViewActivity  extends AppCompatActivity {
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_view);

            String html = getIntent().getStringExtra("html");
            String fileName = getIntent().getStringExtra("fileName");

            WebView mWebView = (WebView) findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Base64, so that '#', '%' and non-ASCII text reach the page as written.
            mWebView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    PrintManager printManager= (PrintManager)WebViewActivity.this.getSystemService(Context.PRINT_SERVICE);
                    // The print adapter comes from the same WebView, so what prints is the page as
                    // it was rendered, not the raw HTML string.
                    PrintDocumentAdapter printAdapter = mWebView.createPrintDocumentAdapter();
                    String jobName = Util.dameFecha()+"-"+Util.dameHora();
                    // Printing starts once the page has loaded, with the job named after the
                    // current date and time.
                    printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build() );
                }
            });
        }
}
