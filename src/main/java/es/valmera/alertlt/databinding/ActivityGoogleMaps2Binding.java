/*
 * Holds direct references to the views of the activity_google_maps2 layout, whose root is a
 * LinearLayout. Both inflate overloads build the view tree and pass its root to bind. bind looks
 * up each of the eight required child views by id, in field order. It either returns a binding
 * with every field set, or throws a NullPointerException naming the first view it could not find.
 * Every field is final and is set once by the private constructor.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

/**
 * Instances come only from bind, because the constructor is private, so every field of a returned
 * binding has already been found in the view tree.
 */
public final class ActivityGoogleMaps2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton Cut;

  @NonNull
  public final ImageButton DeletePoint;

  @NonNull
  public final TextView DistAB;

  @NonNull
  public final TextView DistT1;

  @NonNull
  public final ImageButton GPS;

  @NonNull
  public final TextView Info;

  @NonNull
  public final ImageButton InserPoint;

  @NonNull
  public final ImageButton Menu3;

  private ActivityGoogleMaps2Binding(@NonNull LinearLayout rootView, @NonNull ImageButton Cut,
      @NonNull ImageButton DeletePoint, @NonNull TextView DistAB, @NonNull TextView DistT1,
      @NonNull ImageButton GPS, @NonNull TextView Info, @NonNull ImageButton InserPoint,
      @NonNull ImageButton Menu3) {
    this.rootView = rootView;
    this.Cut = Cut;
    this.DeletePoint = DeletePoint;
    this.DistAB = DistAB;
    this.DistT1 = DistT1;
    this.GPS = GPS;
    this.Info = Info;
    this.InserPoint = InserPoint;
    this.Menu3 = Menu3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleMaps2Binding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleMaps2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach set to false so the root still gets layout params from
    // parent, then attaches by hand. This way bind always receives the layout's own root and not
    // parent. A true attachToParent with a null parent makes parent.addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_google_maps2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleMaps2Binding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the exception.
    int id;
    // Success returns from inside this block, so control reaches the code after it only through a
    // break, with id still holding the lookup that failed.
    missingId: {
      id = R.id.Cut;
      ImageButton Cut = ViewBindings.findChildViewById(rootView, id);
      if (Cut == null) {
        break missingId;
      }

      id = R.id.DeletePoint;
      ImageButton DeletePoint = ViewBindings.findChildViewById(rootView, id);
      if (DeletePoint == null) {
        break missingId;
      }

      id = R.id.DistAB;
      TextView DistAB = ViewBindings.findChildViewById(rootView, id);
      if (DistAB == null) {
        break missingId;
      }

      id = R.id.DistT1;
      TextView DistT1 = ViewBindings.findChildViewById(rootView, id);
      if (DistT1 == null) {
        break missingId;
      }

      id = R.id.GPS;
      ImageButton GPS = ViewBindings.findChildViewById(rootView, id);
      if (GPS == null) {
        break missingId;
      }

      id = R.id.Info;
      TextView Info = ViewBindings.findChildViewById(rootView, id);
      if (Info == null) {
        break missingId;
      }

      id = R.id.InserPoint;
      ImageButton InserPoint = ViewBindings.findChildViewById(rootView, id);
      if (InserPoint == null) {
        break missingId;
      }

      id = R.id.Menu3;
      ImageButton Menu3 = ViewBindings.findChildViewById(rootView, id);
      if (Menu3 == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type fails here with
      // ClassCastException.
      return new ActivityGoogleMaps2Binding((LinearLayout) rootView, Cut, DeletePoint, DistAB,
          DistT1, GPS, Info, InserPoint, Menu3);
    }
    // getResourceName turns the numeric id into a package:id/name string. For example, if the
    // first seven lookups succeed and Menu3 is absent, the message ends in ":id/Menu3".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
