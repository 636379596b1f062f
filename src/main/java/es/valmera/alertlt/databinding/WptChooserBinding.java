/*
 * Wraps the wpt_chooser layout, whose root is a LinearLayout, and exposes only that root; it binds
 * no child views, so bind just checks and casts the root.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import es.valmera.alertlt.R;

public final class WptChooserBinding implements ViewBinding {
    private final LinearLayout rootView;

    private WptChooserBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WptChooserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WptChooserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; attaching happens through addView, which needs
        // a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.wpt_chooser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WptChooserBinding bind(@NonNull View rootView) {
        // Without this check a null would pass the cast below and produce a binding whose getRoot
        // returns null.
        if (rootView == null) {
          throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a LinearLayout.
        return new WptChooserBinding((LinearLayout) rootView);
    }
}
