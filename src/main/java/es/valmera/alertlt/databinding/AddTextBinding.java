/*
 * Inflates or wraps the add_text layout and keeps its ConstraintLayout root plus the single
 * required EditText editAddText. Both inflate overloads delegate to bind. bind throws a
 * NullPointerException naming editAddText's id when that view is absent, so every binding it
 * returns holds a non-null field.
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

public final class AddTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editAddText;

  private AddTextBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editAddText) {
    this.rootView = rootView;
    this.editAddText = editAddText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The parent, when given, only sets layout params, and attaching
    // is done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.add_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddTextBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.editAddText;
      EditText editAddText = ViewBindings.findChildViewById(rootView, id);
      if (editAddText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. A root of any other type throws ClassCastException
      // here.
      return new AddTextBinding((ConstraintLayout) rootView, editAddText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
