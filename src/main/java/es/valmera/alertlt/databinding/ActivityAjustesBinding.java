/*
 * Binds the activity_ajustes layout's buttons, number pickers, check boxes, seek bar and image
 * view to typed final fields. Both inflate overloads load the layout and route its root through
 * bind. bind looks up eighteen required views in a fixed order plus one optional view, then builds
 * the binding through the private constructor. The first required id not found stops the lookups
 * and becomes a NullPointerException naming that id. Callers therefore get either a binding whose
 * required views are all present or an exception.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

public final class ActivityAjustesBinding implements ViewBinding {
  /**
   * Root view returned by getRoot, typed as LinearLayout because bind casts the inflated root to
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Required views: bind throws before construction if any is missing, so these fields are never
   * null once the binding exists.
   */
  @NonNull
  public final Button Cancel;

  @NonNull
  public final FloatingActionButton Mas1;

  @NonNull
  public final FloatingActionButton Menos1;

  @NonNull
  public final Button OK;

  @NonNull
  public final NumberPicker Vmax;

  @NonNull
  public final NumberPicker Vmin;

  @NonNull
  public final NumberPicker aBearing;

  @NonNull
  public final NumberPicker aScroll;

  @NonNull
  public final NumberPicker aTotal;

  @NonNull
  public final NumberPicker aUTC;

  @NonNull
  public final ImageButton button0;

  @NonNull
  public final ImageButton button1;

  @NonNull
  public final ImageButton button2;

  @NonNull
  public final CheckBox checkBoxPosition;

  @NonNull
  public final CheckBox checkBoxSaltarAuto;

  @NonNull
  public final CheckBox checkBoxVerCentenas;

  @NonNull
  public final CheckBox checkBoxavisosPorTiempo;

  /**
   * The only nullable field; bind stores whatever its lookup returns, so code using it must check
   * for null before touching it.
   */
  @Nullable
  public final ImageView imageViewA;

  @NonNull
  public final SeekBar seekBar;

  /**
   * Reached only from bind, which passes imageViewA as found, possibly null, and every other view
   * already checked.
   */
  private ActivityAjustesBinding(@NonNull LinearLayout rootView, @NonNull Button Cancel,
      @NonNull FloatingActionButton Mas1, @NonNull FloatingActionButton Menos1, @NonNull Button OK,
      @NonNull NumberPicker Vmax, @NonNull NumberPicker Vmin, @NonNull NumberPicker aBearing,
      @NonNull NumberPicker aScroll, @NonNull NumberPicker aTotal, @NonNull NumberPicker aUTC,
      @NonNull ImageButton button0, @NonNull ImageButton button1, @NonNull ImageButton button2,
      @NonNull CheckBox checkBoxPosition, @NonNull CheckBox checkBoxSaltarAuto,
      @NonNull CheckBox checkBoxVerCentenas, @NonNull CheckBox checkBoxavisosPorTiempo,
      @Nullable ImageView imageViewA, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.Cancel = Cancel;
    this.Mas1 = Mas1;
    this.Menos1 = Menos1;
    this.OK = OK;
    this.Vmax = Vmax;
    this.Vmin = Vmin;
    this.aBearing = aBearing;
    this.aScroll = aScroll;
    this.aTotal = aTotal;
    this.aUTC = aUTC;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.checkBoxPosition = checkBoxPosition;
    this.checkBoxSaltarAuto = checkBoxSaltarAuto;
    this.checkBoxVerCentenas = checkBoxVerCentenas;
    this.checkBoxavisosPorTiempo = checkBoxavisosPorTiempo;
    this.imageViewA = imageViewA;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent and no attaching.
   */
  @NonNull
  public static ActivityAjustesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAjustesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent supplies layout params for the root even though attach is false here; the
    // real attach happens in the if below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ajustes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAjustesBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // Any check can leave the labeled block through break while id keeps the value being tried;
    // for example, with Cancel through Vmax present and Vmin absent, id is R.id.Vmin at the break
    // and the message ends in id/Vmin.
    missingId: {
      id = R.id.Cancel;
      Button Cancel = ViewBindings.findChildViewById(rootView, id);
      if (Cancel == null) {
        break missingId;
      }

      id = R.id.Mas1;
      FloatingActionButton Mas1 = ViewBindings.findChildViewById(rootView, id);
      if (Mas1 == null) {
        break missingId;
      }

      id = R.id.Menos1;
      FloatingActionButton Menos1 = ViewBindings.findChildViewById(rootView, id);
      if (Menos1 == null) {
        break missingId;
      }

      id = R.id.OK;
      Button OK = ViewBindings.findChildViewById(rootView, id);
      if (OK == null) {
        break missingId;
      }

      id = R.id.Vmax;
      NumberPicker Vmax = ViewBindings.findChildViewById(rootView, id);
      if (Vmax == null) {
        break missingId;
      }

      id = R.id.Vmin;
      NumberPicker Vmin = ViewBindings.findChildViewById(rootView, id);
      if (Vmin == null) {
        break missingId;
      }

      id = R.id.aBearing;
      NumberPicker aBearing = ViewBindings.findChildViewById(rootView, id);
      if (aBearing == null) {
        break missingId;
      }

      id = R.id.aScroll;
      NumberPicker aScroll = ViewBindings.findChildViewById(rootView, id);
      if (aScroll == null) {
        break missingId;
      }

      id = R.id.aTotal;
      NumberPicker aTotal = ViewBindings.findChildViewById(rootView, id);
      if (aTotal == null) {
        break missingId;
      }

      id = R.id.aUTC;
      NumberPicker aUTC = ViewBindings.findChildViewById(rootView, id);
      if (aUTC == null) {
        break missingId;
      }

      id = R.id.button0;
      ImageButton button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      ImageButton button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      ImageButton button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.checkBoxPosition;
      CheckBox checkBoxPosition = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxPosition == null) {
        break missingId;
      }

      id = R.id.checkBoxSaltarAuto;
      CheckBox checkBoxSaltarAuto = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxSaltarAuto == null) {
        break missingId;
      }

      id = R.id.checkBoxVerCentenas;
      CheckBox checkBoxVerCentenas = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxVerCentenas == null) {
        break missingId;
      }

      id = R.id.checkBoxavisosPorTiempo;
      CheckBox checkBoxavisosPorTiempo = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxavisosPorTiempo == null) {
        break missingId;
      }

      // Optional view: not present in every layout variant.
      ImageView imageViewA = ViewBindings.findChildViewById(rootView, R.id.imageView_a);

      // id is not reassigned for the optional lookup above because that lookup never breaks;
      // seekBar is checked after it, so a missing seekBar is still reported when imageView_a is
      // also absent.
      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every required view is found; imageViewA is
      // passed in as is.
      return new ActivityAjustesBinding((LinearLayout) rootView, Cancel, Mas1, Menos1, OK, Vmax,
          Vmin, aBearing, aScroll, aTotal, aUTC, button0, button1, button2, checkBoxPosition,
          checkBoxSaltarAuto, checkBoxVerCentenas, checkBoxavisosPorTiempo, imageViewA, seekBar);
    }
    // Only the first missing view in lookup order is reported, since views after it are never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
