/*
 * Binds the content_main_verv layout, whose RelativeLayout root contains an ad view, a floating
 * action button and a WebView. Callers get an instance from inflate, which inflates the layout and
 * then calls bind, or from bind on an existing view. bind resolves adView, fab_vv and youtube_view
 * in that order and stops at the first one that is absent, reporting it by resource name.
 * Otherwise it passes all three to the private constructor, and layout_2 refers to the same object
 * as the root.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ContentMainVervBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AdView adView;

    @NonNull
    public final FloatingActionButton fabVv;

    @NonNull
    public final RelativeLayout layout_2;

    @NonNull
    public final WebView youtubeView;

    /**
     * Private, so every instance comes from bind after all of its lookups have succeeded.
     */
    private ContentMainVervBinding(@NonNull RelativeLayout rootView, @NonNull AdView adView,
            @NonNull FloatingActionButton fabVv, @NonNull RelativeLayout layout2, @NonNull WebView youtubeView) {
        this.rootView = rootView;
        this.adView = adView;
        this.fabVv = fabVv;
        this.layout_2 = layout2;
        this.youtubeView = youtubeView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ContentMainVervBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root gets no parent layout params until the
        // caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentMainVervBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Always inflated unattached; adding it to parent happens below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.content_main_verv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ContentMainVervBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // If both adView and fab_vv are missing, only adView is reported, because the block is
        // left at the first failed check.
        missingId: {
            id = R.id.adView;
            AdView adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.fab_vv;
            FloatingActionButton fabVv = ViewBindings.findChildViewById(rootView, id);
            if (fabVv == null) {
                break missingId;
            }

            // The root is cast before youtube_view is searched, so a root that is not a
            // RelativeLayout throws ClassCastException here.
            RelativeLayout layout2 = (RelativeLayout) rootView;

            id = R.id.youtube_view;
            WebView youtubeView = ViewBindings.findChildViewById(rootView, id);
            if (youtubeView == null) {
                break missingId;
            }

            return new ContentMainVervBinding((RelativeLayout) rootView, adView, fabVv, layout2, youtubeView);
        }
        // Reached only through a break; the NullPointerException carries the package:type/entry
        // name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
