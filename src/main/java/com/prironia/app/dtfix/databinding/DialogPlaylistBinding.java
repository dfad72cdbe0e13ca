/*
 * Binds the dialog_playlist layout, a LinearLayout root with one RecyclerView, and throws a
 * NullPointerException naming the id when that RecyclerView is absent.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class DialogPlaylistBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerPlaylist;

    private DialogPlaylistBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView recyclerPlaylist) {
        this.rootView = rootView;
        this.recyclerPlaylist = recyclerPlaylist;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Builds the view with no parent and leaves it unattached for the caller to place.
     */
    @NonNull
    public static DialogPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPlaylistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done afterwards with addView, which requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPlaylistBinding bind(@NonNull View rootView) {
        // With only one required view no labeled block is needed, and the check throws directly.
        int id = R.id.recyclerPlaylist;
        RecyclerView recyclerPlaylist = ViewBindings.findChildViewById(rootView, id);
        if (recyclerPlaylist == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root is cast only after the lookup, so a root that is not a LinearLayout throws
        // ClassCastException here instead of the missing-view exception.
        return new DialogPlaylistBinding((LinearLayout) rootView, recyclerPlaylist);
    }
}
