/*
 * Binds the controls layout: a LinearLayout root holding six image views used as player buttons.
 * bind checks donid, entire_width, favoritoid, fullscreen, play_pause_btn and repeat_type in that
 * order, and it throws a NullPointerException naming the first one that is absent. The
 * playerControls field is the root itself, not a child found by lookup. Both inflate overloads end
 * in bind, so a binding exists only when all six image views are present.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ControlsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView donid;

    @NonNull
    public final ImageView entireWidth;

    @NonNull
    public final ImageView favoritoid;

    @NonNull
    public final ImageView fullscreen;

    @NonNull
    public final ImageView playPauseBtn;

    /**
     * This is the same object as the root, because bind assigns it with a cast rather than a
     * search.
     */
    @NonNull
    public final LinearLayout playerControls;

    @NonNull
    public final ImageView repeatType;

    /**
     * Called only from bind, after every lookup has returned a non-null view.
     */
    private ControlsBinding(@NonNull LinearLayout rootView, @NonNull ImageView donid,
            @NonNull ImageView entireWidth, @NonNull ImageView favoritoid, @NonNull ImageView fullscreen,
            @NonNull ImageView playPauseBtn, @NonNull LinearLayout playerControls,
            @NonNull ImageView repeatType) {
        this.rootView = rootView;
        this.donid = donid;
        this.entireWidth = entireWidth;
        this.favoritoid = favoritoid;
        this.fullscreen = fullscreen;
        this.playPauseBtn = playPauseBtn;
        this.playerControls = playerControls;
        this.repeatType = repeatType;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ControlsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always receives false and attaching is done separately, so the parent supplies
     * layout params either way; attaching requires a non-null parent.
     */
    @NonNull
    public static ControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ControlsBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // The lookup order decides which failure is reported. If both fullscreen and repeat_type
        // are absent, the break after the fullscreen check leaves id at R.id.fullscreen, and
        // repeat_type is never searched.
        missingId: {
            id = R.id.donid;
            ImageView donid = ViewBindings.findChildViewById(rootView, id);
            if (donid == null) {
                break missingId;
            }

            id = R.id.entire_width;
            ImageView entireWidth = ViewBindings.findChildViewById(rootView, id);
            if (entireWidth == null) {
                break missingId;
            }

            id = R.id.favoritoid;
            ImageView favoritoid = ViewBindings.findChildViewById(rootView, id);
            if (favoritoid == null) {
                break missingId;
            }

            id = R.id.fullscreen;
            ImageView fullscreen = ViewBindings.findChildViewById(rootView, id);
            if (fullscreen == null) {
                break missingId;
            }

            id = R.id.play_pause_btn;
            ImageView playPauseBtn = ViewBindings.findChildViewById(rootView, id);
            if (playPauseBtn == null) {
                break missingId;
            }

            // The cast sits between play_pause_btn and repeat_type, so a root that is not a
            // LinearLayout fails here with ClassCastException after five successful lookups.
            LinearLayout playerControls = (LinearLayout) rootView;

            id = R.id.repeat_type;
            ImageView repeatType = ViewBindings.findChildViewById(rootView, id);
            if (repeatType == null) {
                break missingId;
            }

            return new ControlsBinding((LinearLayout) rootView, donid, entireWidth, favoritoid, fullscreen,
                    playPauseBtn, playerControls, repeatType);
        }
        // Runs only after a break from the labeled block, while id still holds the lookup that
        // failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
