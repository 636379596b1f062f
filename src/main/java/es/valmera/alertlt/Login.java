/*
 * Registers the app user against a server and returns the user's id. With a Pin extra of 0, or
 * none, it opens the system account chooser and sends the chosen account name with a fixed pin;
 * otherwise it shows user and pin fields and sends what was typed. Bienvenida posts both to
 * app.php and reads back an id, a mail and a name. A non-negative id is stored through Util and
 * turns the result to RESULT_OK. The ok button, shown once the server answers or fails, returns
 * UserID with that result.
 */
package es.valmera.alertlt;

import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class Login extends AppCompatActivity  {

  private TextView informe,bienvenida;
  private EditText user;
  private EditText pin;
  private Button ok,oKPin;
  /**
   * Stays -1 until the server answers, and is returned as is if no answer came.
   */
  private Integer userID=-1;
  protected String m_fecha;
  private final int REQUEST_ACCOUNT = 100;
  /**
   * Stays RESULT_CANCELED unless the server accepted the account, so the ok button reports failure
   * on any other outcome.
   */
  private  int RESULT=RESULT_CANCELED;

  @Override
	protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    Intent startingIntent = getIntent();
    // getInt gives 0 for a missing key, which selects the account-chooser path.
    int LOGIN=startingIntent.getExtras().getInt("Pin");

    m_fecha=Util.dameFecha();

    ok=(Button) findViewById(R.id.buttonOK);
    ok.setVisibility(View.INVISIBLE);
    ok.setOnClickListener((btnOK) -> {
			Intent Resultado = new Intent();
			Resultado.putExtra("UserID",userID);
			setResult(RESULT, Resultado);
			finish();
    });

	  user = (EditText) findViewById(R.id.user);
	  pin = (EditText) findViewById(R.id.pin);
	  oKPin=(Button) findViewById(R.id.buttonOKPin);

	  TextView trackingFecha= (TextView) findViewById(R.id.FechaTrack);
	  informe=(TextView) findViewById(R.id.Informe);
	  bienvenida=(TextView) findViewById(R.id.Bienvenida);

	  trackingFecha.setText(getResources().getString(R.string.fecha)+ " "+ m_fecha);
	  if(LOGIN==0){
		  bienvenida.setText(R.string.selecciona_tu_cuenta_de_correo);
		  user.setVisibility(View.GONE);
		  pin.setVisibility(View.GONE);
		  oKPin.setVisibility(View.GONE);

		  // Mostrar la lista de correos de la cuenta Google del teléfono
		  Intent intent = AccountManager.newChooseAccountIntent(null, null, null, false, null, null, null, null);
		  startActivityForResult(intent, REQUEST_ACCOUNT);

	  }else{
		  bienvenida.setText("");
		  user.setVisibility(View.VISIBLE);
		  pin.setVisibility(View.VISIBLE);
		  oKPin.setVisibility(View.VISIBLE);
		  oKPin.setOnClickListener(new Button.OnClickListener() {
			  public void onClick(View v) {
				  // preguntar por el USERID y el PIN al usuario
				  Bienvenida(user.getText().toString(),pin.getText().toString());
				  // Hiding the inputs after sending leaves no way to send again from this screen.
				  user.setVisibility(View.GONE);
				  pin.setVisibility(View.GONE);
				  oKPin.setVisibility(View.GONE);
			  }
		  });
	  }
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent RDatos) {
		super.onActivityResult(requestCode, resultCode, RDatos);
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case REQUEST_ACCOUNT:
				// authAccount carries the chosen account's name; the account path always sends
				// this fixed pin.
				Bienvenida(RDatos.getStringExtra("authAccount"),"-99999999");
				break;
		}
	}



	private void Bienvenida(String eMail,String pin){
		// Without an account name no request is sent; PuertaTrasera only shows a toast.
		if(eMail==null)PuertaTrasera();
		else{
			informe.setTextColor(Color.WHITE);
			HTTPAsyncLoopj httpClient=new HTTPAsyncLoopj("http://servidor.example/");
			RequestParams params = new RequestParams();
			params.put("email", eMail);
			params.put("pin", pin);
			httpClient.post( "app.php", params, new AsyncHttpResponseHandler() {
					  @Override
					  public void onStart() {
						  bienvenida.setText(getResources().getString(R.string.intentando_registrar_la_app));
					  }
					  @Override
					  public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						  String res = new String(response);
						  String mail,nombre;
						  // The ok button appears before parsing, so the user can leave even when
						  // the id is negative.
						  ok.setVisibility(View.VISIBLE);
						  // The reply must hold at least three ';'-separated fields: "42;m;n"
						  // gives id 42, mail m and name n.
						  String[] parts=res.trim().split(";");

                          userID=Integer.parseInt(parts[0]);
						  mail=parts[1];
						  nombre=parts[2];

						  // A negative id means the address is not registered; nothing is stored
						  // and RESULT stays cancelled.
						  if(userID<0){
							  bienvenida.setTextColor(Color.RED);
							  String avisoNewInscrito=getString(R.string.la_cuenta_de_correo)+"\n"+ eMail +getString(R.string.no_esta_inscrita_en_Alert21_es)+"\n"+getString(R.string.contacta_por_email_con)+"\n" +
                                      "soporte@servidor.example\n"+getString(R.string.no_olvides_indicar_tu_nombre_y_apellidos);
							  bienvenida.setText(avisoNewInscrito);
						  }else {
                              bienvenida.setText(String.format("%s %s\n%s\n%s", getResources().getString(R.string.bienvenido), nombre, mail, getResources().getString(R.string.registro_correcto)));

                              // The id, name and mail are stored on MainActivity.yo before RESULT
                              // turns OK.
                              Util.setUserID(MainActivity.yo,userID);
                              Util.setNOMBRE(MainActivity.yo,nombre);
                              Util.setMAIL(MainActivity.yo,mail);
                              RESULT=RESULT_OK;
                          }

					  }

					  @Override
					  public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						  bienvenida.setTextColor(Color.RED);
						  bienvenida.setText(getResources().getString(R.string.error_fallo_la_conexion));
						  // On a connection failure ok still appears and returns userID and RESULT
						  // unchanged.
						  ok.setVisibility(View.VISIBLE);
					  }

				  }
			);
		}

	}

  private void PuertaTrasera(){
      Toast.makeText(this, "UsarID:",Toast.LENGTH_LONG).show();
  }
}
