/*
 * Inflates or wraps the activity_text_pdf layout and keeps typed references to its root
 * ConstraintLayout and to three required children: the Button buttonImportar, the EditText
 * fileContentEt and the ScrollView scrollView2. Every path to an instance runs through bind, which
 * checks the children in that order and throws a NullPointerException naming the first id it
 * cannot find. Because of this, callers never see a binding with a null view field.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ActivityTextPdfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonImportar;

  @NonNull
  public final EditText fileContentEt;

  @NonNull
  public final ScrollView scrollView2;

  private ActivityTextPdfBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonImportar, @NonNull EditText fileContentEt,
      @NonNull ScrollView scrollView2) {
    this.rootView = rootView;
    this.buttonImportar = buttonImportar;
    this.fileContentEt = fileContentEt;
    this.scrollView2 = scrollView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTextPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTextPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params. Attaching is
    // then done by hand, so a null parent combined with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.activity_text_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTextPdfBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttonImportar;
      Button buttonImportar = ViewBindings.findChildViewById(rootView, id);
      if (buttonImportar == null) {
        break missingId;
      }

      // The view id is file_content_et while the field is fileContentEt, so a search for the field
      // name will not find this id.
      id = R.id.file_content_et;
      EditText fileContentEt = ViewBindings.findChildViewById(rootView, id);
      if (fileContentEt == null) {
        break missingId;
      }

      id = R.id.scrollView2;
      ScrollView scrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (scrollView2 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException even though
      // all three children were found.
      return new ActivityTextPdfBinding((ConstraintLayout) rootView, buttonImportar, fileContentEt,
          scrollView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
