/*
 * Edits a set of display and alert settings for the screen that started it. Each value except
 * editarPKs arrives as an int extra and is shown in an arrow-button row, a seek bar, number
 * pickers and checkboxes. The values live in int fields that the widget listeners overwrite as the
 * user interacts. OK writes whatever the fields hold back under the same keys with RESULT_OK,
 * while Cancel returns RESULT_CANCELED with no extras. VerMasMenos keeps the icons of the two
 * plus/minus buttons in step with verMasMenos.
 */
package es.valmera.alertlt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Ajustes extends AppCompatActivity {

    /**
     * These defaults are replaced in onCreate by the intent extras. A missing extra reads as 0
     * from getInt, not as the default shown here.
     */
    private int aTotal = 100;
    private int aUTC = 38;
    private int aScroll = 30;
    private int aBearing = 40;
    private int Vmin = 30;
    private int Vmax = 90;
    /**
     * Not read from the extras, so it starts at 0 on every opening and changes only through its
     * checkbox.
     */
    private int editarPKs = 0;
    private int avisosPorTiempo = 0;
    private int saltarAuto = 0;
    private int verCentenas = 1;
// Más/Menos
    FloatingActionButton buttonMas;
    /**
     * Both buttons toggle the same verMasMenos flag, so they always show matching icons.
     */
    FloatingActionButton buttonMenos;
    /**
     * A value of 1 shows the mas/menos icons and any other value shows nomas/nomenos. It is
     * returned under "verMasMenos".
     */
    private int verMasMenos = 1;
// Pantalla dividida
    private int divisionPantalla;

    private Button txtOk, txtCancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

// Leo datos preferencias
        Bundle b = this.getIntent().getExtras();
        // getExtras() must return a bundle, so the caller has to start this activity with extras
        // attached.
        flecha = b.getInt("Flecha");
        Vmin = b.getInt("Vmin");
        Vmax = b.getInt("Vmax");
        aTotal = b.getInt("aTotal");
        aUTC = b.getInt("aUTC");
        aBearing = b.getInt("aBearing");
        aScroll = b.getInt("aScroll");

        avisosPorTiempo = b.getInt("avisosPorTiempo");
        saltarAuto = b.getInt("saltarAuto");
        verCentenas = b.getInt("verCentenas");
        divisionPantalla = b.getInt("divisionPantalla");
        verMasMenos = b.getInt("verMasMenos", 0);

// Más/Menos
        buttonMas = (FloatingActionButton) findViewById(R.id.Mas1);
        buttonMenos = (FloatingActionButton) findViewById(R.id.Menos1);
        // Called once before any click so the icons match the loaded flag.
        VerMasMenos();
        // Mas

        buttonMas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips between 1 and 0. Any value other than 1, such as 2 from the extras,
                // becomes 1 on the first tap.
                if (verMasMenos == 1)
                    verMasMenos = 0;
                else
                    verMasMenos = 1;
                VerMasMenos();
            }
        });

        //Menos
        buttonMenos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same toggle as the plus button, so tapping either one switches both icons.
                if (verMasMenos == 1)
                    verMasMenos = 0;
                else
                    verMasMenos = 1;
                VerMasMenos();
            }
        });
// Flechas

        {
            // Capture our button from layout
            final ImageButton button0 = (ImageButton) findViewById(R.id.button0);
            final ImageButton button1 = (ImageButton) findViewById(R.id.button1);
            final ImageButton button2 = (ImageButton) findViewById(R.id.button2);

            // Register the onClick listener
            button0.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Highlights this button and resets the other two. The drawable resource ID is
                    // stored as the chosen arrow, and that ID is what goes back under "Flecha".
                    button0.setBackgroundResource(R.drawable.redondeadofondoverde);
                    button1.setBackgroundResource(R.drawable.redondeado);
                    button2.setBackgroundResource(R.drawable.redondeado);
                    flecha = R.drawable.flecha0;
                }
            });

            // Register the onClick listener
            button1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    button0.setBackgroundResource(R.drawable.redondeado);
                    button1.setBackgroundResource(R.drawable.redondeadofondoverde);
                    button2.setBackgroundResource(R.drawable.redondeado);
                    flecha = R.drawable.flecha1;
                }
            });

            // Register the onClick listener
            button2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    button0.setBackgroundResource(R.drawable.redondeado);
                    button1.setBackgroundResource(R.drawable.redondeado);
                    button2.setBackgroundResource(R.drawable.redondeadofondoverde);
                    flecha = R.drawable.flecha2;
                }
            });

            // Restores the highlight for the loaded arrow by replaying the matching listener,
            // which must already be registered. An unknown value, including 0 from a missing
            // extra, matches no case. In that case nothing is highlighted and flecha keeps that
            // value until a button is tapped.
            switch (flecha) {
                case (R.drawable.flecha0): {button0.performClick();break;}
                case (R.drawable.flecha1): {button1.performClick();break;}
                case (R.drawable.flecha2): {button2.performClick();break;}
            }
        }

// Pantalla
        {
            SeekBar seekBarT = (SeekBar) findViewById(R.id.seekBar);
            // The progress is set before the listener is attached, so loading does not run the
            // listener. divisionPantalla keeps the incoming number until the bar reports a change.
            seekBarT.setProgress(divisionPantalla);
            seekBarT.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs for every change of progress, whether made by the user or not, so the
                    // field follows the bar.
                    divisionPantalla = progress;
                }
            });
        }

// Velocidades

        {
            // get the number picker
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.Vmin);

            // set the minimum etc. values
            numberPickerV.setMaxValue(100);
            // Each picker follows the same order: range, then the current value, then a listener.
            // Because setValue runs before the listener exists, the field stays as received until
            // the wheel moves.
            numberPickerV.setMinValue(0);
            numberPickerV.setValue(Vmin);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The Vmin and Vmax pickers are independent, so both are returned exactly as
                    // picked, in either order.
                    Vmin = newVal;
                }
            });
        }

        {
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.Vmax);

            // set the minimum etc. values
            numberPickerV.setMaxValue(120);
            numberPickerV.setMinValue(0);
            numberPickerV.setValue(Vmax);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Vmax = newVal;
                }
            });
        }

// Ancho Max

        {
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.aTotal);

            // set the minimum etc. values
            numberPickerV.setMaxValue(220);
            numberPickerV.setMinValue(0);
            numberPickerV.setValue(aTotal);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    aTotal = newVal;
                }
            });
        }

// Ancho PK
        {
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.aUTC);

            // set the minimum etc. values
            numberPickerV.setMaxValue(100);
            numberPickerV.setMinValue(0);
            numberPickerV.setValue(aUTC);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    aUTC = newVal;
                }
            });
        }

// Ancho Rumbo
        {
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.aBearing);

            // set the minimum etc. values
            numberPickerV.setMaxValue(200);
            numberPickerV.setMinValue(0);
            numberPickerV.setValue(aBearing);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    aBearing = newVal;
                }
            });
        }

// Velocidad scroll
        {
            NumberPicker numberPickerV = (NumberPicker) findViewById(R.id.aScroll);

            // set the minimum etc. values
            numberPickerV.setMaxValue(500);
            // aScroll is the only picker whose minimum is above 0. The user can choose from 2 to
            // 500.
            numberPickerV.setMinValue(2);
            numberPickerV.setValue(aScroll);

            // add a change listener
            numberPickerV.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    aScroll = newVal;
                }
            });
        }

// CheckBox editar pks
        {
            // This box is not pre-set from any field, so it shows the layout's state. editarPKs
            // becomes 1 or 0 only after a click.
            final CheckBox checkBoxPosition = (CheckBox) findViewById(R.id.checkBoxPosition);

            checkBoxPosition.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on clicks, depending on whether it's now checked
                    if (checkBoxPosition.isChecked()) {
                        editarPKs = 1;
                    } else {
                        editarPKs = 0;
                    }
                }
            });
        }

// CheckBox avisos por tiempo
        {
            final CheckBox checkBoxAvisosPorTiempo = (CheckBox) findViewById(R.id.checkBoxavisosPorTiempo);
            // Only exactly 1 checks the box. For any other value the box stays as laid out, and
            // avisosPorTiempo keeps the incoming number until the first click sets it to 1 or 0.
            if (avisosPorTiempo == 1)  checkBoxAvisosPorTiempo.setChecked(true);

            checkBoxAvisosPorTiempo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on clicks, depending on whether it's now checked
                    if (checkBoxAvisosPorTiempo.isChecked()) {
                        avisosPorTiempo = 1;
                    } else {
                        avisosPorTiempo = 0;
                    }
                }
            });
        }

// CheckBox Saltar Automaticamente
        {
            final CheckBox checkBoxSaltarAuto = (CheckBox) findViewById(R.id.checkBoxSaltarAuto);
            // Same rule as above: only 1 checks the box, and saltarAuto keeps its incoming value
            // until clicked.
            if (saltarAuto == 1)  checkBoxSaltarAuto.setChecked(true);

            checkBoxSaltarAuto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on clicks, depending on whether it's now checked
                    if (checkBoxSaltarAuto.isChecked()) {
                        saltarAuto = 1;
                    } else {
                        saltarAuto = 0;
                    }
                }
            });
        }
// CheckBox Ver Centenas
        {
            final CheckBox checkBoxVerCentenas = (CheckBox) findViewById(R.id.checkBoxVerCentenas);
            // verCentenas follows the same rule: it is checked only when it is 1 and is rewritten
            // as 1 or 0 on click.
            if (verCentenas == 1) checkBoxVerCentenas.setChecked(true);

            checkBoxVerCentenas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Perform action on clicks, depending on whether it's now checked
                    if (checkBoxVerCentenas.isChecked()) {
                        verCentenas = 1;
                    } else {
                        verCentenas = 0;
                    }
                }
            });
        }

// Botón OK
        txtOk = (Button) findViewById(R.id.OK);
        // Packs every field into the result under the keys read in onCreate, plus editarPKs, and
        // closes with RESULT_OK.
        txtOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent result = new Intent();
// Pongo los valores en el intent
                result.putExtra("Flecha", flecha);
                result.putExtra("Vmin", Vmin);
                result.putExtra("Vmax", Vmax);
                result.putExtra("aTotal", aTotal);
                result.putExtra("aUTC", aUTC);
                result.putExtra("aBearing", aBearing);
                result.putExtra("aScroll", aScroll);
                result.putExtra("editarPKs",editarPKs);
                result.putExtra("saltarAuto",saltarAuto);
                result.putExtra("verCentenas",verCentenas);

                result.putExtra("avisosPorTiempo",avisosPorTiempo);
                result.putExtra("divisionPantalla",divisionPantalla);
                result.putExtra("verMasMenos", // Ocultar/mostrar iconos mas/menos
                        verMasMenos);
                setResult(RESULT_OK, result);
                finish();
            }
        });

// Boton cancel
        txtCancel = (Button) findViewById(R.id.Cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns an empty intent, so none of the edits made on this screen are sent back.
                Intent result = new Intent();
                setResult(RESULT_CANCELED, result);
                finish();
            }
        });
    }

    /**
     * Declared after onCreate but initialised with the instance, so it holds flecha0 until
     * onCreate overwrites it from the "Flecha" extra.
     */
    private int flecha = R.drawable.flecha0;

    /**
     * Chooses the icon pair from verMasMenos: exactly 1 gives mas/menos, and anything else gives
     * nomas/nomenos. It needs buttonMas and buttonMenos to be looked up first, which is why
     * onCreate calls it only after findViewById.
     */
    private void VerMasMenos(){
        if (verMasMenos==1){
            buttonMas.setImageDrawable(getResources().getDrawable(R.drawable.mas));
            buttonMenos.setImageDrawable(getResources().getDrawable(R.drawable.menos));
        }else{
            buttonMas.setImageDrawable(getResources().getDrawable(R.drawable.nomas));
            buttonMenos.setImageDrawable(getResources().getDrawable(R.drawable.nomenos));
        }
    }
}
