/*
 * Binds the activity_acerca_de layout to typed fields. Both inflate overloads load the layout and
 * hand its root to bind, which finds thirteen child views by id and passes them, with the root, to
 * the private constructor. A caller can inflate fresh or call bind on a view that is already
 * inflated; both paths end in bind. A layout lacking any listed id therefore fails at once with
 * NullPointerException rather than yielding a binding with a null field. The returned object only
 * holds references, each final and set once.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

public final class ActivityAcercaDeBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and handed out only through getRoot; its
   * LinearLayout type relies on the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field holds the child found under the matching R.id in bind, and none is null
   * because bind throws before construction if any is absent.
   */
  @NonNull
  public final TextView DeviceID;

  @NonNull
  public final TextView Dorsal;

  @NonNull
  public final Button MENU;

  @NonNull
  public final TextView NombreUsuaUsuario;

  @NonNull
  public final TextView Rally;

  @NonNull
  public final TextView URL;

  @NonNull
  public final TextView bbdd;

  @NonNull
  public final TextView eMail;

  @NonNull
  public final TextView fullscreenContent;

  @NonNull
  public final TextView fullscreenEmail;

  @NonNull
  public final TextView tvVersionName;

  @NonNull
  public final TextView txtKeyCode;

  @NonNull
  public final TextView txtScreenSize;

  /**
   * Private, so a binding exists only after bind has checked every view; it just stores the
   * arguments.
   */
  private ActivityAcercaDeBinding(@NonNull LinearLayout rootView, @NonNull TextView DeviceID,
      @NonNull TextView Dorsal, @NonNull Button MENU, @NonNull TextView NombreUsuaUsuario,
      @NonNull TextView Rally, @NonNull TextView URL, @NonNull TextView bbdd,
      @NonNull TextView eMail, @NonNull TextView fullscreenContent,
      @NonNull TextView fullscreenEmail, @NonNull TextView tvVersionName,
      @NonNull TextView txtKeyCode, @NonNull TextView txtScreenSize) {
    this.rootView = rootView;
    this.DeviceID = DeviceID;
    this.Dorsal = Dorsal;
    this.MENU = MENU;
    this.NombreUsuaUsuario = NombreUsuaUsuario;
    this.Rally = Rally;
    this.URL = URL;
    this.bbdd = bbdd;
    this.eMail = eMail;
    this.fullscreenContent = fullscreenContent;
    this.fullscreenEmail = fullscreenEmail;
    this.tvVersionName = tvVersionName;
    this.txtKeyCode = txtKeyCode;
    this.txtScreenSize = txtScreenSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is attached nowhere.
   */
  @NonNull
  public static ActivityAcercaDeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcercaDeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params for that
    // parent, and the root is attached by hand only when asked; attachToParent true with a null
    // parent makes parent.addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_acerca_de, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcercaDeBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one breaks out with its id.
    int id;
    // Within the labeled block, break skips the return and id still holds the resource id that
    // failed, so the message names the first missing view in lookup order even if later ones are
    // missing too.
    missingId: {
      id = R.id.DeviceID;
      TextView DeviceID = ViewBindings.findChildViewById(rootView, id);
      if (DeviceID == null) {
        break missingId;
      }

      id = R.id.Dorsal;
      TextView Dorsal = ViewBindings.findChildViewById(rootView, id);
      if (Dorsal == null) {
        break missingId;
      }

      id = R.id.MENU;
      Button MENU = ViewBindings.findChildViewById(rootView, id);
      if (MENU == null) {
        break missingId;
      }

      id = R.id.NombreUsuaUsuario;
      TextView NombreUsuaUsuario = ViewBindings.findChildViewById(rootView, id);
      if (NombreUsuaUsuario == null) {
        break missingId;
      }

      id = R.id.Rally;
      TextView Rally = ViewBindings.findChildViewById(rootView, id);
      if (Rally == null) {
        break missingId;
      }

      id = R.id.URL;
      TextView URL = ViewBindings.findChildViewById(rootView, id);
      if (URL == null) {
        break missingId;
      }

      id = R.id.bbdd;
      TextView bbdd = ViewBindings.findChildViewById(rootView, id);
      if (bbdd == null) {
        break missingId;
      }

      id = R.id.eMail;
      TextView eMail = ViewBindings.findChildViewById(rootView, id);
      if (eMail == null) {
        break missingId;
      }

      id = R.id.fullscreen_content;
      TextView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.fullscreen_email;
      TextView fullscreenEmail = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenEmail == null) {
        break missingId;
      }

      id = R.id.tv_versionName;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      id = R.id.txtKeyCode;
      TextView txtKeyCode = ViewBindings.findChildViewById(rootView, id);
      if (txtKeyCode == null) {
        break missingId;
      }

      id = R.id.txtScreenSize;
      TextView txtScreenSize = ViewBindings.findChildViewById(rootView, id);
      if (txtScreenSize == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type raises
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityAcercaDeBinding((LinearLayout) rootView, DeviceID, Dorsal, MENU,
          NombreUsuaUsuario, Rally, URL, bbdd, eMail, fullscreenContent, fullscreenEmail,
          tvVersionName, txtKeyCode, txtScreenSize);
    }
    // Reached only through a break. A missing view fails here with its full resource name, for
    // example "es.valmera.alertlt:id/Dorsal", rather than leaving a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
