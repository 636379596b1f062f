/*
 * Inflates or wraps the calibrar_posicion_roadbook layout and keeps its LinearLayout root plus
 * five required TextViews: antiguaPosicion, nuevaPosicion, textView, textView2 and textView3. Both
 * inflate overloads end in bind. bind looks up each view in that order and throws a
 * NullPointerException with the resource name of the first one missing. A returned binding
 * therefore never holds a null view.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class CalibrarPosicionRoadbookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView antiguaPosicion;

  @NonNull
  public final TextView nuevaPosicion;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  private CalibrarPosicionRoadbookBinding(@NonNull LinearLayout rootView,
      @NonNull TextView antiguaPosicion, @NonNull TextView nuevaPosicion,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3) {
    this.rootView = rootView;
    this.antiguaPosicion = antiguaPosicion;
    this.nuevaPosicion = nuevaPosicion;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrarPosicionRoadbookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrarPosicionRoadbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only sets layout params, because the inflater is never asked to
    // attach. The attach is done by hand below, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.calibrar_posicion_roadbook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrarPosicionRoadbookBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // For example, if nuevaPosicion is absent, antiguaPosicion is found first, id then holds
      // R.id.nuevaPosicion, and the break leaves the three textView lookups unrun. The message
      // then names nuevaPosicion only.
      id = R.id.antiguaPosicion;
      TextView antiguaPosicion = ViewBindings.findChildViewById(rootView, id);
      if (antiguaPosicion == null) {
        break missingId;
      }

      id = R.id.nuevaPosicion;
      TextView nuevaPosicion = ViewBindings.findChildViewById(rootView, id);
      if (nuevaPosicion == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The root must be a LinearLayout. A root of another type throws ClassCastException here,
      // after all five children were found.
      return new CalibrarPosicionRoadbookBinding((LinearLayout) rootView, antiguaPosicion,
          nuevaPosicion, textView, textView2, textView3);
    }
    // getResourceName converts the failed id into a name of the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
