/*
 * Holds references to the views of the activity_google_maps layout, whose root is a LinearLayout.
 * inflate creates the tree and hands its root to bind, which walks twenty-four ids in field order.
 * Twenty of them are required, and the first one absent stops binding with a NullPointerException
 * that names it. PanelPDF, tableLayout, tableLayout2 and tableLayout3 are optional and are stored
 * as null when the layout lacks them. Only those four fields need a null check before use.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

/**
 * Built only by bind through the private constructor, so the twenty required fields are never null
 * on a returned instance.
 */
public final class ActivityGoogleMapsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView DistT1;

  @NonNull
  public final TextView Heading;

  @NonNull
  public final TextView Info;

  @NonNull
  public final TextView Mas;

  @NonNull
  public final FloatingActionButton Mas1;

  @NonNull
  public final FloatingActionButton Menos1;

  @NonNull
  public final ImageButton Menu3;

  /**
   * May be null, because bind looks it up without a presence check; a layout with no PanelPDF view
   * still binds, and this field is then null.
   */
  @Nullable
  public final LinearLayout PanelPDF;

  /**
   * Typed as plain View, so callers reach only View methods here unless they cast.
   */
  @NonNull
  public final View Paneles;

  @NonNull
  public final TextView Speed;

  @NonNull
  public final TextView UTC;

  @NonNull
  public final ImageButton auto;

  @NonNull
  public final TableLayout circleFlecha;

  @NonNull
  public final ImageButton floatingActionButton;

  @NonNull
  public final ImageView imageViewCompass;

  @NonNull
  public final ListView listViewRoadbook;

  /**
   * Null whenever the inflated layout has no view with this id, like tableLayout2 and tableLayout3
   * below.
   */
  @Nullable
  public final TableLayout tableLayout;

  @Nullable
  public final TableLayout tableLayout2;

  @Nullable
  public final TableLayout tableLayout3;

  @NonNull
  public final TextView textAzWPT;

  @NonNull
  public final TextView textInfoWPT;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final RelativeLayout verMapa;

  @NonNull
  public final RelativeLayout verRoadbook;

  /**
   * Parameters follow field order and lookup order in bind. The four nullable ones are stored as
   * received, null or not.
   */
  private ActivityGoogleMapsBinding(@NonNull LinearLayout rootView, @NonNull TextView DistT1,
      @NonNull TextView Heading, @NonNull TextView Info, @NonNull TextView Mas,
      @NonNull FloatingActionButton Mas1, @NonNull FloatingActionButton Menos1,
      @NonNull ImageButton Menu3, @Nullable LinearLayout PanelPDF, @NonNull View Paneles,
      @NonNull TextView Speed, @NonNull TextView UTC, @NonNull ImageButton auto,
      @NonNull TableLayout circleFlecha, @NonNull ImageButton floatingActionButton,
      @NonNull ImageView imageViewCompass, @NonNull ListView listViewRoadbook,
      @Nullable TableLayout tableLayout, @Nullable TableLayout tableLayout2,
      @Nullable TableLayout tableLayout3, @NonNull TextView textAzWPT,
      @NonNull TextView textInfoWPT, @NonNull TextView textView6, @NonNull RelativeLayout verMapa,
      @NonNull RelativeLayout verRoadbook) {
    this.rootView = rootView;
    this.DistT1 = DistT1;
    this.Heading = Heading;
    this.Info = Info;
    this.Mas = Mas;
    this.Mas1 = Mas1;
    this.Menos1 = Menos1;
    this.Menu3 = Menu3;
    this.PanelPDF = PanelPDF;
    this.Paneles = Paneles;
    this.Speed = Speed;
    this.UTC = UTC;
    this.auto = auto;
    this.circleFlecha = circleFlecha;
    this.floatingActionButton = floatingActionButton;
    this.imageViewCompass = imageViewCompass;
    this.listViewRoadbook = listViewRoadbook;
    this.tableLayout = tableLayout;
    this.tableLayout2 = tableLayout2;
    this.tableLayout3 = tableLayout3;
    this.textAzWPT = textAzWPT;
    this.textInfoWPT = textInfoWPT;
    this.textView6 = textView6;
    this.verMapa = verMapa;
    this.verRoadbook = verRoadbook;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGoogleMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is detached and its own layout params from the XML are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGoogleMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false on this call, even when attachToParent is true. With true,
    // LayoutInflater would return parent rather than the layout root, and bind would then search
    // and cast the wrong view. A true flag with a null parent fails at parent.addView.
    View root = inflater.inflate(R.layout.activity_google_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGoogleMapsBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first so a missing view can be named in the exception;
    // optional views may be absent from some layout variants.
    int id;
    // A break lands just after this block, where id names the required lookup that failed.
    missingId: {
      id = R.id.DistT1;
      TextView DistT1 = ViewBindings.findChildViewById(rootView, id);
      if (DistT1 == null) {
        break missingId;
      }

      id = R.id.Heading;
      TextView Heading = ViewBindings.findChildViewById(rootView, id);
      if (Heading == null) {
        break missingId;
      }

      id = R.id.Info;
      TextView Info = ViewBindings.findChildViewById(rootView, id);
      if (Info == null) {
        break missingId;
      }

      id = R.id.Mas;
      TextView Mas = ViewBindings.findChildViewById(rootView, id);
      if (Mas == null) {
        break missingId;
      }

      id = R.id.Mas1;
      FloatingActionButton Mas1 = ViewBindings.findChildViewById(rootView, id);
      if (Mas1 == null) {
        break missingId;
      }

      id = R.id.Menos1;
      FloatingActionButton Menos1 = ViewBindings.findChildViewById(rootView, id);
      if (Menos1 == null) {
        break missingId;
      }

      id = R.id.Menu3;
      ImageButton Menu3 = ViewBindings.findChildViewById(rootView, id);
      if (Menu3 == null) {
        break missingId;
      }

      // This optional lookup passes R.id.PanelPDF directly and leaves id untouched, so a null
      // result never throws. id still holds R.id.Menu3 at this point, but the next required lookup
      // overwrites it before any break can read it.
      LinearLayout PanelPDF = ViewBindings.findChildViewById(rootView, R.id.PanelPDF);

      // Paneles is found as a bare View, so any view type carrying this id satisfies the lookup.
      id = R.id.Paneles;
      View Paneles = ViewBindings.findChildViewById(rootView, id);
      if (Paneles == null) {
        break missingId;
      }

      id = R.id.Speed;
      TextView Speed = ViewBindings.findChildViewById(rootView, id);
      if (Speed == null) {
        break missingId;
      }

      id = R.id.UTC;
      TextView UTC = ViewBindings.findChildViewById(rootView, id);
      if (UTC == null) {
        break missingId;
      }

      id = R.id.auto;
      ImageButton auto = ViewBindings.findChildViewById(rootView, id);
      if (auto == null) {
        break missingId;
      }

      id = R.id.circleFlecha;
      TableLayout circleFlecha = ViewBindings.findChildViewById(rootView, id);
      if (circleFlecha == null) {
        break missingId;
      }

      id = R.id.floatingActionButton;
      ImageButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.imageViewCompass;
      ImageView imageViewCompass = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCompass == null) {
        break missingId;
      }

      id = R.id.listViewRoadbook;
      ListView listViewRoadbook = ViewBindings.findChildViewById(rootView, id);
      if (listViewRoadbook == null) {
        break missingId;
      }

      // Three optional lookups in a row, any or all of which may return null. Example: a layout
      // holding only tableLayout yields tableLayout set and tableLayout2 and tableLayout3 null,
      // and binding still succeeds.
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, R.id.tableLayout);

      TableLayout tableLayout2 = ViewBindings.findChildViewById(rootView, R.id.tableLayout2);

      TableLayout tableLayout3 = ViewBindings.findChildViewById(rootView, R.id.tableLayout3);

      // Required checks resume here, and each one assigns id again before its lookup.
      id = R.id.textAzWPT;
      TextView textAzWPT = ViewBindings.findChildViewById(rootView, id);
      if (textAzWPT == null) {
        break missingId;
      }

      id = R.id.textInfoWPT;
      TextView textInfoWPT = ViewBindings.findChildViewById(rootView, id);
      if (textInfoWPT == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.verMapa;
      RelativeLayout verMapa = ViewBindings.findChildViewById(rootView, id);
      if (verMapa == null) {
        break missingId;
      }

      id = R.id.verRoadbook;
      RelativeLayout verRoadbook = ViewBindings.findChildViewById(rootView, id);
      if (verRoadbook == null) {
        break missingId;
      }

      // Reached only after all twenty required views are found. The cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new ActivityGoogleMapsBinding((LinearLayout) rootView, DistT1, Heading, Info, Mas,
          Mas1, Menos1, Menu3, PanelPDF, Paneles, Speed, UTC, auto, circleFlecha,
          floatingActionButton, imageViewCompass, listViewRoadbook, tableLayout, tableLayout2,
          tableLayout3, textAzWPT, textInfoWPT, textView6, verMapa, verRoadbook);
    }
    // Worked case: if DistT1 and Heading are found but Info is missing, id equals R.id.Info here
    // and the message ends in ":id/Info". A missing optional view can never lead here, because
    // none of them sets id or breaks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
