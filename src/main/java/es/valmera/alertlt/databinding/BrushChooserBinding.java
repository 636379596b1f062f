/*
 * Inflates or wraps the brush_chooser layout and keeps its LinearLayout root plus four required
 * ImageButtons: smallBrush, mediumBrush, largeBrush and xlargeBrush. Both inflate overloads end in
 * bind. bind checks the buttons in the order large, medium, small, xlarge, which differs from the
 * order of their sizes. Only the first missing button is reported, through a NullPointerException,
 * so a built binding always has all four fields set.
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

public final class BrushChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton largeBrush;

  @NonNull
  public final ImageButton mediumBrush;

  @NonNull
  public final ImageButton smallBrush;

  @NonNull
  public final ImageButton xlargeBrush;

  private BrushChooserBinding(@NonNull LinearLayout rootView, @NonNull ImageButton largeBrush,
      @NonNull ImageButton mediumBrush, @NonNull ImageButton smallBrush,
      @NonNull ImageButton xlargeBrush) {
    this.rootView = rootView;
    this.largeBrush = largeBrush;
    this.mediumBrush = mediumBrush;
    this.smallBrush = smallBrush;
    this.xlargeBrush = xlargeBrush;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrushChooserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrushChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach as false keeps the parent to supplying layout params. The manual addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.brush_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrushChooserBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The layout ids use underscores, for example large_brush, while the fields use camel case,
      // for example largeBrush. A renamed id has to change here and in the lookup.
      id = R.id.large_brush;
      ImageButton largeBrush = ViewBindings.findChildViewById(rootView, id);
      if (largeBrush == null) {
        break missingId;
      }

      id = R.id.medium_brush;
      ImageButton mediumBrush = ViewBindings.findChildViewById(rootView, id);
      if (mediumBrush == null) {
        break missingId;
      }

      id = R.id.small_brush;
      ImageButton smallBrush = ViewBindings.findChildViewById(rootView, id);
      if (smallBrush == null) {
        break missingId;
      }

      id = R.id.xlarge_brush;
      ImageButton xlargeBrush = ViewBindings.findChildViewById(rootView, id);
      if (xlargeBrush == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new BrushChooserBinding((LinearLayout) rootView, largeBrush, mediumBrush, smallBrush,
          xlargeBrush);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
