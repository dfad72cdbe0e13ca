package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

/**
 * A view binding class for the layout resource {@code activity_download.xml}.
 * This class provides a type-safe way to access the views defined in the layout,
 * improving code readability and reducing the risk of ClassCastException.
 */
public final class ActivityDownloadBinding implements ViewBinding {
    // The root view for the layout, which is a LinearLayout.
    @NonNull
    private final LinearLayout rootView;

    // The RelativeLayout with the ID Adscondo.
    @NonNull
    public final RelativeLayout Adscondo;

    // A button to download audio in M4A format.
    @NonNull
    public final Button btnm4a;

    // A button to download audio in MP3 format.
    @NonNull
    public final Button btnmp3;

    // A LinearLayout containing elements related to the music.
    @NonNull
    public final LinearLayout contmusic;

    // A TextView that displays music information.
    @NonNull
    public final TextView idmusica;

    // A TextView that displays video information.
    @NonNull
    public final TextView idvideo;

    // A FrameLayout where a loading ad can be displayed.
    @NonNull
    public final FrameLayout loadingAdContainer;

    // The main layout of the activity, also a LinearLayout.
    @NonNull
    public final LinearLayout mainLayout;

    // The primary container for the activity's main content.
    @NonNull
    public final LinearLayout mainView;

    // A ProgressBar to indicate a loading or processing state.
    @NonNull
    public final ProgressBar prgrBar;

    /**
     * Private constructor for the ViewBinding.
     *
     * @param rootView The root view of the layout.
     * @param Adscondo The RelativeLayout with the ID Adscondo.
     * @param btnm4a The Button for M4A download.
     * @param btnmp3 The Button for MP3 download.
     * @param contmusic The LinearLayout for music controls or information.
     * @param idmusica The TextView for music ID/title.
     * @param idvideo The TextView for video ID/title.
     * @param loadingAdContainer The FrameLayout to show a loading ad.
     * @param mainLayout The main LinearLayout of the screen.
     * @param mainView The primary container for the main content.
     * @param prgrBar The ProgressBar for loading states.
     */
    private ActivityDownloadBinding(@NonNull LinearLayout rootView,
        @NonNull RelativeLayout Adscondo,
        @NonNull Button btnm4a,
        @NonNull Button btnmp3,
        @NonNull LinearLayout contmusic,
        @NonNull TextView idmusica,
        @NonNull TextView idvideo,
        @NonNull FrameLayout loadingAdContainer,
        @NonNull LinearLayout mainLayout,
        @NonNull LinearLayout mainView,
        @NonNull ProgressBar prgrBar) {
        this.rootView = rootView;
        this.Adscondo = Adscondo;
        this.btnm4a = btnm4a;
        this.btnmp3 = btnmp3;
        this.contmusic = contmusic;
        this.idmusica = idmusica;
        this.idvideo = idvideo;
        this.loadingAdContainer = loadingAdContainer;
        this.mainLayout = mainLayout;
        this.mainView = mainView;
        this.prgrBar = prgrBar;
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
     * @return A new instance of ActivityDownloadBinding.
     */
    @NonNull
    public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes are not turned into LayoutParams, and the
        // view is not attached anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout with a parent, creates a view binding, and returns it.
     *
     * @param inflater The LayoutInflater used to inflate the layout.
     * @param parent The parent view group for the inflated layout.
     * @param attachToParent Whether to attach the inflated hierarchy to the parent.
     * @return A new instance of ActivityDownloadBinding.
     */
    @NonNull
    public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout's own LinearLayout
        // rather than parent. parent only supplies LayoutParams, and attaching is done by hand
        // below.
        View root = inflater.inflate(R.layout.activity_download, parent, false);
        if (attachToParent) {
            // With attachToParent true and a null parent this throws NullPointerException. The
            // one-argument inflate always passes false, so it cannot reach this line.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds the given view to a new instance of ActivityDownloadBinding.
     *
     * @param rootView The root view to bind.
     * @return A new instance of ActivityDownloadBinding.
     */
    @NonNull
    public static ActivityDownloadBinding bind(@NonNull View rootView) {
        // Each lookup stores its ID so the exception below can name the missing view.
        int id;
        // This is a labeled block rather than a loop. The first lookup that returns null breaks
        // out with id still holding that view's ID. So when several views are absent, only the
        // first in this order is named.
        missingId: {
            id = R.id.Adscondo;
            // findChildViewById searches below the root, not the root itself, and finds nothing if
            // the root is not a ViewGroup. Its generic result is cast to RelativeLayout on this
            // assignment, so a view with this ID but another class throws ClassCastException
            // instead of breaking out.
            RelativeLayout Adscondo = ViewBindings.findChildViewById(rootView, id);
            if (Adscondo == null) {
                break missingId;
            }

            id = R.id.btnm4a;
            Button btnm4a = ViewBindings.findChildViewById(rootView, id);
            if (btnm4a == null) {
                break missingId;
            }

            id = R.id.btnmp3;
            Button btnmp3 = ViewBindings.findChildViewById(rootView, id);
            if (btnmp3 == null) {
                break missingId;
            }

            id = R.id.contmusic;
            LinearLayout contmusic = ViewBindings.findChildViewById(rootView, id);
            if (contmusic == null) {
                break missingId;
            }

            id = R.id.idmusica;
            TextView idmusica = ViewBindings.findChildViewById(rootView, id);
            if (idmusica == null) {
                break missingId;
            }

            id = R.id.idvideo;
            TextView idvideo = ViewBindings.findChildViewById(rootView, id);
            if (idvideo == null) {
                break missingId;
            }

            id = R.id.loadingAdContainer;
            FrameLayout loadingAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingAdContainer == null) {
                break missingId;
            }

            // The resource ID main_layout is held in the camel-case field mainLayout.
            id = R.id.main_layout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.mainView;
            LinearLayout mainView = ViewBindings.findChildViewById(rootView, id);
            if (mainView == null) {
                break missingId;
            }

            id = R.id.prgrBar;
            ProgressBar prgrBar = ViewBindings.findChildViewById(rootView, id);
            if (prgrBar == null) {
                // Only after all ten lookups succeed is the root cast to LinearLayout; a root of
                // another type throws ClassCastException there.
                break missingId;
            }

            // If all views were found, create and return a new binding instance.
            return new ActivityDownloadBinding((LinearLayout) rootView, Adscondo, btnm4a, btnmp3,
                contmusic, idmusica, idvideo, loadingAdContainer, mainLayout, mainView, prgrBar);
        }
        // If a required view was not found, throw an exception with a helpful message.
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name in package:id/name form, for example ending
        // in id/btnmp3, so the log shows which ID the layout lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
