/*
 * Binds the activity_pdfview layout, whose single required view is a PDFView under a
 * ConstraintLayout root. inflate inflates the layout, optionally adds it to a parent, then calls
 * bind, which throws a NullPointerException naming pdfView2 if it is absent.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;

import es.valmera.alertlt.R;

public final class ActivityPdfviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PDFView pdfView2;

  private ActivityPdfviewBinding(@NonNull ConstraintLayout rootView, @NonNull PDFView pdfView2) {
    this.rootView = rootView;
    this.pdfView2 = pdfView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params; a true attachToParent
    // with a null parent then fails at addView.
    View root = inflater.inflate(R.layout.activity_pdfview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfviewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // With one required view, the break can only carry R.id.pdfView2 out to the error message.
    missingId: {
      id = R.id.pdfView2;
      PDFView pdfView2 = ViewBindings.findChildViewById(rootView, id);
      if (pdfView2 == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with a ClassCastException, even though
      // pdfView2 was found.
      return new ActivityPdfviewBinding((ConstraintLayout) rootView, pdfView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
