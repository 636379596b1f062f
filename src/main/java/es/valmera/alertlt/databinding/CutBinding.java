/*
 * Inflates or wraps the cut layout and keeps its ConstraintLayout root plus three required
 * ImageButtons: cancel, cut1 and cut2. Both inflate overloads delegate to bind. bind checks the
 * buttons in that order and throws a NullPointerException naming the first id it cannot find. A
 * constructed binding therefore always holds all three buttons.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class CutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton cancel;

  @NonNull
  public final ImageButton cut1;

  @NonNull
  public final ImageButton cut2;

  private CutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton cancel,
      @NonNull ImageButton cut1, @NonNull ImageButton cut2) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.cut1 = cut1;
    this.cut2 = cut2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only provides layout params here. Attaching is done by hand below, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.cut, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.cancel;
      ImageButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cut1;
      ImageButton cut1 = ViewBindings.findChildViewById(rootView, id);
      if (cut1 == null) {
        break missingId;
      }

      id = R.id.cut2;
      // If cut2 alone is missing, cancel and cut1 are found first, and the thrown message names
      // cut2.
      ImageButton cut2 = ViewBindings.findChildViewById(rootView, id);
      if (cut2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. A root of another type throws ClassCastException
      // here.
      return new CutBinding((ConstraintLayout) rootView, cancel, cut1, cut2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
