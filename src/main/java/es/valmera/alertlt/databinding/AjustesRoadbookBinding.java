/*
 * Inflates or wraps the ajustes_roadbook layout and keeps typed references to its ConstraintLayout
 * root and to eight required children: four Buttons, two NumberPickers and two TextViews. Both
 * inflate overloads funnel into bind. bind fetches the children one at a time in field order, and
 * the first missing one aborts the whole bind with a NullPointerException naming its resource.
 * Every constructed binding therefore has all eight final fields set. The private constructor only
 * copies references and does no checking of its own.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class AjustesRoadbookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button Notes;

  @NonNull
  public final Button Tulip;

  @NonNull
  public final NumberPicker aTextDist;

  @NonNull
  public final NumberPicker aTulipWidth;

  @NonNull
  public final Button buttonCancel2;

  @NonNull
  public final Button buttonOK2;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  private AjustesRoadbookBinding(@NonNull ConstraintLayout rootView, @NonNull Button Notes,
      @NonNull Button Tulip, @NonNull NumberPicker aTextDist, @NonNull NumberPicker aTulipWidth,
      @NonNull Button buttonCancel2, @NonNull Button buttonOK2, @NonNull TextView textView8,
      @NonNull TextView textView9) {
    this.rootView = rootView;
    this.Notes = Notes;
    this.Tulip = Tulip;
    this.aTextDist = aTextDist;
    this.aTulipWidth = aTulipWidth;
    this.buttonCancel2 = buttonCancel2;
    this.buttonOK2 = buttonOK2;
    this.textView8 = textView8;
    this.textView9 = textView9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AjustesRoadbookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AjustesRoadbookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is still passed so the root gets
    // matching layout params, and a requested attach is done by hand next. When attachToParent is
    // true the parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.ajustes_roadbook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AjustesRoadbookBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.Notes;
      Button Notes = ViewBindings.findChildViewById(rootView, id);
      if (Notes == null) {
        break missingId;
      }

      id = R.id.Tulip;
      Button Tulip = ViewBindings.findChildViewById(rootView, id);
      if (Tulip == null) {
        break missingId;
      }

      id = R.id.aTextDist;
      NumberPicker aTextDist = ViewBindings.findChildViewById(rootView, id);
      if (aTextDist == null) {
        break missingId;
      }

      id = R.id.aTulipWidth;
      NumberPicker aTulipWidth = ViewBindings.findChildViewById(rootView, id);
      if (aTulipWidth == null) {
        break missingId;
      }

      id = R.id.buttonCancel2;
      Button buttonCancel2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel2 == null) {
        break missingId;
      }

      id = R.id.buttonOK2;
      Button buttonOK2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonOK2 == null) {
        break missingId;
      }

      // For example, if textView8 is absent, the six lookups before it succeed, id now holds
      // R.id.textView8, and the break skips textView9 altogether. The exception then names
      // textView8, even if textView9 is missing too.
      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. A root of another type throws
      // ClassCastException here, after all eight children were found.
      return new AjustesRoadbookBinding((ConstraintLayout) rootView, Notes, Tulip, aTextDist,
          aTulipWidth, buttonCancel2, buttonOK2, textView8, textView9);
    }
    // id still holds whichever lookup failed. getResourceName turns it into a name of the form
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
