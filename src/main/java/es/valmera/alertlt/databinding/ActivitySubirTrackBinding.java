/*
 * Inflates or wraps the activity_subir_track layout and keeps typed references to its root
 * LinearLayout and to four required children: the TextViews Bienvenida, FechaTrack and Informe,
 * and the ListView LstTracks. Both inflate overloads end in bind. bind looks each child up by id
 * in a fixed order, stops at the first one that is absent and throws with that id's resource name.
 * A binding therefore exists only when every view was found, and its final fields keep those same
 * views for the binding's whole life.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ActivitySubirTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView Bienvenida;

  @NonNull
  public final TextView FechaTrack;

  @NonNull
  public final TextView Informe;

  @NonNull
  public final ListView LstTracks;

  private ActivitySubirTrackBinding(@NonNull LinearLayout rootView, @NonNull TextView Bienvenida,
      @NonNull TextView FechaTrack, @NonNull TextView Informe, @NonNull ListView LstTracks) {
    this.rootView = rootView;
    this.Bienvenida = Bienvenida;
    this.FechaTrack = FechaTrack;
    this.Informe = Informe;
    this.LstTracks = LstTracks;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubirTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is never attached to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubirTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is still passed so the root gets
    // matching layout params, and any attaching is done by hand on the next lines. When
    // attachToParent is true the parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.activity_subir_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubirTrackBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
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

      id = R.id.LstTracks;
      ListView LstTracks = ViewBindings.findChildViewById(rootView, id);
      if (LstTracks == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. A root of another type throws
      // ClassCastException here, after all four children were already found.
      return new ActivitySubirTrackBinding((LinearLayout) rootView, Bienvenida, FechaTrack, Informe,
          LstTracks);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
