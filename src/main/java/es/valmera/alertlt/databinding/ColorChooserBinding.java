/*
 * Inflates or wraps the color_chooser layout and keeps its LinearLayout root plus six required
 * ImageButtons, from colorAmarillo through colorVerde. Both inflate overloads pass through bind.
 * bind resolves the buttons in alphabetical order of their ids, stops at the first one that is
 * absent and throws with that id's resource name. Because of this, any binding that is returned
 * has every one of its six final fields set.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ColorChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton colorAmarillo;

  @NonNull
  public final ImageButton colorAzul;

  @NonNull
  public final ImageButton colorBlanco;

  @NonNull
  public final ImageButton colorNegro;

  @NonNull
  public final ImageButton colorRojo;

  @NonNull
  public final ImageButton colorVerde;

  private ColorChooserBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton colorAmarillo, @NonNull ImageButton colorAzul,
      @NonNull ImageButton colorBlanco, @NonNull ImageButton colorNegro,
      @NonNull ImageButton colorRojo, @NonNull ImageButton colorVerde) {
    this.rootView = rootView;
    this.colorAmarillo = colorAmarillo;
    this.colorAzul = colorAzul;
    this.colorBlanco = colorBlanco;
    this.colorNegro = colorNegro;
    this.colorRojo = colorRojo;
    this.colorVerde = colorVerde;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is still passed so the root gets
    // matching layout params, and a requested attach happens by hand through addView, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.color_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorChooserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The layout ids are in snake case, such as color_amarillo, and they map onto camel-case
      // fields such as colorAmarillo.
      id = R.id.color_amarillo;
      ImageButton colorAmarillo = ViewBindings.findChildViewById(rootView, id);
      if (colorAmarillo == null) {
        break missingId;
      }

      id = R.id.color_azul;
      ImageButton colorAzul = ViewBindings.findChildViewById(rootView, id);
      if (colorAzul == null) {
        break missingId;
      }

      id = R.id.color_blanco;
      ImageButton colorBlanco = ViewBindings.findChildViewById(rootView, id);
      if (colorBlanco == null) {
        break missingId;
      }

      id = R.id.color_negro;
      ImageButton colorNegro = ViewBindings.findChildViewById(rootView, id);
      if (colorNegro == null) {
        break missingId;
      }

      id = R.id.color_rojo;
      ImageButton colorRojo = ViewBindings.findChildViewById(rootView, id);
      if (colorRojo == null) {
        break missingId;
      }

      // The last check: when only color_verde is missing, the five earlier lookups succeed and the
      // exception names color_verde.
      id = R.id.color_verde;
      ImageButton colorVerde = ViewBindings.findChildViewById(rootView, id);
      if (colorVerde == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all six
      // buttons were found.
      return new ColorChooserBinding((LinearLayout) rootView, colorAmarillo, colorAzul,
          colorBlanco, colorNegro, colorRojo, colorVerde);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
