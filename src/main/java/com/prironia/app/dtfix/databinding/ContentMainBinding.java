/*
 * Binds the content_main layout, whose root is a RelativeLayout, to typed fields for an image view
 * and a WebView. Both inflate overloads create the view tree and hand it to bind. bind looks up
 * both children, throws a NullPointerException naming the first missing id, and otherwise builds
 * the binding; the layout_2 field holds the root itself.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ContentMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView imgsinCo;

    /**
     * bind sets this from the root view rather than looking it up, so it is the same object that
     * getRoot returns.
     */
    @NonNull
    public final RelativeLayout layout_2;

    @NonNull
    public final WebView youtubeView;

    private ContentMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgsinCo,
            @NonNull RelativeLayout layout2, @NonNull WebView youtubeView) {
        this.rootView = rootView;
        this.imgsinCo = imgsinCo;
        this.layout_2 = layout2;
        this.youtubeView = youtubeView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and adds the root to parent only if attachToParent is true, so
        // parent must be non-null in that case.
        View root = inflater.inflate(R.layout.content_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMainBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.imgsinCo;
            ImageView imgsinCo = ViewBindings.findChildViewById(rootView, id);
            if (imgsinCo == null) {
                break missingId;
            }

            // This cast runs after imgsinCo is found and before youtube_view is checked, so a root
            // of another type fails here with ClassCastException.
            RelativeLayout layout2 = (RelativeLayout) rootView;

            id = R.id.youtube_view;
            WebView youtubeView = ViewBindings.findChildViewById(rootView, id);
            if (youtubeView == null) {
                break missingId;
            }

            return new ContentMainBinding((RelativeLayout) rootView, imgsinCo, layout2, youtubeView);
        }
        // Reached only through a break, with id still holding the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
