/*
 * Gives typed access to the views of the notification_large layout: a LinearLayout root with two
 * TextViews and five ImageViews. Either inflate method or a direct call to bind yields an
 * instance. bind checks the seven children by id and throws naming the first missing one. Compared
 * with NotificationSmallBinding, it also holds previousVideo and title.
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
 * Vista binding de {@code R.layout.notification_large}.
 */
public final class NotificationLargeBinding implements ViewBinding {
    /**
     * The view passed to bind, narrowed to LinearLayout by the cast in bind.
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
    public final ImageView previousVideo;

    @NonNull
    public final ImageView stopService;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView title;

    /**
     * Private; bind passes only views it found, so every field is non-null.
     */
    private NotificationLargeBinding(@NonNull LinearLayout rootView, @NonNull TextView author,
        @NonNull ImageView nextVideo, @NonNull ImageView pausePlayVideo,
        @NonNull ImageView previousVideo, @NonNull ImageView stopService,
        @NonNull ImageView thumbnail, @NonNull TextView title) {
        this.rootView = rootView;
        this.author = author;
        this.nextVideo = nextVideo;
        this.pausePlayVideo = pausePlayVideo;
        this.previousVideo = previousVideo;
        this.stopService = stopService;
        this.thumbnail = thumbnail;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationLargeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is returned detached and its layout params are not generated.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationLargeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Forwarding false keeps root as the layout's own root; attaching follows by hand and
        // needs a non-null parent when requested.
        View root = inflater.inflate(R.layout.notification_large, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationLargeBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // Lookups follow a fixed order with id set before each one. If previous_video is absent,
        // author, next_video and pause_play_video were found, id is R.id.previous_video at the
        // break, and stop_service, thumbnail and title are never searched.
        missingId: {
            id = R.id.author;
            // Only descendants of rootView are matched; the root itself is skipped.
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

            id = R.id.previous_video;
            ImageView previousVideo = ViewBindings.findChildViewById(rootView, id);
            if (previousVideo == null) {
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

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // All seven lookups succeeded, so the instance is fully populated.
            return new NotificationLargeBinding((LinearLayout) rootView, author, nextVideo,
                pausePlayVideo, previousVideo, stopService, thumbnail, title);
        }
        // The message names the view by its full resource name, for example
        // "com.prironia.app.dtfix:id/previous_video".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
