/*
 * Binds the activity_login layout, whose root is a LinearLayout, to seven required views: three
 * TextViews, two Buttons and two EditTexts. inflate builds the tree and calls bind. bind finds
 * each view by id in field order and stops at the first one missing, throwing a
 * NullPointerException that names it. A returned binding therefore never holds a null field.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

/**
 * Only bind can create an instance, because the constructor is private, so every field is already
 * checked as present.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Bienvenida;

  @NonNull
  public final TextView FechaTrack;

  @NonNull
  public final TextView Informe;

  @NonNull
  public final Button buttonOK;

  @NonNull
  public final Button buttonOKPin;

  @NonNull
  public final EditText pin;

  @NonNull
  public final EditText user;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView Bienvenida,
      @NonNull TextView FechaTrack, @NonNull TextView Informe, @NonNull Button buttonOK,
      @NonNull Button buttonOKPin, @NonNull EditText pin, @NonNull EditText user) {
    this.rootView = rootView;
    this.Bienvenida = Bienvenida;
    this.FechaTrack = FechaTrack;
    this.Informe = Informe;
    this.buttonOK = buttonOK;
    this.buttonOKPin = buttonOKPin;
    this.pin = pin;
    this.user = user;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root is returned detached, without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false on this call so that inflate returns the layout root, which bind
    // requires. A requested attach is done by addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    // The break statements below jump past the return to the exception code, with id holding the
    // lookup that failed.
    missingId: {
      id = R.id.Bienvenida;
      TextView Bienvenida = ViewBindings.findChildViewById(rootView, id);
      if (Bienvenida == null) {
        break missingId;
      }

      id = R.id.FechaTrack;
      TextView FechaTrack = ViewBindings.findChildViewById(rootView, id);
      if (FechaTrack == null) {
        break missingId;
      }

      id = R.id.Informe;
      TextView Informe = ViewBindings.findChildViewById(rootView, id);
      if (Informe == null) {
        break missingId;
      }

      id = R.id.buttonOK;
      Button buttonOK = ViewBindings.findChildViewById(rootView, id);
      if (buttonOK == null) {
        break missingId;
      }

      id = R.id.buttonOKPin;
      Button buttonOKPin = ViewBindings.findChildViewById(rootView, id);
      if (buttonOKPin == null) {
        break missingId;
      }

      id = R.id.pin;
      EditText pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      // user is the last lookup; reaching the constructor means all seven views were found.
      id = R.id.user;
      EditText user = ViewBindings.findChildViewById(rootView, id);
      if (user == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout's root is some other view
      // type.
      return new ActivityLoginBinding((LinearLayout) rootView, Bienvenida, FechaTrack, Informe,
          buttonOK, buttonOKPin, pin, user);
    }
    // Worked case: if Bienvenida and FechaTrack are found but Informe is missing, the message ends
    // in ":id/Informe", and the Button and EditText lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
