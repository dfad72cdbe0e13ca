/*
 * Gives typed access to the views of the item_video_card layout, a MaterialCardView root holding
 * image views and text views. Callers get an instance from either inflate method, or from bind
 * with an existing root. bind verifies each required child and either builds the binding or throws
 * with the first missing view's resource name. cardVideo and the value of getRoot are the same
 * view object.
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
 * Vista binding de {@code R.layout.item_video_card}.
 */
public final class ItemVideoCardBinding implements ViewBinding {
    /**
     * The view passed to bind, cast to MaterialCardView; the same object is also stored in
     * cardVideo.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageView btnVideoMenu;

    @NonNull
    public final MaterialCardView cardVideo;

    @NonNull
    public final ImageView imgChannelAvatar;

    @NonNull
    public final ImageView imgThumbnail;

    @NonNull
    public final TextView txtDuration;

    @NonNull
    public final TextView txtMeta;

    @NonNull
    public final TextView txtShortBadge;

    @NonNull
    public final TextView txtTitle;

    /**
     * Private; bind is the only caller, so each field holds a view that was found.
     */
    private ItemVideoCardBinding(@NonNull MaterialCardView rootView, @NonNull ImageView btnVideoMenu,
        @NonNull MaterialCardView cardVideo, @NonNull ImageView imgChannelAvatar,
        @NonNull ImageView imgThumbnail, @NonNull TextView txtDuration, @NonNull TextView txtMeta,
        @NonNull TextView txtShortBadge, @NonNull TextView txtTitle) {
        this.rootView = rootView;
        this.btnVideoMenu = btnVideoMenu;
        this.cardVideo = cardVideo;
        this.imgChannelAvatar = imgChannelAvatar;
        this.imgThumbnail = imgThumbnail;
        this.txtDuration = txtDuration;
        this.txtMeta = txtMeta;
        this.txtShortBadge = txtShortBadge;
        this.txtTitle = txtTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout params are not generated
        // for any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not forwarded to the inflater, so root is always the layout's own root
        // and not parent; the addView below then attaches it. A true attachToParent with a null
        // parent ends in a NullPointerException from addView.
        View root = inflater.inflate(R.layout.item_video_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVideoCardBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups happen in a fixed order, each recording its id first. For example, if txtMeta is
        // absent, btnVideoMenu through txtDuration are found, id is R.id.txtMeta at the break, and
        // txtShortBadge and txtTitle are not searched.
        missingId: {
            id = R.id.btnVideoMenu;
            ImageView btnVideoMenu = ViewBindings.findChildViewById(rootView, id);
            if (btnVideoMenu == null) {
                break missingId;
            }

            // cardVideo is the root, which findChildViewById would not match because it only
            // searches descendants, so the root is cast directly.
            MaterialCardView cardVideo = (MaterialCardView) rootView;

            id = R.id.imgChannelAvatar;
            ImageView imgChannelAvatar = ViewBindings.findChildViewById(rootView, id);
            if (imgChannelAvatar == null) {
                break missingId;
            }

            id = R.id.imgThumbnail;
            ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (imgThumbnail == null) {
                break missingId;
            }

            id = R.id.txtDuration;
            TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
            if (txtDuration == null) {
                break missingId;
            }

            id = R.id.txtMeta;
            TextView txtMeta = ViewBindings.findChildViewById(rootView, id);
            if (txtMeta == null) {
                break missingId;
            }

            id = R.id.txtShortBadge;
            TextView txtShortBadge = ViewBindings.findChildViewById(rootView, id);
            if (txtShortBadge == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            // Every one of the seven child lookups succeeded here, so no argument is null.
            return new ItemVideoCardBinding((MaterialCardView) rootView, btnVideoMenu, cardVideo,
                imgChannelAvatar, imgThumbnail, txtDuration, txtMeta, txtShortBadge, txtTitle);
        }
        // Produces a message such as "Missing required view with ID:
        // com.prironia.app.dtfix:id/txtTitle".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
