/*
 * Holds direct references to the views of the item_preview layout so callers can reach them
 * without repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods or pass an already inflated root to bind, and both routes end in bind. bind looks up
 * every required child by id and builds the instance through the private constructor. If any
 * required child is absent, bind throws instead of returning a partial binding, so every public
 * field of a returned instance is set, and the instance keeps no other state.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.CustomViews.CircularImageView;

/**
 * Vista binding de {@code R.layout.item_preview}.
 */
public final class ItemPreviewBinding implements ViewBinding {
    /**
     * The view passed to bind, narrowed to RelativeLayout; the cast in bind fails with
     * ClassCastException if the layout root is of another type.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout AdsContainer;

    @NonNull
    public final LinearLayout BaseItem;

    @NonNull
    public final RelativeLayout base;

    @NonNull
    public final ImageView btnCompartir;

    @NonNull
    public final ImageView btnDescargar;

    @NonNull
    public final ImageView btnVerLetra;

    @NonNull
    public final CardView cv;

    @NonNull
    public final CardView cv2;

    @NonNull
    public final ImageView imageMain;

    @NonNull
    public final CircularImageView imagePerfil;

    @NonNull
    public final TextView nameCuenta;

    @NonNull
    public final CircularImageView playimg;

    /**
     * Private, so instances only come from bind, which has already checked each argument for null.
     */
    private ItemPreviewBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout AdsContainer,
        @NonNull LinearLayout BaseItem, @NonNull RelativeLayout base, @NonNull ImageView btnCompartir,
        @NonNull ImageView btnDescargar, @NonNull ImageView btnVerLetra, @NonNull CardView cv,
        @NonNull CardView cv2, @NonNull ImageView imageMain, @NonNull CircularImageView imagePerfil,
        @NonNull TextView nameCuenta, @NonNull CircularImageView playimg) {
        this.rootView = rootView;
        this.AdsContainer = AdsContainer;
        this.BaseItem = BaseItem;
        this.base = base;
        this.btnCompartir = btnCompartir;
        this.btnDescargar = btnDescargar;
        this.btnVerLetra = btnVerLetra;
        this.cv = cv;
        this.cv2 = cv2;
        this.imageMain = imageMain;
        this.imagePerfil = imagePerfil;
        this.nameCuenta = nameCuenta;
        this.playimg = playimg;
    }

    /**
     * Returns the same root object given to bind, typed as RelativeLayout rather than plain View.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root is left detached and its layout params are not built
        // for any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build the root's layout params for that
        // parent type while still returning the layout root itself rather than the parent.
        // Attaching is then done by hand, and parent must be non-null when attachToParent is true
        // because addView is called on it.
        View root = inflater.inflate(R.layout.item_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPreviewBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Each lookup first stores its id in id, so a break out of this block leaves id holding
        // the view that could not be found. Lookups run in a fixed order and stop at the first
        // miss: if btnVerLetra is absent, AdsContainer through btnDescargar were found, id is
        // R.id.btnVerLetra, and cv onward is never searched.
        missingId: {
            id = R.id.AdsContainer;
            // findChildViewById searches the root's descendants and skips the root itself, so
            // these ids must belong to views inside the layout.
            RelativeLayout AdsContainer = ViewBindings.findChildViewById(rootView, id);
            if (AdsContainer == null) {
                break missingId;
            }

            id = R.id.BaseItem;
            LinearLayout BaseItem = ViewBindings.findChildViewById(rootView, id);
            if (BaseItem == null) {
                break missingId;
            }

            id = R.id.base;
            RelativeLayout base = ViewBindings.findChildViewById(rootView, id);
            if (base == null) {
                break missingId;
            }

            id = R.id.btnCompartir;
            ImageView btnCompartir = ViewBindings.findChildViewById(rootView, id);
            if (btnCompartir == null) {
                break missingId;
            }

            id = R.id.btnDescargar;
            ImageView btnDescargar = ViewBindings.findChildViewById(rootView, id);
            if (btnDescargar == null) {
                break missingId;
            }

            id = R.id.btnVerLetra;
            ImageView btnVerLetra = ViewBindings.findChildViewById(rootView, id);
            if (btnVerLetra == null) {
                break missingId;
            }

            id = R.id.cv;
            CardView cv = ViewBindings.findChildViewById(rootView, id);
            if (cv == null) {
                break missingId;
            }

            id = R.id.cv2;
            CardView cv2 = ViewBindings.findChildViewById(rootView, id);
            if (cv2 == null) {
                break missingId;
            }

            id = R.id.imageMain;
            ImageView imageMain = ViewBindings.findChildViewById(rootView, id);
            if (imageMain == null) {
                break missingId;
            }

            id = R.id.imagePerfil;
            CircularImageView imagePerfil = ViewBindings.findChildViewById(rootView, id);
            if (imagePerfil == null) {
                break missingId;
            }

            id = R.id.nameCuenta;
            TextView nameCuenta = ViewBindings.findChildViewById(rootView, id);
            if (nameCuenta == null) {
                break missingId;
            }

            id = R.id.playimg;
            CircularImageView playimg = ViewBindings.findChildViewById(rootView, id);
            if (playimg == null) {
                break missingId;
            }

            // Reached only when all twelve lookups found a view, so every constructor argument is
            // non-null.
            return new ItemPreviewBinding((RelativeLayout) rootView, AdsContainer, BaseItem, base,
                btnCompartir, btnDescargar, btnVerLetra, cv, cv2, imageMain, imagePerfil,
                nameCuenta, playimg);
        }
        // getResourceName returns the full name, for example "com.prironia.app.dtfix:id/playimg". The
        // message then names the view instead of its numeric id.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here instead of returning null means callers never receive a binding with an
        // unset field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
