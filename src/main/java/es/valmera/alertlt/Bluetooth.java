/*
 * Activity that loads bluetooth.xml from the PDF folder under MainActivity.yo.path into a
 * multi-line editor and shows the code of each key pressed. The save button overwrites the file
 * and reparses it into MainActivity.yo.parse. It closes the activity only when that parse is
 * valid; otherwise, after a dialog, it restores the copy from the app assets. The cancel button
 * closes the activity without writing anything.
 */
package es.valmera.alertlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class Bluetooth extends AppCompatActivity {	
	private TextView txtKeyCode;
	private EditText txtEditText;
	private ImageButton guardar;
	private ImageButton cancelar;
	String filePath="";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
		
		txtKeyCode	 = (TextView) findViewById(R.id.txtKeyCode);
		txtEditText	 = (EditText) findViewById(R.id.editTextTextMultiLine);
		
		// The listener only displays the code and returns false, so the editor still receives the
		// key; BACK and DEL leave the display unchanged.
		txtEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				Integer Key	=	event.getKeyCode();
				if(Key != KeyEvent.KEYCODE_BACK && Key != KeyEvent.KEYCODE_DEL)
					txtKeyCode.setText(Integer.toString(Key));
				
				return false;
			}
		});	
		
		filePath = MainActivity.yo.path+"/PDF/bluetooth.xml";
		String sFich = "";
		try {
			// A missing or unreadable file is ignored and the editor starts empty.
			sFich = getStringFromFile(filePath);
		} catch (Exception e) {}
		
		txtEditText.setText(sFich);
		
		guardar = (ImageButton)findViewById(R.id.guardar);      
		guardar.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			   		File myFile = new File(filePath);
			   		// Opened with append set to false, so the file's old content is replaced by
			   		// the editor text.
			   		try (OutputStreamWriter myOutWriter = new OutputStreamWriter(new FileOutputStream(myFile, false))) { 
			   			myOutWriter.write(txtEditText.getText().toString());
			   			myOutWriter.flush();
			   		} catch (Exception e) {
			   			// Nothing was saved: the error shows and the edits stay on screen.
			   			Toast.makeText(Bluetooth.this, e.toString(), Toast.LENGTH_LONG).show();
			   			return;
			   		}
			   		// The saved file is reparsed, so the check sees what the file now holds.
			   		MainActivity.yo.parse = new ParseXML(filePath);
			   		if(MainActivity.yo.parse.bValid)
			   			finish();
			   		else {
					    // On an invalid parse the user can only confirm; the asset copy then
					    // overwrites the edited file before the activity closes.
					    new AlertDialog.Builder(Bluetooth.this)
					    .setMessage("XML mal formado... se restablecer\u00e1 el de f\u00e1brica")
					    .setPositiveButton(getResources().getString(R.string.Aceptar), 
					    new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	getAssetsBluetooth();
					        	finish();
					        }
					     }).create().show();
			   		}
			  }
	   });  
       	       
		cancelar = (ImageButton)findViewById(R.id.imageButton2);      
		cancelar.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			  }
			});			
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is reported as handled by returning true. A first BACK press changes nothing
		// on screen; other keys show their code, or the hardware scan code when the key code is 0
		// (unknown).
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			;
		}
		else {
			if (keyCode == 0) 
				keyCode = event.getScanCode();
			
			txtKeyCode.setText(Integer.toString(keyCode));
		}
		return true;
	}

	/**
	 * Copy errors are ignored, but the file is reparsed anyway, so MainActivity.yo.parse reflects
	 * whatever the file holds afterwards.
	 */
	private void getAssetsBluetooth() {
		AssetManager assetManager = getAssets();
		try (InputStream inputStream = assetManager.open("bluetooth.xml");
			 OutputStream outputStream = new FileOutputStream(filePath)) {
			Util.copiaStream(inputStream, outputStream);
		} catch (Exception e) {}
		MainActivity.yo.parse = new ParseXML(filePath);
	}
	
	// convert InputStream to String
	private String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		// readLine drops line endings and each line gets "\n" back, so CRLF becomes LF and a last
		// line without a newline gains one.
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}
	
	// convert a file to a string
	private String getStringFromFile (String filePath) throws Exception {
		File fl 			= new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret 	 		= convertStreamToString(fin);
		
		fin.close();   
		return ret;
	}
}
