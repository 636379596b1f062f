/*
 * Holds typed references to the views of the verwpt layout, so callers can reach each one without
 * repeated lookups. Either inflate overload inflates the layout and passes the root to bind. bind
 * searches the root's subtree for each required child id in a fixed order and builds the immutable
 * holder only when every one is found. Otherwise it throws, naming the first absent id. The root
 * is cast to ConstraintLayout and exposed both through getRoot and the verwpt field.
 */
package es.valmera.alertlt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import es.valmera.alertlt.R;

/**
 * Instances come only from bind through the private constructor, so once a binding exists every
 * public field is non-null.
 */
public final class VerwptBinding implements ViewBinding {
    /**
     * Same object as the verwpt field; both are the cast root passed to bind.
     */
    private final ConstraintLayout rootView;

    public final ConstraintLayout DistanciasWP;

    public final TextView LatWPT;

    public final TextView LonWPT;

    public final RelativeLayout circle;

    public final ImageView imageDanger;

    public final ImageView imageFlecha;

    public final ImageView imageViewNotes;

    public final ImageView imageViewTulip;

    public final ImageView imageViewWP;

    public final TextView textView14;

    public final TextView textViewDistanciaParcial;

    public final TextView textViewNumberWPT;

    public final TextView textViewNumeroCasilla;

    public final TextView textViewPK;

    public final TextView textViewRumboWPT;

    public final LinearLayout verCoordenadas;

    public final ConstraintLayout verwpt;

    public final ConstraintLayout wpt;

    private VerwptBinding(ConstraintLayout rootView, ConstraintLayout DistanciasWP, TextView LatWPT,
            TextView LonWPT, RelativeLayout circle, ImageView imageDanger, ImageView imageFlecha,
            ImageView imageViewNotes, ImageView imageViewTulip, ImageView imageViewWP,
            TextView textView14, TextView textViewDistanciaParcial, TextView textViewNumberWPT,
            TextView textViewNumeroCasilla, TextView textViewPK, TextView textViewRumboWPT,
            LinearLayout verCoordenadas, ConstraintLayout verwpt, ConstraintLayout wpt) {
        this.rootView = rootView;
        this.DistanciasWP = DistanciasWP;
        this.LatWPT = LatWPT;
        this.LonWPT = LonWPT;
        this.circle = circle;
        this.imageDanger = imageDanger;
        this.imageFlecha = imageFlecha;
        this.imageViewNotes = imageViewNotes;
        this.imageViewTulip = imageViewTulip;
        this.imageViewWP = imageViewWP;
        this.textView14 = textView14;
        this.textViewDistanciaParcial = textViewDistanciaParcial;
        this.textViewNumberWPT = textViewNumberWPT;
        this.textViewNumeroCasilla = textViewNumeroCasilla;
        this.textViewPK = textViewPK;
        this.textViewRumboWPT = textViewRumboWPT;
        this.verCoordenadas = verCoordenadas;
        this.verwpt = verwpt;
        this.wpt = wpt;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VerwptBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and stays
        // detached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VerwptBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is passed to the inflater as false, so parent is used only to build the
        // root's layout params; any attaching is done by the explicit addView below. parent must
        // be non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(R.layout.verwpt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VerwptBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that after a break out of the block the error
        // message names exactly the view that was absent.
        int id;
        // Any failed lookup breaks out of this labeled block and falls through to the throw; only
        // the return inside the block exits normally.
        missingId: {
            id = R.id.DistanciasWP;
            // Searches the descendants of rootView, so a matching view nested inside another child
            // layout still counts as found.
            ConstraintLayout DistanciasWP = ViewBindings.findChildViewById(rootView, id);
            if (DistanciasWP == null) {
                break missingId;
            }

            id = R.id.LatWPT;
            TextView LatWPT = ViewBindings.findChildViewById(rootView, id);
            if (LatWPT == null) {
                break missingId;
            }

            id = R.id.LonWPT;
            TextView LonWPT = ViewBindings.findChildViewById(rootView, id);
            if (LonWPT == null) {
                break missingId;
            }

            id = R.id.circle;
            RelativeLayout circle = ViewBindings.findChildViewById(rootView, id);
            if (circle == null) {
                break missingId;
            }

            id = R.id.imageDanger;
            ImageView imageDanger = ViewBindings.findChildViewById(rootView, id);
            if (imageDanger == null) {
                break missingId;
            }

            id = R.id.imageFlecha;
            ImageView imageFlecha = ViewBindings.findChildViewById(rootView, id);
            if (imageFlecha == null) {
                break missingId;
            }

            id = R.id.imageViewNotes;
            ImageView imageViewNotes = ViewBindings.findChildViewById(rootView, id);
            if (imageViewNotes == null) {
                break missingId;
            }

            id = R.id.imageViewTulip;
            ImageView imageViewTulip = ViewBindings.findChildViewById(rootView, id);
            if (imageViewTulip == null) {
                break missingId;
            }

            id = R.id.imageViewWP;
            ImageView imageViewWP = ViewBindings.findChildViewById(rootView, id);
            if (imageViewWP == null) {
                break missingId;
            }

            id = R.id.textView14;
            TextView textView14 = ViewBindings.findChildViewById(rootView, id);
            if (textView14 == null) {
                break missingId;
            }

            id = R.id.textViewDistanciaParcial;
            TextView textViewDistanciaParcial = ViewBindings.findChildViewById(rootView, id);
            if (textViewDistanciaParcial == null) {
                break missingId;
            }

            id = R.id.textViewNumberWPT;
            TextView textViewNumberWPT = ViewBindings.findChildViewById(rootView, id);
            if (textViewNumberWPT == null) {
                break missingId;
            }

            id = R.id.textViewNumeroCasilla;
            TextView textViewNumeroCasilla = ViewBindings.findChildViewById(rootView, id);
            if (textViewNumeroCasilla == null) {
                break missingId;
            }

            id = R.id.textViewPK;
            TextView textViewPK = ViewBindings.findChildViewById(rootView, id);
            if (textViewPK == null) {
                break missingId;
            }

            id = R.id.textViewRumboWPT;
            TextView textViewRumboWPT = ViewBindings.findChildViewById(rootView, id);
            if (textViewRumboWPT == null) {
                break missingId;
            }

            id = R.id.verCoordenadas;
            LinearLayout verCoordenadas = ViewBindings.findChildViewById(rootView, id);
            if (verCoordenadas == null) {
                break missingId;
            }

            // The root itself is the verwpt view and needs no lookup; if the root is not a
            // ConstraintLayout this cast throws ClassCastException before the remaining lookup
            // runs.
            ConstraintLayout verwpt = (ConstraintLayout) rootView;

            id = R.id.wpt;
            ConstraintLayout wpt = ViewBindings.findChildViewById(rootView, id);
            if (wpt == null) {
                break missingId;
            }

            // Reached only when all seventeen child lookups succeeded, so none of the arguments is
            // null.
            return new VerwptBinding((ConstraintLayout) rootView, DistanciasWP, LatWPT, LonWPT,
                    circle, imageDanger, imageFlecha, imageViewNotes, imageViewTulip, imageViewWP,
                    textView14, textViewDistanciaParcial, textViewNumberWPT, textViewNumeroCasilla,
                    textViewPK, textViewRumboWPT, verCoordenadas, verwpt, wpt);
        }
        // For example, if textViewPK is absent, id still holds R.id.textViewPK and the message
        // ends with that id's full resource name rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
