/*
 * Binds the fragment_downloads_list layout: a FrameLayout root with a progress bar, a RecyclerView
 * and an empty-state text view. bind looks up progressBar, recyclerView and txtEmpty in that order
 * and throws a NullPointerException naming the first one that is absent. Otherwise it casts the
 * root and builds the binding through the private constructor, and both inflate overloads route
 * through bind.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class FragmentDownloadsListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView txtEmpty;

    /**
     * Private; bind is its only caller, so the three view fields are never null.
     */
    private FragmentDownloadsListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
            @NonNull RecyclerView recyclerView, @NonNull TextView txtEmpty) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.txtEmpty = txtEmpty;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDownloadsListBinding inflate(@NonNull LayoutInflater inflater) {
        // Leaves the root without a parent, so it has no container layout params until the caller
        // attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDownloadsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is given to the inflater only for layout params; it is added to below when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_downloads_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDownloadsListBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // If progressBar is present but recyclerView is absent, the break after the second check
        // leaves id at R.id.recyclerView, and txtEmpty is not searched.
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.txtEmpty;
            TextView txtEmpty = ViewBindings.findChildViewById(rootView, id);
            if (txtEmpty == null) {
                break missingId;
            }

            // The root must be a FrameLayout; it is cast only after all three lookups have
            // succeeded.
            return new FragmentDownloadsListBinding((FrameLayout) rootView, progressBar, recyclerView, txtEmpty);
        }
        // Runs only after a break, turning the failed id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
