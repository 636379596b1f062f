/*
 * Shows a read-only information screen filled from values read through Util getters: user ID, a
 * dorsal/rally/category triple, database and rally names, server, screen size, user name, mail and
 * version name. onCreate builds the screen and keeps txtKeyCode, which onKeyDown later writes
 * into. A long click on the main text overwrites the stored user ID, name and mail, starts Login
 * and closes this screen. The menu button only closes it.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AcercaDe extends AppCompatActivity {

    final int REQUEST_LOGIN = 103;
    private TextView txtKeyCode;

    /**
     * Every key is consumed by returning true. The first press of Back is swallowed so the screen
     * does not close. Any other key, or a repeated Back, shows its key code and scan code, e.g.
     * key code 24 with scan code 115 appears as "24 / 115".
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // para que no cierre la aplicación...
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
            return true;
        }
        // txtKeyCode is assigned only in onCreate, so this relies on onCreate having run first.
        txtKeyCode.setText(String.format("%d / %d",keyCode, event.getScanCode()));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);

        TextView myTextView = (TextView) findViewById(R.id.fullscreen_content);
        myTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Replaces the stored user with ID -1 and masked name and mail before asking for a
                // new login.
                Util.setUserID(MainActivity.yo,-1);
                Util.setNOMBRE(MainActivity.yo,"*******");
                Util.setMAIL(MainActivity.yo,"*******@*****.***");
                Login();
                finish();
                return false;
            }
        } );

        Integer userID = Util.getUserID(this);
        TextView mTextViewDeviceID = (TextView) findViewById(R.id.DeviceID);
        mTextViewDeviceID.setText(userID.toString());

        TextView mTextViewsysDorsal = (TextView) findViewById(R.id.Dorsal);
        // Three numbers joined by slashes: dorsal 12, rally 3, category 1 shows as "12/3/1".
        mTextViewsysDorsal.setText(String.format("%d/%d/%d", Util.getDORSAL(this), Util.getRALLY(this), Util.getCATEGORIA(this)));

        TextView mTextViewBD = (TextView) findViewById(R.id.bbdd);
        mTextViewBD.setText(Util.getNOMBREBBDD(this));

        TextView mTextViewRally = (TextView) findViewById(R.id.Rally);
        mTextViewRally.setText(Util.getNOMBRERALLY(this));

        TextView mTextViewURL = (TextView) findViewById(R.id.URL);
        mTextViewURL.setText(Util.getAltServer(this));

        TextView mTextViewpantalla = (TextView) findViewById(R.id.txtScreenSize);
        mTextViewpantalla.setText(Util.doubleATexto(Util.screenSize(MainActivity.yo),1));

        String NombreUsuario = Util.getNOMBRE(this);
        TextView mNombreUsuario = (TextView) findViewById(R.id.NombreUsuaUsuario);
        mNombreUsuario.setText(NombreUsuario);

        String MailUsuario = Util.getMAIL(this);
        TextView mTextViewMailUsuario = (TextView) findViewById(R.id.eMail);
        mTextViewMailUsuario.setText(MailUsuario);

        TextView mTextViewVersion= (TextView) findViewById(R.id.tv_versionName);
        mTextViewVersion.setText(Util.getVersionName(this));

        txtKeyCode = (TextView) findViewById(R.id.txtKeyCode);

        Button btnvolver = (Button) findViewById(R.id.MENU);
        // Respond to button clicks
        btnvolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Login
    public void Login() {
        // Starts Login with the extra Pin = 1 under request code REQUEST_LOGIN (103).
        Intent i = new Intent(this, Login.class);
        Bundle b = new Bundle();
        b.putInt("Pin", 1);
        i.putExtras(b);
        startActivityForResult(i, REQUEST_LOGIN);
    }
}
