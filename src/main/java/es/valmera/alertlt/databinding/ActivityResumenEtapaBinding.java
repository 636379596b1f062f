/*
 * Binds the activity_resumen_etapa layout: three text views and a list view under a
 * ConstraintLayout root. The public path is inflate, which optionally attaches to a parent, then
 * bind. bind checks the four ids in order and throws a NullPointerException naming the first one
 * not found. Otherwise it builds the binding, whose final fields hold the views for direct use.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ActivityResumenEtapaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView Bienvenida;

  @NonNull
  public final TextView FechaTrack2;

  @NonNull
  public final TextView Informe2;

  @NonNull
  public final ListView LstTracks;

  private ActivityResumenEtapaBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView Bienvenida, @NonNull TextView FechaTrack2, @NonNull TextView Informe2,
      @NonNull ListView LstTracks) {
    this.rootView = rootView;
    this.Bienvenida = Bienvenida;
    this.FechaTrack2 = FechaTrack2;
    this.Informe2 = Informe2;
    this.LstTracks = LstTracks;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResumenEtapaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResumenEtapaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches; attaching is done by addView below, which
    // throws when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_resumen_etapa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks Bienvenida, FechaTrack2, Informe2 and LstTracks in that order; if Informe2 is the first
   * absent, id ends as R.id.Informe2 and the later LstTracks lookup never runs.
   */
  @NonNull
  public static ActivityResumenEtapaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.Bienvenida;
      TextView Bienvenida = ViewBindings.findChildViewById(rootView, id);
      if (Bienvenida == null) {
        break missingId;
      }

      id = R.id.FechaTrack2;
      TextView FechaTrack2 = ViewBindings.findChildViewById(rootView, id);
      if (FechaTrack2 == null) {
        break missingId;
      }

      id = R.id.Informe2;
      TextView Informe2 = ViewBindings.findChildViewById(rootView, id);
      if (Informe2 == null) {
        break missingId;
      }

      id = R.id.LstTracks;
      ListView LstTracks = ViewBindings.findChildViewById(rootView, id);
      if (LstTracks == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; any other root type throws a ClassCastException
      // here, after all four views were found.
      return new ActivityResumenEtapaBinding((ConstraintLayout) rootView, Bienvenida, FechaTrack2,
          Informe2, LstTracks);
    }
    // getResourceName turns the int id into a readable "package:id/name" string, so the error
    // shows the view's name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
