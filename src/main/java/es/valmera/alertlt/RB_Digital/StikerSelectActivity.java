/*
 * Fills up to seven buttons with the sorted subfolders of the app's Stikers folder, and shows the
 * first folder's images in a four-column grid. Tapping an image, or picking a .png or .jpg through
 * FileChooser, decodes that file and returns it re-encoded as PNG bytes in the "extra_sticker_id"
 * extra with RESULT_OK. A file that does not decode leaves the screen open with no result set.
 */
package es.valmera.alertlt.RB_Digital;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import es.valmera.alertlt.Ficheros.FileChooser;
import es.valmera.alertlt.R;

/**
 * Lets the user pick a sticker from the sets that AlertRB copies to <external files>/Stikers/<set>/
 * (a button per set), or an image of their own from Stikers/ (addMyIcons), and returns it to
 * PaintActivity as PNG bytes in the "extra_sticker_id" extra.
 */
public class StikerSelectActivity extends AppCompatActivity {
    /**
     * Request code that tells the FileChooser result apart from any other in onActivityResult.
     */
    private static final int REQUEST_MY_ICON = 1;
    /**
     * Only this many sticker sets get a button; sorted sets after the seventh are not offered.
     */
    private final int[] botones = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stiker_select);
        recyclerView = findViewById(R.id.stickers_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        // listFiles returns null when Stikers is missing or unreadable; the empty array below then
        // hides every button.
        File[] conjuntos = new File(getExternalFilesDir(null), "Stikers").listFiles(File::isDirectory);
        if (conjuntos == null) conjuntos = new File[0];
        // Sorting by path fixes which set lands on which button and which one is shown first.
        Arrays.sort(conjuntos);
        for (int i = 0; i < botones.length; i++) {
            Button boton = findViewById(botones[i]);
            if (i >= conjuntos.length) {
                boton.setVisibility(View.GONE);
                continue;
            }
            final File conjunto = conjuntos[i];
            boton.setText(conjunto.getName());
            // conjunto is a fresh final local for each pass, so each button's lambda keeps its own
            // set.
            boton.setOnClickListener(v -> muestraConjunto(conjunto));
        }
        if (conjuntos.length > 0) muestraConjunto(conjuntos[0]);

        findViewById(R.id.addMyIcons).setOnClickListener(v -> {
            Intent intent = new Intent(this, FileChooser.class);
            Bundle b = new Bundle();
            b.putString("SDDIR", "/Stikers");
            b.putString(".EXT", ".png;.jpg");
            b.putInt("OPCIONES", 0);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_MY_ICON);
        });
    }

    /**
     * Each call replaces the grid's adapter with one over the files of the chosen set, sorted by
     * path.
     */
    private void muestraConjunto(File conjunto) {
        File[] stickers = conjunto.listFiles(File::isFile);
        if (stickers == null) stickers = new File[0];
        Arrays.sort(stickers);
        final File[] lista = stickers;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView imagen = new ImageView(parent.getContext());
                // Each cell is a fixed 160 by 160 pixels.
                imagen.setLayoutParams(new RecyclerView.LayoutParams(160, 160));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
                return new RecyclerView.ViewHolder(imagen) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ImageView imagen = (ImageView) holder.itemView;
                // The file is decoded again each time its cell is bound; a file that is not an
                // image decodes to null and its cell shows nothing.
                imagen.setImageBitmap(BitmapFactory.decodeFile(lista[position].getPath()));
                imagen.setOnClickListener(v -> devuelve(lista[position]));
            }

            @Override
            public int getItemCount() {
                return lista.length;
            }
        });
    }

    private void devuelve(File fichero) {
        // BitmapFactory gives null for a file it cannot decode, and the method then returns
        // without a result.
        Bitmap bitmap = BitmapFactory.decodeFile(fichero.getPath());
        if (bitmap == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; a chosen .jpg also comes back as
        // PNG bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Intent data = new Intent();
        data.putExtra("extra_sticker_id", stream.toByteArray());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen file's path comes back in the "GetFileName" extra.
        if (requestCode == REQUEST_MY_ICON && resultCode == RESULT_OK && data != null)
            devuelve(new File(data.getStringExtra("GetFileName")));
    }
}
