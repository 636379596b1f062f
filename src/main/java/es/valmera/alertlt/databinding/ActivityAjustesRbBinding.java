/*
 * Binds the activity_ajustes_rb layout's seek bar and its value text view to final fields. inflate
 * loads the layout and calls bind, which looks up both views in turn. bind throws
 * NullPointerException naming the first id not found, so a returned binding always holds both
 * views.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ActivityAjustesRbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SeekBar simpleSeekBar;

  @NonNull
  public final TextView simpleSeekBarValue;

  /**
   * Private; only bind creates instances, after both lookups succeed.
   */
  private ActivityAjustesRbBinding(@NonNull LinearLayout rootView, @NonNull SeekBar simpleSeekBar,
      @NonNull TextView simpleSeekBarValue) {
    this.rootView = rootView;
    this.simpleSeekBar = simpleSeekBar;
    this.simpleSeekBarValue = simpleSeekBarValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAjustesRbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAjustesRbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent shapes the root's layout params, and the root is added to it only when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_ajustes_rb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAjustesRbBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.simpleSeekBar;
      SeekBar simpleSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleSeekBar == null) {
        break missingId;
      }

      id = R.id.simpleSeekBarValue;
      TextView simpleSeekBarValue = ViewBindings.findChildViewById(rootView, id);
      if (simpleSeekBarValue == null) {
        break missingId;
      }

      // If simpleSeekBar is missing, simpleSeekBarValue is never looked up and id stays
      // R.id.simpleSeekBar for the message; the root must be a LinearLayout or this cast throws.
      return new ActivityAjustesRbBinding((LinearLayout) rootView, simpleSeekBar, simpleSeekBarValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
