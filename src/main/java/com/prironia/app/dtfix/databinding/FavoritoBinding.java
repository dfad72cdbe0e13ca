/*
 * Binds the favorito layout, a RelativeLayout root holding nested containers, a star image, a base
 * image and a RecyclerView preview list. bind looks up BaseMain, VistaMain, basef, estrella,
 * imgbasef and rv_preview in that order. The first view that cannot be found ends the lookups and
 * is reported by resource name in a NullPointerException; otherwise all six views go to the
 * private constructor together with the root. Both inflate overloads create the view tree and then
 * delegate to bind.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class FavoritoBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout BaseMain;

    @NonNull
    public final RelativeLayout VistaMain;

    @NonNull
    public final RelativeLayout basef;

    @NonNull
    public final ImageView estrella;

    @NonNull
    public final ImageView imgbasef;

    @NonNull
    public final RecyclerView rvPreview;

    /**
     * Only bind calls this, after all six views have been found.
     */
    private FavoritoBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout BaseMain,
            @NonNull RelativeLayout VistaMain, @NonNull RelativeLayout basef, @NonNull ImageView estrella,
            @NonNull ImageView imgbasef, @NonNull RecyclerView rvPreview) {
        this.rootView = rootView;
        this.BaseMain = BaseMain;
        this.VistaMain = VistaMain;
        this.basef = basef;
        this.estrella = estrella;
        this.imgbasef = imgbasef;
        this.rvPreview = rvPreview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FavoritoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FavoritoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching and added to parent only when requested, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.favorito, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FavoritoBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // Each check leaves id set to the view just searched. If VistaMain is missing, the break
        // leaves id at R.id.VistaMain, and basef and every later view are skipped.
        missingId: {
            id = R.id.BaseMain;
            LinearLayout BaseMain = ViewBindings.findChildViewById(rootView, id);
            if (BaseMain == null) {
                break missingId;
            }

            id = R.id.VistaMain;
            RelativeLayout VistaMain = ViewBindings.findChildViewById(rootView, id);
            if (VistaMain == null) {
                break missingId;
            }

            id = R.id.basef;
            RelativeLayout basef = ViewBindings.findChildViewById(rootView, id);
            if (basef == null) {
                break missingId;
            }

            id = R.id.estrella;
            ImageView estrella = ViewBindings.findChildViewById(rootView, id);
            if (estrella == null) {
                break missingId;
            }

            id = R.id.imgbasef;
            ImageView imgbasef = ViewBindings.findChildViewById(rootView, id);
            if (imgbasef == null) {
                break missingId;
            }

            id = R.id.rv_preview;
            RecyclerView rvPreview = ViewBindings.findChildViewById(rootView, id);
            if (rvPreview == null) {
                break missingId;
            }

            // The root cast is the last step, so a root of the wrong type raises
            // ClassCastException only after every child has been found.
            return new FavoritoBinding((RelativeLayout) rootView, BaseMain, VistaMain, basef, estrella, imgbasef,
                    rvPreview);
        }
        // Reached only by a break, so the message names the missing view, for example VistaMain in
        // the case traced above.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
