/*
 * Binds the activity_qrvision layout under a ConstraintLayout root: two floating or image buttons,
 * two plain buttons, an editable text field and a text view. inflate runs the inflater and
 * optionally attaches to a parent, then defers to bind. bind looks up the six views in a fixed
 * order and stops at the first absent one, throwing a NullPointerException with that id's resource
 * name. When all six are found, the private constructor stores them once in final fields that
 * callers read directly, and getRoot returns the root.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

public final class ActivityQrvisionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton Emportar;

  @NonNull
  public final ImageButton btnScanBarcode;

  @NonNull
  public final Button buttonD;

  @NonNull
  public final Button buttonT;

  /**
   * Typed as EditText, so callers can read and change its text through the EditText API.
   */
  @NonNull
  public final EditText textView15;

  @NonNull
  public final TextView textViewExcel;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private ActivityQrvisionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton Emportar, @NonNull ImageButton btnScanBarcode,
      @NonNull Button buttonD, @NonNull Button buttonT, @NonNull EditText textView15,
      @NonNull TextView textViewExcel) {
    this.rootView = rootView;
    this.Emportar = Emportar;
    this.btnScanBarcode = btnScanBarcode;
    this.buttonD = buttonD;
    this.buttonT = buttonT;
    this.textView15 = textView15;
    this.textViewExcel = textViewExcel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrvisionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrvisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false in the inflater call so that the next step alone decides attachment;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_qrvision, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is Emportar, btnScanBarcode, buttonD, buttonT, textView15, textViewExcel; if
   * buttonD and textViewExcel are both missing, only buttonD is reported.
   */
  @NonNull
  public static ActivityQrvisionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.Emportar;
      FloatingActionButton Emportar = ViewBindings.findChildViewById(rootView, id);
      if (Emportar == null) {
        break missingId;
      }

      id = R.id.btnScanBarcode;
      ImageButton btnScanBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnScanBarcode == null) {
        break missingId;
      }

      id = R.id.buttonD;
      Button buttonD = ViewBindings.findChildViewById(rootView, id);
      if (buttonD == null) {
        break missingId;
      }

      id = R.id.buttonT;
      Button buttonT = ViewBindings.findChildViewById(rootView, id);
      if (buttonT == null) {
        break missingId;
      }

      id = R.id.textView15;
      EditText textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textViewExcel;
      TextView textViewExcel = ViewBindings.findChildViewById(rootView, id);
      if (textViewExcel == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the root must be a ConstraintLayout or the
      // cast throws a ClassCastException.
      return new ActivityQrvisionBinding((ConstraintLayout) rootView, Emportar, btnScanBarcode,
          buttonD, buttonT, textView15, textViewExcel);
    }
    // Uses the last id assigned, giving for example "Missing required view with ID:
    // es.valmera.alertlt:id/buttonT".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to the resource name, so the caller sees one id even
    // when several views are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
