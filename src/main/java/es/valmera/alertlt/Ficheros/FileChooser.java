/*
 * Lists the files of one directory under the app's external files directory, keeps those whose
 * names end with one of the requested suffixes, and returns the tapped file's path to the caller
 * as the activity result under "GetFileName". When the OPCIONES extra is 1, or absent,
 * long-pressing a row selects it and reveals a button group whose delete action asks for
 * confirmation, deletes the file and rebuilds the list. The filters, the selection and the
 * directory are shared fields that both the click handlers and fill read.
 */
package es.valmera.alertlt.Ficheros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;

import es.valmera.alertlt.R;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends AppCompatActivity
{
	FloatingActionsMenu grupoFab;
	/**
	 * Set only by a long-press; the delete button and the confirmation dialog read it, and the
	 * button group stays hidden until a long-press has set it.
	 */
	Item seleccionado;

	private FileArrayAdapter adapter;
	/**
	 * Suffixes are matched case-insensitively against the end of each file name; ".*" matches every
	 * name. The ".EXT" extra, split on ';', replaces this default.
	 */
	String filtros[] = {".*"};
	File InternalStorage;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);

		// getIntExtra returns its default of 1 when OPCIONES is absent, so delete mode is on
		// unless the caller passes another value.
		int opciones = 0;

        String sdDir = getIntent().getStringExtra("SDDIR");

        try
		{
			// A missing ".EXT" extra yields null, and split then throws; the catch keeps the
			// default {".*"}. A value of ".pdf;.txt" becomes {".pdf", ".txt"}.
			filtros = getIntent().getStringExtra(".EXT").split(";");
		}
		catch (Exception e){e.printStackTrace();}

		try
		{
			opciones = getIntent().getIntExtra("OPCIONES",1);
		}
		catch (java.lang.NumberFormatException e)
		{
			e.printStackTrace();
		}

        listView = findViewById(R.id.listViewFiles);
        TextView info = findViewById(R.id.info);
        info.setVisibility(View.INVISIBLE);

        grupoFab = findViewById(R.id.grupoFab);
        grupoFab.setVisibility(View.GONE);


		if (opciones==1)
		{
			info.setVisibility(View.VISIBLE);
			FloatingActionButton eliminar = findViewById(R.id.eliminar);
			eliminar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Snackbar.make(view, seleccionado.getName(), Snackbar.LENGTH_LONG)
							.setAction("Action", null).show();

					ConfirmacionBorrar();
				}
			});

			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					seleccionado = adapter.getItem(position);

					grupoFab.setVisibility(View.VISIBLE);

					Toast.makeText(FileChooser.this, seleccionado.getName(), Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}

        // The directory is built by string concatenation, so SDDIR must carry its own leading
        // separator; "/informes" gives ".../files/informes".
        InternalStorage = new File(getExternalFilesDir(null) + sdDir);
        TextView tvSDDir = findViewById(R.id.Directorio);
        tvSDDir.setText(sdDir);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Item file = adapter.getItem(position);
				onFileClick(file);
			}
		});
        

        fill(InternalStorage);
        

	}
	private void Compartir()
	{
		Uri uri = Uri.fromFile(new File(seleccionado.getPath()));
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.setType("application/pdf");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(share, "Compartir este archivo ..."));
	}
	/**
	 * Accept deletes the selected file, reports the outcome in a toast, refills the list and hides
	 * the button group; Cancel only closes the dialog.
	 */
	private void ConfirmacionBorrar()
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.eliminar);
		adb.setMessage(getResources().getString(R.string.seguro_que_quieres_eliminar) + seleccionado.getName() + "\n" + seleccionado.getData());

		adb.setPositiveButton(getResources().getString(R.string.Aceptar), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final File file = new File(seleccionado.getPath());
				if (file.delete())
					Toast.makeText(FileChooser.this, getResources().getString(R.string.eliminado) + seleccionado.getName(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(FileChooser.this, "No se ha podido eliminar: " + seleccionado.getName(), Toast.LENGTH_LONG).show();

				// The list is rebuilt whether or not the delete succeeded, so it always matches
				// what is on disk.
				fill(InternalStorage);

				grupoFab.setVisibility(View.GONE);
			}
		});

		adb.setNegativeButton(getResources().getString(R.string.Cancelar), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		adb.show();

	}
    /**
     * Replaces the adapter with a new one built from the current contents of f: only regular files
     * that pass the suffix filter, each with a size string, a date and time in the default
     * locale's format, and its absolute path.
     */
    private void fill(File f)
    {
    	if (f == null ) return;
    			
    	// listFiles returns null when f is not a readable directory; the for loop then throws, the
    	// empty catch swallows it, and an empty list is shown.
    	File[] ficheros = f.listFiles(new FilenameFilter() 
    	{
			@Override
			public boolean accept(File dir, String name) 
			{
				for (String filtro : filtros)
				{
					// Both sides are lower-cased, so "Informe.PDF" matches the filter ".pdf"; any
					// single ".*" entry accepts every name.
					if (filtro.equals(".*") || name.toLowerCase().endsWith(filtro.toLowerCase()))
						return true;
				}

				return false;
			}

		});

		List<Item> lista = new ArrayList<Item>();

    	try
    	{
			String fecha;

    		for(File fichero: ficheros)
    		{ 
    			Date ldate = new Date(fichero.lastModified()); 
    			DateFormat df = DateFormat.getDateTimeInstance(); 
    			fecha=df.format(ldate);

    			// Directories are dropped here, so the listing never offers subfolders to open.
    			if(!fichero.isDirectory())
    			{
    				// The size is shown as a byte count, such as "2048 Byte", and "file_icon" is
    				// the drawable name that FileArrayAdapter resolves for the row icon.
    				lista.add(new Item(fichero.getName(),fichero.length() + " Byte", fecha, fichero.getAbsolutePath(), "file_icon"));
    			}
			}
    	}
    	catch(Exception e)
    	{

    	}
    	
        // The order comes from Item's own natural ordering.
        Collections.sort(lista);
        
      adapter = new FileArrayAdapter(FileChooser.this,R.layout.list_files, lista);
      listView.setAdapter(adapter);
    }
    private void onFileClick(Item o)
    {			
		Intent returnIntent = new Intent();
		// The path returned is rebuilt from the directory and the file name rather than taken from
		// the Item's stored absolute path.
		returnIntent.putExtra("GetFileName", InternalStorage+ "/" +o.getName());
		setResult(RESULT_OK, returnIntent);        
      	finish();
    }

}
