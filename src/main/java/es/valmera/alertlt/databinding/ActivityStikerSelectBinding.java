/*
 * Binds the activity_stiker_select layout under a LinearLayout root: a floating add button, seven
 * buttons numbered 0 to 6 and a RecyclerView. inflate inflates the layout, optionally adds it to a
 * parent and passes the root to bind. bind checks every id in a fixed order and throws a
 * NullPointerException naming the first one not found. None of the views are optional, so a
 * successful bind yields a binding with every field set, which getRoot and the public final fields
 * expose.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import es.valmera.alertlt.R;

public final class ActivityStikerSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton addMyIcons;

  /**
   * The seven buttons are separate fields, not an array; code that treats them as a group has to
   * list each field itself.
   */
  @NonNull
  public final Button button0;

  @NonNull
  public final Button button1;

  @NonNull
  public final Button button2;

  @NonNull
  public final Button button3;

  @NonNull
  public final Button button4;

  @NonNull
  public final Button button5;

  @NonNull
  public final Button button6;

  /**
   * Only the view is bound here; its adapter and layout manager are not set by this class.
   */
  @NonNull
  public final RecyclerView stickersRecyclerView;

  private ActivityStikerSelectBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton addMyIcons, @NonNull Button button0, @NonNull Button button1,
      @NonNull Button button2, @NonNull Button button3, @NonNull Button button4,
      @NonNull Button button5, @NonNull Button button6,
      @NonNull RecyclerView stickersRecyclerView) {
    this.rootView = rootView;
    this.addMyIcons = addMyIcons;
    this.button0 = button0;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.stickersRecyclerView = stickersRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStikerSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStikerSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then addView attaches if asked; attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.activity_stiker_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is addMyIcons, button0 through button6, then the recycler view, so with
   * button2 and button5 both absent the error names button2.
   */
  @NonNull
  public static ActivityStikerSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.addMyIcons;
      FloatingActionButton addMyIcons = ViewBindings.findChildViewById(rootView, id);
      if (addMyIcons == null) {
        break missingId;
      }

      id = R.id.button0;
      Button button0 = ViewBindings.findChildViewById(rootView, id);
      if (button0 == null) {
        break missingId;
      }

      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.button3;
      Button button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }

      id = R.id.button4;
      Button button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }

      id = R.id.button5;
      Button button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }

      id = R.id.button6;
      Button button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }

      // The resource id is stickers_recycler_view, so an error for this view names that id, not
      // the field name stickersRecyclerView.
      id = R.id.stickers_recycler_view;
      RecyclerView stickersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (stickersRecyclerView == null) {
        break missingId;
      }

      // Every one of the nine views is non-null here; the root must be a LinearLayout or the cast
      // throws a ClassCastException.
      return new ActivityStikerSelectBinding((LinearLayout) rootView, addMyIcons, button0, button1,
          button2, button3, button4, button5, button6, stickersRecyclerView);
    }
    // Names the first missing view, for example "es.valmera.alertlt:id/button3" when button3 is
    // the first absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown after some views may already have been found; those references are
    // dropped and no binding exists for the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
