/*
 * Shows the help screen, where six text labels and six images open tutorial videos and one alert
 * label opens the website, each through an ACTION_VIEW intent. onCreate looks up every view,
 * builds one list of addresses and attaches a click listener to each view. Each listener reads its
 * address from that list by position. Label tN and image vN share position N, so both open the
 * same video.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Help extends AppCompatActivity {
    private ImageView v1, v2, v3, v4, v5, v6;
    private TextView t1, t2, t3, t4, t5, t6, t9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        t1 = (TextView) findViewById(R.id.textVideoI);
        t2 = (TextView) findViewById(R.id.textVideoII);
        t3 = (TextView) findViewById(R.id.textVideoIII);
        t4 = (TextView) findViewById(R.id.textVideoIV);
        t5 = (TextView) findViewById(R.id.textVideoV);
        t6 = (TextView) findViewById(R.id.textVideoVI);
        t9 = (TextView) findViewById(R.id.textViewAlert);

        v1 = (ImageView) findViewById(R.id.videoI);
        v2 = (ImageView) findViewById(R.id.videoII);
        v3 = (ImageView) findViewById(R.id.videoIII);
        v4 = (ImageView) findViewById(R.id.videoIV);
        v5 = (ImageView) findViewById(R.id.videoV);
        v6 = (ImageView) findViewById(R.id.videoVI);
        // Order in this list is the mapping: position 0 belongs to t9, and positions 1 to 6 belong
        // to the pairs t1/v1 through t6/v6. Inserting or removing an entry shifts every video
        // after it.
        List<String> urls = new ArrayList<String>();
        urls.add("http://roadbook.example");
        urls.add("https://youtu.be/example01");
        urls.add("https://youtu.be/example02");
        urls.add("https://youtu.be/example03");
        urls.add("https://youtube.com/shorts/example04");
        urls.add("https://youtu.be/example05");
        urls.add("https://youtu.be/example06");

        // This builds the same view intent as VerVideo, just written out in place, and opens entry
        // 0.
        t9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse( urls.get(0)));
                startActivity(intent);
            }
        });


        // The text listeners below and the image listeners from v1 on repeat the same positions,
        // so a label and its image stay matched only while both use the same index.
        t1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(1));
            }
        });
        t2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(2));
            }
        });
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(3));
            }
        });
        t4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(4));
            }
        });
        t5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(5));
            }
        });
        t6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(6));
            }
        });
        v1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(1));
            }
        });
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(2));
            }
        });
        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(3));
            }
        });
        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(4));
            }
        });
        v5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(5));
            }
        });
        v6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VerVideo( urls.get(6));
            }
        });
    }

    /**
     * Leaves the choice of app to the system by sending an ACTION_VIEW intent with the parsed URI.
     * If no installed app can handle it, startActivity throws ActivityNotFoundException, and
     * nothing here catches it.
     */
    private void VerVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
