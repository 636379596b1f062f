/*
 * Inflates or wraps the danger layout and keeps its ConstraintLayout root plus the one required
 * EditText editTextTextPersonName. Both inflate overloads go through bind. bind throws a
 * NullPointerException naming that id if the view is not found, so a returned binding always has a
 * non-null field.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class DangerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editTextTextPersonName;

  private DangerBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editTextTextPersonName) {
    this.rootView = rootView;
    this.editTextTextPersonName = editTextTextPersonName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DangerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DangerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is always false for the inflater. The parent only supplies layout params, and a
    // requested attach is done by hand with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.danger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DangerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editTextTextPersonName;
      EditText editTextTextPersonName = ViewBindings.findChildViewById(rootView, id);
      if (editTextTextPersonName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new DangerBinding((ConstraintLayout) rootView, editTextTextPersonName);
    }
    // Only one lookup exists, so id here always holds R.id.editTextTextPersonName, which
    // getResourceName turns into a package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
