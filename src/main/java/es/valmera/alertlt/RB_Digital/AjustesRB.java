/*
 * Lets the user pick a stroke width in pixels on a SeekBar and hands it back as the activity
 * result. The starting width comes from the "CROQUIS_POLYLINE_STROKE_WIDTH_PX" intent extra, the
 * listener keeps the field and the label in step with the bar, and pressing back returns the width
 * under that same key.
 */
package es.valmera.alertlt.RB_Digital;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import es.valmera.alertlt.R;

public class AjustesRB  extends AppCompatActivity {

    private Integer CROQUIS_POLYLINE_STROKE_WIDTH_PX = 8;

    private TextView simpleSeekBarValue;
    private SeekBar simpleSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ajustes_rb);
        Intent oIntent = getIntent();
        Bundle extras = oIntent.getExtras();
        // Bundle.getInt gives 0 when the key is absent, so a caller that leaves out the extra
        // starts the bar at 0.
        CROQUIS_POLYLINE_STROKE_WIDTH_PX = extras.getInt("CROQUIS_POLYLINE_STROKE_WIDTH_PX");

        simpleSeekBarValue = (TextView) findViewById(R.id.simpleSeekBarValue);
        simpleSeekBar = (SeekBar) findViewById(R.id.simpleSeekBar);

        simpleSeekBar.setProgress(CROQUIS_POLYLINE_STROKE_WIDTH_PX);
        // SeekBar clamps setProgress to its own range, so the width and the label read
        // getProgress() back rather than the value that was passed in.
        CROQUIS_POLYLINE_STROKE_WIDTH_PX = simpleSeekBar.getProgress();
        simpleSeekBarValue.setText(simpleSeekBar.getProgress() + " pixel");


        simpleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The listener is attached after setProgress, so it only fires for later changes;
                // each one overwrites the width that Salir returns.
                CROQUIS_POLYLINE_STROKE_WIDTH_PX = progress;
                simpleSeekBarValue.setText(CROQUIS_POLYLINE_STROKE_WIDTH_PX.toString() + " pixel");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is taken over; repeats of a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            Salir();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the current width back with RESULT_OK and closes; the back key is the exit path that
     * sets this result.
     */
    private void Salir() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("CROQUIS_POLYLINE_STROKE_WIDTH_PX", CROQUIS_POLYLINE_STROKE_WIDTH_PX);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
