/*
 * Gives typed access to the views of the item_short_card layout, whose root is a MaterialCardView.
 * Both inflate methods end in bind, which checks each required child by id and passes the results
 * to the private constructor, or throws naming the first missing view. The root is exposed twice:
 * through getRoot and through the public field cardShort.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Vista binding de {@code R.layout.item_short_card}.
 */
public final class ItemShortCardBinding implements ViewBinding {
    /**
     * Same object as cardShort; both are the view given to bind.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView btnShortMenu;

    /**
     * Not looked up by id: bind takes it from the root view itself.
     */
    @NonNull
    public final MaterialCardView cardShort;

    @NonNull
    public final ImageView imgShortThumbnail;

    @NonNull
    public final TextView txtShortChannel;

    @NonNull
    public final TextView txtShortTitle;

    @NonNull
    public final TextView txtShortViews;

    private ItemShortCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView btnShortMenu,
        @NonNull MaterialCardView cardShort, @NonNull ImageView imgShortThumbnail,
        @NonNull TextView txtShortChannel, @NonNull TextView txtShortTitle,
        @NonNull TextView txtShortViews) {
        this.rootView = rootView;
        this.btnShortMenu = btnShortMenu;
        this.cardShort = cardShort;
        this.imgShortThumbnail = imgShortThumbnail;
        this.txtShortChannel = txtShortChannel;
        this.txtShortTitle = txtShortTitle;
        this.txtShortViews = txtShortViews;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemShortCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemShortCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and returned as itself; addView is then called only when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.item_short_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemShortCardBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id is set before each lookup so that, after a break, the message below names the view
        // that was missing; views after the first miss are not searched.
        missingId: {
            id = R.id.btnShortMenu;
            ImageView btnShortMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnShortMenu == null) {
                break missingId;
            }

            // The card is the root, and findChildViewById only searches descendants, so it is
            // taken by cast instead of by lookup and cannot be missing; a root of another type
            // fails here with ClassCastException before the remaining lookups run.
            MaterialCardView cardShort = (MaterialCardView) rootView;

            id = R.id.imgShortThumbnail;
            ImageView imgShortThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imgShortThumbnail == null) {
                break missingId;
            }

            id = R.id.txtShortChannel;
            TextView txtShortChannel = ViewBindings.findChildViewById(rootView, id);
            if (txtShortChannel == null) {
                break missingId;
            }

            id = R.id.txtShortTitle;
            TextView txtShortTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtShortTitle == null) {
                break missingId;
            }

            id = R.id.txtShortViews;
            TextView txtShortViews = ViewBindings.findChildViewById(rootView, id);
            if (txtShortViews == null) {
                break missingId;
            }

            // Reached only when all five child lookups succeeded.
            return new ItemShortCardBinding((MaterialCardView) rootView, btnShortMenu, cardShort,
                imgShortThumbnail, txtShortChannel, txtShortTitle, txtShortViews);
        }
        // The message carries the full resource name of the missing view, for example
        // "com.prironia.app.dtfix:id/txtShortViews".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
