/*
 * Binds the views of the activity_pdf layout to typed final fields, so the screen's code can reach
 * each view directly instead of looking up ids again. Both inflate overloads funnel into bind,
 * which finds each view by id below the root, in a fixed order. bind stops at the first required
 * view that is absent and throws a NullPointerException naming that id. The four nullable lookups
 * are not checked, so those fields may be null. Once bind succeeds, the private constructor stores
 * every reference and nothing reassigns them; getRoot hands back the LinearLayout root.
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

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

/**
 * One instance wraps one inflated view tree; the fields point into that tree and are not refreshed
 * if views are later added or removed.
 */
public final class ActivityPdfBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout; callers reach it only through getRoot, and bind's cast
   * guarantees the type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView DistT;

  @NonNull
  public final TextView Heading;

  @NonNull
  public final ImageButton MENU;

  @NonNull
  public final TextView Mas;

  @NonNull
  public final FloatingActionButton Mas1;

  @NonNull
  public final FloatingActionButton Menos1;

  /**
   * Nullable because bind looks this id up without checking it, so it is null whenever the
   * inflated tree has no PanelPDF view; read it with a null check.
   */
  @Nullable
  public final LinearLayout PanelPDF;

  @NonNull
  public final View Paneles;

  @NonNull
  public final TextView Position;

  @NonNull
  public final TextView Position2;

  @NonNull
  public final TextView Speed;

  @NonNull
  public final TextView UTC;

  @NonNull
  public final ImageButton auto;

  @NonNull
  public final TableLayout circleFlecha;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final FloatingActionButton floatingActionButtonSOS;

  @NonNull
  public final FloatingActionButton floatingActionEditPKs;

  @NonNull
  public final ImageView imageViewCompass;

  @NonNull
  public final ListView listViewRoadbook;

  @NonNull
  public final PDFView pdfView;

  /**
   * Like PanelPDF, this and the next two tables are optional in bind and may be null, so each use
   * needs a null check.
   */
  @Nullable
  public final TableLayout tableLayout;

  @Nullable
  public final TableLayout tableLayout2;

  @Nullable
  public final TableLayout tableLayout4;

  @NonNull
  public final TextView textAzWPT;

  @NonNull
  public final TextView textInfoWPT;

  @NonNull
  public final TextView textTrack;

  @NonNull
  public final RelativeLayout verPDF;

  @NonNull
  public final RelativeLayout verRoadbook;

  /**
   * Private, so instances come only from bind, after every required view has been found; the
   * nullable parameters are stored as given, null included.
   */
  private ActivityPdfBinding(@NonNull LinearLayout rootView, @NonNull TextView DistT,
      @NonNull TextView Heading, @NonNull ImageButton MENU, @NonNull TextView Mas,
      @NonNull FloatingActionButton Mas1, @NonNull FloatingActionButton Menos1,
      @Nullable LinearLayout PanelPDF, @NonNull View Paneles, @NonNull TextView Position,
      @NonNull TextView Position2, @NonNull TextView Speed, @NonNull TextView UTC,
      @NonNull ImageButton auto, @NonNull TableLayout circleFlecha,
      @NonNull FloatingActionButton floatingActionButton,
      @NonNull FloatingActionButton floatingActionButtonSOS,
      @NonNull FloatingActionButton floatingActionEditPKs, @NonNull ImageView imageViewCompass,
      @NonNull ListView listViewRoadbook, @NonNull PDFView pdfView, @Nullable TableLayout tableLayout,
      @Nullable TableLayout tableLayout2, @Nullable TableLayout tableLayout4,
      @NonNull TextView textAzWPT, @NonNull TextView textInfoWPT, @NonNull TextView textTrack,
      @NonNull RelativeLayout verPDF, @NonNull RelativeLayout verRoadbook) {
    this.rootView = rootView;
    this.DistT = DistT;
    this.Heading = Heading;
    this.MENU = MENU;
    this.Mas = Mas;
    this.Mas1 = Mas1;
    this.Menos1 = Menos1;
    this.PanelPDF = PanelPDF;
    this.Paneles = Paneles;
    this.Position = Position;
    this.Position2 = Position2;
    this.Speed = Speed;
    this.UTC = UTC;
    this.auto = auto;
    this.circleFlecha = circleFlecha;
    this.floatingActionButton = floatingActionButton;
    this.floatingActionButtonSOS = floatingActionButtonSOS;
    this.floatingActionEditPKs = floatingActionEditPKs;
    this.imageViewCompass = imageViewCompass;
    this.listViewRoadbook = listViewRoadbook;
    this.pdfView = pdfView;
    this.tableLayout = tableLayout;
    this.tableLayout2 = tableLayout2;
    this.tableLayout4 = tableLayout4;
    this.textAzWPT = textAzWPT;
    this.textInfoWPT = textInfoWPT;
    this.textTrack = textTrack;
    this.verPDF = verPDF;
    this.verRoadbook = verRoadbook;
  }

  /**
   * Returns the same LinearLayout passed to bind, narrowing the View type that the ViewBinding
   * interface declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a container;
   * the caller must add it to a window or view itself.
   */
  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent needs a non-null parent: passing true with a null parent fails with a
   * NullPointerException at addView, after inflation.
   */
  @NonNull
  public static ActivityPdfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted, so the parent only supplies
    // layout params here; the actual attach happens in the next step.
    View root = inflater.inflate(R.layout.activity_pdf, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, only after a successful inflate and before bind
      // checks the views, so a missing view still leaves the root attached.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose tree holds these ids, whether it came from inflate or from a layout
   * set some other way; a root that is not a LinearLayout fails at the cast with a
   * ClassCastException.
   */
  @NonNull
  public static ActivityPdfBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of the lookups decides which id is reported: if Mas1 is the first absent view, id
    // holds R.id.Mas1 when the break leaves the block, even if later views are also missing.
    missingId: {
      id = R.id.DistT;
      TextView DistT = ViewBindings.findChildViewById(rootView, id);
      if (DistT == null) {
        break missingId;
      }

      id = R.id.Heading;
      TextView Heading = ViewBindings.findChildViewById(rootView, id);
      if (Heading == null) {
        break missingId;
      }

      id = R.id.MENU;
      ImageButton MENU = ViewBindings.findChildViewById(rootView, id);
      if (MENU == null) {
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

      // Optional lookup that does not assign to id, so a missing PanelPDF neither breaks out nor
      // changes the reported id.
      LinearLayout PanelPDF = ViewBindings.findChildViewById(rootView, R.id.PanelPDF);

      id = R.id.Paneles;
      View Paneles = ViewBindings.findChildViewById(rootView, id);
      if (Paneles == null) {
        break missingId;
      }

      id = R.id.Position;
      TextView Position = ViewBindings.findChildViewById(rootView, id);
      if (Position == null) {
        break missingId;
      }

      id = R.id.Position2;
      TextView Position2 = ViewBindings.findChildViewById(rootView, id);
      if (Position2 == null) {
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
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.floatingActionButtonSOS;
      FloatingActionButton floatingActionButtonSOS = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButtonSOS == null) {
        break missingId;
      }

      id = R.id.floatingActionEditPKs;
      FloatingActionButton floatingActionEditPKs = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionEditPKs == null) {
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

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      // These three optional table lookups also skip the id variable; a null result is simply
      // passed through to the constructor.
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, R.id.tableLayout);

      TableLayout tableLayout2 = ViewBindings.findChildViewById(rootView, R.id.tableLayout2);

      TableLayout tableLayout4 = ViewBindings.findChildViewById(rootView, R.id.tableLayout4);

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

      id = R.id.textTrack;
      TextView textTrack = ViewBindings.findChildViewById(rootView, id);
      if (textTrack == null) {
        break missingId;
      }

      id = R.id.verPDF;
      RelativeLayout verPDF = ViewBindings.findChildViewById(rootView, id);
      if (verPDF == null) {
        break missingId;
      }

      id = R.id.verRoadbook;
      RelativeLayout verRoadbook = ViewBindings.findChildViewById(rootView, id);
      if (verRoadbook == null) {
        break missingId;
      }

      // Reached only when every required lookup returned non-null; the cast is the last thing that
      // can fail before the binding is built.
      return new ActivityPdfBinding((LinearLayout) rootView, DistT, Heading, MENU, Mas, Mas1,
          Menos1, PanelPDF, Paneles, Position, Position2, Speed, UTC, auto, circleFlecha,
          floatingActionButton, floatingActionButtonSOS, floatingActionEditPKs, imageViewCompass,
          listViewRoadbook, pdfView, tableLayout, tableLayout2, tableLayout4, textAzWPT, textInfoWPT,
          textTrack, verPDF, verRoadbook);
    }
    // Gives the full "package:id/name" form, for example "es.valmera.alertlt:id/Speed" when Speed
    // is the first required view absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Any required view that is absent ends the bind; no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
