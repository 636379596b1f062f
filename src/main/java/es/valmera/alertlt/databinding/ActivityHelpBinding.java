/*
 * Binds the activity_help layout, rooted in a ConstraintLayout, to fourteen view fields: eight
 * TextViews and six ImageViews. inflate produces the tree, bind resolves every id in declaration
 * order, and the private constructor stores the results. All fourteen views are required, so a
 * returned binding has no null fields. Any missing id aborts binding with a NullPointerException
 * whose message names that id.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

/**
 * getRoot returns a ConstraintLayout, not a plain View, so callers can use constraint-specific
 * APIs on the root without casting.
 */
public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView textVideoI;

  @NonNull
  public final TextView textVideoII;

  @NonNull
  public final TextView textVideoIII;

  @NonNull
  public final TextView textVideoIV;

  @NonNull
  public final TextView textVideoV;

  @NonNull
  public final TextView textVideoVI;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textViewAlert;

  @NonNull
  public final ImageView videoI;

  @NonNull
  public final ImageView videoII;

  @NonNull
  public final ImageView videoIII;

  @NonNull
  public final ImageView videoIV;

  @NonNull
  public final ImageView videoV;

  @NonNull
  public final ImageView videoVI;

  /**
   * Called only from bind, after every lookup has succeeded; argument order must match the order
   * of the fields it fills.
   */
  private ActivityHelpBinding(@NonNull ConstraintLayout rootView, @NonNull TextView textVideoI,
      @NonNull TextView textVideoII, @NonNull TextView textVideoIII, @NonNull TextView textVideoIV,
      @NonNull TextView textVideoV, @NonNull TextView textVideoVI, @NonNull TextView textView9,
      @NonNull TextView textViewAlert, @NonNull ImageView videoI, @NonNull ImageView videoII,
      @NonNull ImageView videoIII, @NonNull ImageView videoIV, @NonNull ImageView videoV,
      @NonNull ImageView videoVI) {
    this.rootView = rootView;
    this.textVideoI = textVideoI;
    this.textVideoII = textVideoII;
    this.textVideoIII = textVideoIII;
    this.textVideoIV = textVideoIV;
    this.textVideoV = textVideoV;
    this.textVideoVI = textVideoVI;
    this.textView9 = textView9;
    this.textViewAlert = textViewAlert;
    this.videoI = videoI;
    this.videoII = videoII;
    this.videoIII = videoIII;
    this.videoIV = videoIV;
    this.videoV = videoV;
    this.videoVI = videoVI;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received, which is the view an activity would pass to
    // setContentView.
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is not attached to any container, and the root's XML layout params are ignored
    // for lack of a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false gives the root proper layout params without
    // letting inflate return parent itself. Attaching is then done by addView, which requires a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    // Each failed check leaves the block with id still set, so the code after it knows which
    // lookup was missing.
    missingId: {
      id = R.id.textVideoI;
      TextView textVideoI = ViewBindings.findChildViewById(rootView, id);
      if (textVideoI == null) {
        break missingId;
      }

      id = R.id.textVideoII;
      TextView textVideoII = ViewBindings.findChildViewById(rootView, id);
      if (textVideoII == null) {
        break missingId;
      }

      id = R.id.textVideoIII;
      TextView textVideoIII = ViewBindings.findChildViewById(rootView, id);
      if (textVideoIII == null) {
        break missingId;
      }

      id = R.id.textVideoIV;
      TextView textVideoIV = ViewBindings.findChildViewById(rootView, id);
      if (textVideoIV == null) {
        break missingId;
      }

      id = R.id.textVideoV;
      TextView textVideoV = ViewBindings.findChildViewById(rootView, id);
      if (textVideoV == null) {
        break missingId;
      }

      id = R.id.textVideoVI;
      TextView textVideoVI = ViewBindings.findChildViewById(rootView, id);
      if (textVideoVI == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.textViewAlert;
      TextView textViewAlert = ViewBindings.findChildViewById(rootView, id);
      if (textViewAlert == null) {
        break missingId;
      }

      // The ImageView lookups start only after all eight TextViews are found; if any TextView is
      // missing, none of these run.
      id = R.id.videoI;
      ImageView videoI = ViewBindings.findChildViewById(rootView, id);
      if (videoI == null) {
        break missingId;
      }

      id = R.id.videoII;
      ImageView videoII = ViewBindings.findChildViewById(rootView, id);
      if (videoII == null) {
        break missingId;
      }

      id = R.id.videoIII;
      ImageView videoIII = ViewBindings.findChildViewById(rootView, id);
      if (videoIII == null) {
        break missingId;
      }

      id = R.id.videoIV;
      ImageView videoIV = ViewBindings.findChildViewById(rootView, id);
      if (videoIV == null) {
        break missingId;
      }

      id = R.id.videoV;
      ImageView videoV = ViewBindings.findChildViewById(rootView, id);
      if (videoV == null) {
        break missingId;
      }

      id = R.id.videoVI;
      ImageView videoVI = ViewBindings.findChildViewById(rootView, id);
      if (videoVI == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other type throws
      // ClassCastException before the binding is built.
      return new ActivityHelpBinding((ConstraintLayout) rootView, textVideoI, textVideoII,
          textVideoIII, textVideoIV, textVideoV, textVideoVI, textView9, textViewAlert, videoI,
          videoII, videoIII, videoIV, videoV, videoVI);
    }
    // Only the first miss is reported. For example, if videoII and videoV are both absent, lookups
    // stop at videoII, and the message ends in ":id/videoII"; videoV is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
