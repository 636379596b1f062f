/*
 * Binds Item objects to rows of the list_files layout for a ListView, filling a name, a data line,
 * a date and an icon for each entry; getItem and getView both read from the same list passed to
 * the constructor.
 */
package es.valmera.alertlt.Ficheros;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.valmera.alertlt.R;

import java.util.List;

public class FileArrayAdapter  extends ArrayAdapter<Item> 
{
	private Context context;
	private int id;
	private List<Item> items ;

    public FileArrayAdapter(Context context, int textViewResourceId, List<Item> objects) 
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        id = textViewResourceId;
        items = objects;
    }

    @Override
    public Item getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        // A fresh row is inflated on every call and convertView is never reused, so each row's
        // views are built from scratch for its position.
        View view = inflater.inflate (R.layout.list_files, null, false);


        final Item o = items.get(position);
        if (o != null) 
        {
            TextView txtNombre = view.findViewById(R.id.TextViewItem);
            TextView txtDatos = view.findViewById(R.id.TextView02);
            TextView txtFecha = view.findViewById(R.id.TextViewDate);
            
            ImageView imagen = view.findViewById(R.id.fd_Icon1);
            
            // The icon is looked up by name at run time: an Item whose image is "file_icon"
            // resolves to the drawable resource "drawable/file_icon" in this app's package.
            int idImagen = context.getResources().getIdentifier("drawable/" + o.getImage(), null, context.getPackageName());
            imagen.setImageDrawable(context.getResources().getDrawable(idImagen));

           // Each text view is null-checked, so a row layout that lacks one of these ids still
           // shows the other fields.
           if(txtNombre!=null)
        	   txtNombre.setText(o.getName());

           if(txtDatos!=null)
        	   txtDatos.setText(o.getData());

           if(txtFecha!=null)
        	   txtFecha.setText(o.getDate());
        }
        return view;
    }
    
}
