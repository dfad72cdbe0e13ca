/*
 * Gives typed access to the views of the notification_small layout: a LinearLayout root with one
 * TextView and four ImageViews. bind, reached from both inflate methods, looks up the five
 * children in order and either builds the binding or throws naming the first missing one. It
 * matches NotificationLargeBinding minus the previousVideo and title views and looks up the same
 * R.id constants for the views they share.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

/**
 * Vista binding de {@code R.layout.notification_small}.
 */
public final class NotificationSmallBinding implements ViewBinding {
    /**
     * The root given to bind; the cast in bind fails with ClassCastException for a root that is
     * not a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView author;

    @NonNull
    public final ImageView nextVideo;

    @NonNull
    public final ImageView pausePlayVideo;

    @NonNull
    public final ImageView stopService;

    @NonNull
    public final ImageView thumbnail;

    /**
     * Private; only bind constructs it, after every lookup succeeded.
     */
    private NotificationSmallBinding(@NonNull LinearLayout rootView, @NonNull TextView author,
        @NonNull ImageView nextVideo, @NonNull ImageView pausePlayVideo,
        @NonNull ImageView stopService, @NonNull ImageView thumbnail) {
        this.rootView = rootView;
        this.author = author;
        this.nextVideo = nextVideo;
        this.pausePlayVideo = pausePlayVideo;
        this.stopService = stopService;
        this.thumbnail = thumbnail;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationSmallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationSmallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false is passed so the layout root, not parent, is returned; addView attaches it only
        // when attachToParent is true, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.notification_small, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationSmallBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // id tracks the lookup in progress. For example, if stop_service is missing, id is
        // R.id.stop_service when the block is left, thumbnail is not searched, and the message
        // below names stop_service.
        missingId: {
            id = R.id.author;
            TextView author = ViewBindings.findChildViewById(rootView, id);
            if (author == null) {
                break missingId;
            }

            id = R.id.next_video;
            ImageView nextVideo = ViewBindings.findChildViewById(rootView, id);
            if (nextVideo == null) {
                break missingId;
            }

            id = R.id.pause_play_video;
            ImageView pausePlayVideo = ViewBindings.findChildViewById(rootView, id);
            if (pausePlayVideo == null) {
                break missingId;
            }

            id = R.id.stop_service;
            ImageView stopService = ViewBindings.findChildViewById(rootView, id);
            if (stopService == null) {
                break missingId;
            }

            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            // Reached only when all five children were found.
            return new NotificationSmallBinding((LinearLayout) rootView, author, nextVideo,
                pausePlayVideo, stopService, thumbnail);
        }
        // Produces a message such as "Missing required view with ID:
        // com.prironia.app.dtfix:id/thumbnail".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
