/*
 * Binds the views of the activity_paint layout to typed fields so callers reach them without
 * repeated id lookups. Either inflate method builds the view tree from R.layout.activity_paint and
 * hands its root to bind. bind looks up each required child by id, stops at the first one that is
 * absent, and otherwise passes every found view to the private constructor. The constructor only
 * stores references, so each field is set once and is non-null for the life of the binding.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;
import es.valmera.alertlt.RB_Digital.DrawingView;

/**
 * Final, and instantiable only through bind, so no binding can exist unless every one of its views
 * was found first.
 */
public final class ActivityPaintBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot as ViewBinding requires;
   * bind fills it by casting the passed root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Most public fields are ImageButtons; the others are drawing (DrawingView), entityEditPanel
   * (LinearLayout), panelDerecho (TableLayout), and rotationInDegree and scaleX (TextView). Each
   * declared type must match the element in the layout, because bind assigns each lookup result to
   * a variable of that type.
   */
  @NonNull
  public final ImageButton anchoBtn;

  @NonNull
  public final ImageButton circuloBtn;

  @NonNull
  public final ImageButton colorBtn;

  @NonNull
  public final ImageButton drawBtn;

  @NonNull
  public final DrawingView drawing;

  @NonNull
  public final LinearLayout entityEditPanel;

  @NonNull
  public final ImageButton eraseBtn;

  @NonNull
  public final ImageButton fillBtn;

  @NonNull
  public final ImageButton finPisteBtn;

  @NonNull
  public final ImageButton finRoadBtn;

  @NonNull
  public final ImageButton flechaBtn;

  @NonNull
  public final ImageButton fueraFinPisteBtn;

  @NonNull
  public final ImageButton fueraIniPisteBtn;

  @NonNull
  public final ImageButton fueraPisteBtn;

  @NonNull
  public final ImageButton iniPisteBtn;

  @NonNull
  public final ImageButton iniRoadBtn;

  @NonNull
  public final ImageButton lineaBtn;

  @NonNull
  public final ImageButton markerBtn;

  @NonNull
  public final ImageButton newBtn;

  @NonNull
  public final TableLayout panelDerecho;

  @NonNull
  public final ImageButton pisteBtn;

  @NonNull
  public final ImageButton rectBtn;

  @NonNull
  public final ImageButton redoBtn;

  @NonNull
  public final ImageButton roadBtn;

  @NonNull
  public final ImageButton rotateDecrease;

  @NonNull
  public final ImageButton rotateIncrease;

  @NonNull
  public final TextView rotationInDegree;

  @NonNull
  public final ImageButton saveBtn;

  @NonNull
  public final TextView scaleX;

  @NonNull
  public final ImageButton sizeDecrease;

  @NonNull
  public final ImageButton sizeIncrease;

  @NonNull
  public final ImageButton snapBtn;

  @NonNull
  public final ImageButton stikerBtn;

  @NonNull
  public final ImageButton stikerpreview;

  @NonNull
  public final ImageButton tapaBtn;

  @NonNull
  public final ImageButton textBtn;

  @NonNull
  public final ImageButton trazosBtn;

  @NonNull
  public final ImageButton undoBtn;

  /**
   * Private, so bind is the only creator. It takes the views in the same order bind finds them and
   * stores them without checks, relying on bind having already rejected nulls.
   */
  private ActivityPaintBinding(@NonNull LinearLayout rootView, @NonNull ImageButton anchoBtn,
      @NonNull ImageButton circuloBtn, @NonNull ImageButton colorBtn, @NonNull ImageButton drawBtn,
      @NonNull DrawingView drawing, @NonNull LinearLayout entityEditPanel,
      @NonNull ImageButton eraseBtn, @NonNull ImageButton fillBtn, @NonNull ImageButton finPisteBtn,
      @NonNull ImageButton finRoadBtn, @NonNull ImageButton flechaBtn,
      @NonNull ImageButton fueraFinPisteBtn, @NonNull ImageButton fueraIniPisteBtn,
      @NonNull ImageButton fueraPisteBtn, @NonNull ImageButton iniPisteBtn,
      @NonNull ImageButton iniRoadBtn, @NonNull ImageButton lineaBtn,
      @NonNull ImageButton markerBtn, @NonNull ImageButton newBtn,
      @NonNull TableLayout panelDerecho, @NonNull ImageButton pisteBtn,
      @NonNull ImageButton rectBtn, @NonNull ImageButton redoBtn, @NonNull ImageButton roadBtn,
      @NonNull ImageButton rotateDecrease, @NonNull ImageButton rotateIncrease,
      @NonNull TextView rotationInDegree, @NonNull ImageButton saveBtn, @NonNull TextView scaleX,
      @NonNull ImageButton sizeDecrease, @NonNull ImageButton sizeIncrease,
      @NonNull ImageButton snapBtn, @NonNull ImageButton stikerBtn,
      @NonNull ImageButton stikerpreview, @NonNull ImageButton tapaBtn,
      @NonNull ImageButton textBtn, @NonNull ImageButton trazosBtn, @NonNull ImageButton undoBtn) {
    // Plain assignments in parameter order. Adding a view to the layout needs a matching field,
    // parameter, assignment and lookup in bind, all kept in the same order.
    this.rootView = rootView;
    this.anchoBtn = anchoBtn;
    this.circuloBtn = circuloBtn;
    this.colorBtn = colorBtn;
    this.drawBtn = drawBtn;
    this.drawing = drawing;
    this.entityEditPanel = entityEditPanel;
    this.eraseBtn = eraseBtn;
    this.fillBtn = fillBtn;
    this.finPisteBtn = finPisteBtn;
    this.finRoadBtn = finRoadBtn;
    this.flechaBtn = flechaBtn;
    this.fueraFinPisteBtn = fueraFinPisteBtn;
    this.fueraIniPisteBtn = fueraIniPisteBtn;
    this.fueraPisteBtn = fueraPisteBtn;
    this.iniPisteBtn = iniPisteBtn;
    this.iniRoadBtn = iniRoadBtn;
    this.lineaBtn = lineaBtn;
    this.markerBtn = markerBtn;
    this.newBtn = newBtn;
    this.panelDerecho = panelDerecho;
    this.pisteBtn = pisteBtn;
    this.rectBtn = rectBtn;
    this.redoBtn = redoBtn;
    this.roadBtn = roadBtn;
    this.rotateDecrease = rotateDecrease;
    this.rotateIncrease = rotateIncrease;
    this.rotationInDegree = rotationInDegree;
    this.saveBtn = saveBtn;
    this.scaleX = scaleX;
    this.sizeDecrease = sizeDecrease;
    this.sizeIncrease = sizeIncrease;
    this.snapBtn = snapBtn;
    this.stikerBtn = stikerBtn;
    this.stikerpreview = stikerpreview;
    this.tapaBtn = tapaBtn;
    this.textBtn = textBtn;
    this.trazosBtn = trazosBtn;
    this.undoBtn = undoBtn;
  }

  /**
   * Returns the same root instance on every call; this is the view a caller attaches to show the
   * whole layout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflated root gets no layout params from a container and is not
   * attached; the caller must place getRoot itself.
   */
  @NonNull
  public static ActivityPaintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true, so LayoutInflater returns
   * the layout's own root rather than parent, while parent still supplies layout params for it.
   * Attaching is then done by hand below.
   */
  @NonNull
  public static ActivityPaintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_paint, parent, false);
    // parent must be non-null when attachToParent is true, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // The lookups run only after attaching, so if bind throws, the root stays added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that is already built, not only one from inflate. rootView must be a
   * LinearLayout and must contain every required id below it.
   */
  @NonNull
  public static ActivityPaintBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // The labeled block acts as a single failure exit: any break skips the constructor call and
    // lands on the exception code with id still holding the failed lookup. Lookups run in a fixed
    // order, so only the first missing id is reported. For example, if both fill_btn and undo_btn
    // are absent, the message names fill_btn and undo_btn is never searched.
    missingId: {
      id = R.id.ancho_btn;
      ImageButton anchoBtn = ViewBindings.findChildViewById(rootView, id);
      if (anchoBtn == null) {
        break missingId;
      }

      id = R.id.circulo_btn;
      ImageButton circuloBtn = ViewBindings.findChildViewById(rootView, id);
      if (circuloBtn == null) {
        break missingId;
      }

      id = R.id.color_btn;
      ImageButton colorBtn = ViewBindings.findChildViewById(rootView, id);
      if (colorBtn == null) {
        break missingId;
      }

      id = R.id.draw_btn;
      ImageButton drawBtn = ViewBindings.findChildViewById(rootView, id);
      if (drawBtn == null) {
        break missingId;
      }

      // Same pattern as the buttons. The generic result of findChildViewById is cast to
      // DrawingView on assignment, so a view with this id but another class throws
      // ClassCastException here instead of reaching the null check.
      id = R.id.drawing;
      DrawingView drawing = ViewBindings.findChildViewById(rootView, id);
      if (drawing == null) {
        break missingId;
      }

      id = R.id.entity_edit_panel;
      LinearLayout entityEditPanel = ViewBindings.findChildViewById(rootView, id);
      if (entityEditPanel == null) {
        break missingId;
      }

      id = R.id.erase_btn;
      ImageButton eraseBtn = ViewBindings.findChildViewById(rootView, id);
      if (eraseBtn == null) {
        break missingId;
      }

      id = R.id.fill_btn;
      ImageButton fillBtn = ViewBindings.findChildViewById(rootView, id);
      if (fillBtn == null) {
        break missingId;
      }

      id = R.id.fin_piste_btn;
      ImageButton finPisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (finPisteBtn == null) {
        break missingId;
      }

      id = R.id.fin_road_btn;
      ImageButton finRoadBtn = ViewBindings.findChildViewById(rootView, id);
      if (finRoadBtn == null) {
        break missingId;
      }

      id = R.id.flecha_btn;
      ImageButton flechaBtn = ViewBindings.findChildViewById(rootView, id);
      if (flechaBtn == null) {
        break missingId;
      }

      id = R.id.fuera_fin_piste_btn;
      ImageButton fueraFinPisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (fueraFinPisteBtn == null) {
        break missingId;
      }

      id = R.id.fuera_ini_piste_btn;
      ImageButton fueraIniPisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (fueraIniPisteBtn == null) {
        break missingId;
      }

      id = R.id.fuera_piste_btn;
      ImageButton fueraPisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (fueraPisteBtn == null) {
        break missingId;
      }

      id = R.id.ini_piste_btn;
      ImageButton iniPisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (iniPisteBtn == null) {
        break missingId;
      }

      id = R.id.ini_road_btn;
      ImageButton iniRoadBtn = ViewBindings.findChildViewById(rootView, id);
      if (iniRoadBtn == null) {
        break missingId;
      }

      id = R.id.linea_btn;
      ImageButton lineaBtn = ViewBindings.findChildViewById(rootView, id);
      if (lineaBtn == null) {
        break missingId;
      }

      id = R.id.marker_btn;
      ImageButton markerBtn = ViewBindings.findChildViewById(rootView, id);
      if (markerBtn == null) {
        break missingId;
      }

      id = R.id.new_btn;
      ImageButton newBtn = ViewBindings.findChildViewById(rootView, id);
      if (newBtn == null) {
        break missingId;
      }

      id = R.id.panelDerecho;
      TableLayout panelDerecho = ViewBindings.findChildViewById(rootView, id);
      if (panelDerecho == null) {
        break missingId;
      }

      id = R.id.piste_btn;
      ImageButton pisteBtn = ViewBindings.findChildViewById(rootView, id);
      if (pisteBtn == null) {
        break missingId;
      }

      id = R.id.rect_btn;
      ImageButton rectBtn = ViewBindings.findChildViewById(rootView, id);
      if (rectBtn == null) {
        break missingId;
      }

      id = R.id.redo_btn;
      ImageButton redoBtn = ViewBindings.findChildViewById(rootView, id);
      if (redoBtn == null) {
        break missingId;
      }

      id = R.id.road_btn;
      ImageButton roadBtn = ViewBindings.findChildViewById(rootView, id);
      if (roadBtn == null) {
        break missingId;
      }

      id = R.id.rotate_decrease;
      ImageButton rotateDecrease = ViewBindings.findChildViewById(rootView, id);
      if (rotateDecrease == null) {
        break missingId;
      }

      id = R.id.rotate_increase;
      ImageButton rotateIncrease = ViewBindings.findChildViewById(rootView, id);
      if (rotateIncrease == null) {
        break missingId;
      }

      // The two TextViews, this one and scaleX, are looked up the same way as the buttons; only
      // the target type differs.
      id = R.id.rotationInDegree;
      TextView rotationInDegree = ViewBindings.findChildViewById(rootView, id);
      if (rotationInDegree == null) {
        break missingId;
      }

      id = R.id.save_btn;
      ImageButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.scaleX;
      TextView scaleX = ViewBindings.findChildViewById(rootView, id);
      if (scaleX == null) {
        break missingId;
      }

      id = R.id.size_decrease;
      ImageButton sizeDecrease = ViewBindings.findChildViewById(rootView, id);
      if (sizeDecrease == null) {
        break missingId;
      }

      id = R.id.size_increase;
      ImageButton sizeIncrease = ViewBindings.findChildViewById(rootView, id);
      if (sizeIncrease == null) {
        break missingId;
      }

      id = R.id.snap_btn;
      ImageButton snapBtn = ViewBindings.findChildViewById(rootView, id);
      if (snapBtn == null) {
        break missingId;
      }

      id = R.id.stiker_btn;
      ImageButton stikerBtn = ViewBindings.findChildViewById(rootView, id);
      if (stikerBtn == null) {
        break missingId;
      }

      id = R.id.stikerpreview;
      ImageButton stikerpreview = ViewBindings.findChildViewById(rootView, id);
      if (stikerpreview == null) {
        break missingId;
      }

      id = R.id.tapa_btn;
      ImageButton tapaBtn = ViewBindings.findChildViewById(rootView, id);
      if (tapaBtn == null) {
        break missingId;
      }

      id = R.id.text_btn;
      ImageButton textBtn = ViewBindings.findChildViewById(rootView, id);
      if (textBtn == null) {
        break missingId;
      }

      id = R.id.trazos_btn;
      ImageButton trazosBtn = ViewBindings.findChildViewById(rootView, id);
      if (trazosBtn == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the end of the block means all 38 child views are
      // non-null.
      id = R.id.undo_btn;
      ImageButton undoBtn = ViewBindings.findChildViewById(rootView, id);
      if (undoBtn == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every lookup succeeds. A root of another type
      // with a missing child therefore fails with the missing-view exception, while one with all
      // children present fails here with ClassCastException.
      return new ActivityPaintBinding((LinearLayout) rootView, anchoBtn, circuloBtn, colorBtn,
          drawBtn, drawing, entityEditPanel, eraseBtn, fillBtn, finPisteBtn, finRoadBtn, flechaBtn,
          fueraFinPisteBtn, fueraIniPisteBtn, fueraPisteBtn, iniPisteBtn, iniRoadBtn, lineaBtn,
          markerBtn, newBtn, panelDerecho, pisteBtn, rectBtn, redoBtn, roadBtn, rotateDecrease,
          rotateIncrease, rotationInDegree, saveBtn, scaleX, sizeDecrease, sizeIncrease, snapBtn,
          stikerBtn, stikerpreview, tapaBtn, textBtn, trazosBtn, undoBtn);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message identifies the view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers need no try block. It means the tree
    // does not match activity_paint, for example when bind is called on a different layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
