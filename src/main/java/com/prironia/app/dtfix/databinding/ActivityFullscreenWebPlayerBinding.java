package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prironia.app.dtfix.R;

/**
 * A view binding class for the layout resource {@code activity_fullscreen_web_player.xml}.
 * This class provides a type-safe way to access the views defined in the layout,
 * which helps to avoid common programming errors like casting to incorrect view types.
 */
public final class ActivityFullscreenWebPlayerBinding implements ViewBinding {
    // The root view of the layout file.
    @NonNull
    private final LinearLayout rootView;

    // A LinearLayout that can be used for displaying fullscreen content.
    @NonNull
    public final LinearLayout layoutFullscreen;

    /**
     * Private constructor for the ViewBinding.
     *
     * @param rootView The root view of the layout.
     * @param layoutFullscreen The LinearLayout for fullscreen content.
     */
    private ActivityFullscreenWebPlayerBinding(@NonNull LinearLayout rootView,
        @NonNull LinearLayout layoutFullscreen) {
        this.rootView = rootView;
        this.layoutFullscreen = layoutFullscreen;
    }

    /**
     * Returns the root view of the layout.
     *
     * @return The root view, which is a {@link LinearLayout}.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates the layout, creates a view binding, and returns it.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @return A new instance of ActivityFullscreenWebPlayerBinding.
     */
    @NonNull
    public static ActivityFullscreenWebPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout with a parent, creates a view binding, and returns it.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view group for the inflated layout.
     * @param attachToParent Whether to attach the inflated hierarchy to the parent.
     * @return A new instance of ActivityFullscreenWebPlayerBinding.
     */
    @NonNull
    public static ActivityFullscreenWebPlayerBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated detached so that root is the layout's own root. parent is used
        // only for LayoutParams, and a null parent with attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.activity_fullscreen_web_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the given view to a new instance of ActivityFullscreenWebPlayerBinding.
     *
     * @param rootView The root view to bind.
     * @return A new instance of ActivityFullscreenWebPlayerBinding.
     */
    @NonNull
    public static ActivityFullscreenWebPlayerBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at runtime, and casting null succeeds. Without this check, a
        // null root would produce a binding whose two fields are both null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root view itself is the fullscreen layout.
        LinearLayout layoutFullscreen = (LinearLayout) rootView;
        // Both fields refer to the same view object, so there is no child lookup and no missing-ID
        // path here. The only other failure is ClassCastException when the root is not a
        // LinearLayout.
        return new ActivityFullscreenWebPlayerBinding((LinearLayout) rootView, layoutFullscreen);
    }
}
