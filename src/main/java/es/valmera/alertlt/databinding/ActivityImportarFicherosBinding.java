/*
 * Binds the activity_importar_ficheros layout, rooted in a ConstraintLayout, to eight required
 * views: a Button, a ProgressBar and six TextViews. Either inflate overload builds the tree and
 * calls bind, which resolves the ids one after another. bind returns a fully populated binding, or
 * throws a NullPointerException naming the first id absent from the tree.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

/**
 * Every field is final and is filled once by the private constructor, which only bind calls after
 * all eight lookups succeed.
 */
public final class ActivityImportarFicherosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button Emportar;

  @NonNull
  public final TextView TextInformeError2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView7;

  /**
   * Argument order matches field order; bind passes the views in exactly this sequence.
   */
  private ActivityImportarFicherosBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button Emportar, @NonNull TextView TextInformeError2,
      @NonNull ProgressBar progressBar, @NonNull TextView textView10, @NonNull TextView textView11,
      @NonNull TextView textView12, @NonNull TextView textView13, @NonNull TextView textView7) {
    this.rootView = rootView;
    this.Emportar = Emportar;
    this.TextInformeError2 = TextInformeError2;
    this.progressBar = progressBar;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView7 = textView7;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportarFicherosBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving placement of the returned root to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImportarFicherosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root and not parent; attaching
    // follows by hand when requested. A null parent combined with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_importar_ficheros, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImportarFicherosBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    // Leaving this block by break skips the constructor call and falls through to the exception
    // code below, with id set to the missing view.
    missingId: {
      id = R.id.Emportar;
      Button Emportar = ViewBindings.findChildViewById(rootView, id);
      if (Emportar == null) {
        break missingId;
      }

      id = R.id.TextInformeError2;
      TextView TextInformeError2 = ViewBindings.findChildViewById(rootView, id);
      if (TextInformeError2 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      // textView7 is checked last, after textView10 through textView13. If it is the only absent
      // view, the other seven lookups all run first.
      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException if the inflated layout
      // uses another root type.
      return new ActivityImportarFicherosBinding((ConstraintLayout) rootView, Emportar,
          TextInformeError2, progressBar, textView10, textView11, textView12, textView13, textView7);
    }
    // Example: if the layout lacks progressBar, id still equals R.id.progressBar here, and the
    // message reads "Missing required view with ID: " followed by a name ending in
    // ":id/progressBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
