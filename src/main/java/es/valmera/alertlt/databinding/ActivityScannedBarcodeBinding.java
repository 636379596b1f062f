/*
 * Binds the activity_scanned_barcode layout: a floating button, a SurfaceView and a text view
 * under a RelativeLayout root. inflate optionally attaches the inflated root to a parent and hands
 * it to bind. bind finds the three views in order and throws a NullPointerException naming the
 * first absent id. If all three are found it returns a binding whose final fields expose them.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

public final class ActivityScannedBarcodeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton Guardar;

  /**
   * A SurfaceView draws into its own surface, so code that renders into it works through its
   * SurfaceHolder and not through ordinary view drawing.
   */
  @NonNull
  public final SurfaceView surfaceView;

  @NonNull
  public final TextView txtBarcodeValue;

  private ActivityScannedBarcodeBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton Guardar, @NonNull SurfaceView surfaceView,
      @NonNull TextView txtBarcodeValue) {
    this.rootView = rootView;
    this.Guardar = Guardar;
    this.surfaceView = surfaceView;
    this.txtBarcodeValue = txtBarcodeValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScannedBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScannedBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and, when requested, added to the parent as its last child;
    // a null parent with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_scanned_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run Guardar, surfaceView, txtBarcodeValue; a missing surfaceView is reported even when
   * txtBarcodeValue is also absent, since the block exits at the first failure.
   */
  @NonNull
  public static ActivityScannedBarcodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.Guardar;
      FloatingActionButton Guardar = ViewBindings.findChildViewById(rootView, id);
      if (Guardar == null) {
        break missingId;
      }

      id = R.id.surfaceView;
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.txtBarcodeValue;
      TextView txtBarcodeValue = ViewBindings.findChildViewById(rootView, id);
      if (txtBarcodeValue == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise the cast throws a ClassCastException after
      // all three views were found.
      return new ActivityScannedBarcodeBinding((RelativeLayout) rootView, Guardar, surfaceView,
          txtBarcodeValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
