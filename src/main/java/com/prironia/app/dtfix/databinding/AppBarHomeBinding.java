/*
 * Gives typed access to the views of the app_bar_home layout, whose root is a CoordinatorLayout.
 * Both inflate overloads build the view tree and pass it to bind, and bind can also be called on a
 * view that is already inflated. bind looks up each child id in a fixed order and calls the
 * private constructor only after every lookup has succeeded, so each public field of an instance
 * refers to a view found under the root. Instances hold no state other than these final view
 * references.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.prironia.app.dtfix.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public final class AppBarHomeBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; bind also stores the same object in layouT.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final LinearLayout adContainer;

    @NonNull
    public final AdView adView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final FrameLayout bottomSheetPlayer;

    /**
     * Not found by a child lookup: bind sets it to the root view itself, so it is the same object
     * that getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout layouT;

    @NonNull
    public final TextView miniBarChannel;

    @NonNull
    public final ImageView miniBarClose;

    @NonNull
    public final ImageView miniBarPlayPause;

    @NonNull
    public final ImageView miniBarThumbnail;

    @NonNull
    public final TextView miniBarTitle;

    @NonNull
    public final LinearLayout miniPlayerBar;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ViewPager viewPager;

    private AppBarHomeBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout adContainer,
            @NonNull AdView adView, @NonNull AppBarLayout appbar, @NonNull FrameLayout bottomSheetPlayer,
            @NonNull CoordinatorLayout layouT, @NonNull TextView miniBarChannel, @NonNull ImageView miniBarClose,
            @NonNull ImageView miniBarPlayPause, @NonNull ImageView miniBarThumbnail, @NonNull TextView miniBarTitle,
            @NonNull LinearLayout miniPlayerBar, @NonNull TabLayout tabs, @NonNull Toolbar toolbar,
            @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.adContainer = adContainer;
        this.adView = adView;
        this.appbar = appbar;
        this.bottomSheetPlayer = bottomSheetPlayer;
        this.layouT = layouT;
        this.miniBarChannel = miniBarChannel;
        this.miniBarClose = miniBarClose;
        this.miniBarPlayPause = miniBarPlayPause;
        this.miniBarThumbnail = miniBarThumbnail;
        this.miniBarTitle = miniBarTitle;
        this.miniPlayerBar = miniPlayerBar;
        this.tabs = tabs;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached; the caller must add getRoot() to a view hierarchy.
     */
    @NonNull
    public static AppBarHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always receives false, and the parent is passed only so it can supply layout
     * params; the root is then added by hand when attachToParent is true, so parent must be
     * non-null in that case because addView is called on it.
     */
    @NonNull
    public static AppBarHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.app_bar_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a binding only when every required child is present, and reports the first id in the
     * order below that fails to resolve.
     */
    @NonNull
    public static AppBarHomeBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name.
        int id;
        // Each lookup stores its id before searching, so leaving this block early leaves id
        // pointing at the view that was not found. For example, if adContainer exists but adView
        // does not, the break at the second check leaves id equal to R.id.adView, the lookups
        // after it are skipped, and the message names adView.
        missingId: {
            id = R.id.adContainer;
            LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.adView;
            AdView adView = ViewBindings.findChildViewById(rootView, id);
            if (adView == null) {
                break missingId;
            }

            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_player;
            FrameLayout bottomSheetPlayer = ViewBindings.findChildViewById(rootView, id);
            if (bottomSheetPlayer == null) {
                break missingId;
            }

            // The root is cast here, between lookups, so a root that is not a CoordinatorLayout
            // throws ClassCastException before the remaining views are checked, rather than the
            // missing-view exception below.
            CoordinatorLayout layouT = (CoordinatorLayout) rootView;

            id = R.id.miniBarChannel;
            TextView miniBarChannel = ViewBindings.findChildViewById(rootView, id);
            if (miniBarChannel == null) {
                break missingId;
            }

            id = R.id.miniBarClose;
            ImageView miniBarClose = ViewBindings.findChildViewById(rootView, id);
            if (miniBarClose == null) {
                break missingId;
            }

            id = R.id.miniBarPlayPause;
            ImageView miniBarPlayPause = ViewBindings.findChildViewById(rootView, id);
            if (miniBarPlayPause == null) {
                break missingId;
            }

            id = R.id.miniBarThumbnail;
            ImageView miniBarThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (miniBarThumbnail == null) {
                break missingId;
            }

            id = R.id.miniBarTitle;
            TextView miniBarTitle = ViewBindings.findChildViewById(rootView, id);
            if (miniBarTitle == null) {
                break missingId;
            }

            id = R.id.miniPlayerBar;
            LinearLayout miniPlayerBar = ViewBindings.findChildViewById(rootView, id);
            if (miniPlayerBar == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded; the root is cast again to fill the private
            // root field.
            return new AppBarHomeBinding((CoordinatorLayout) rootView, adContainer, adView, appbar,
                    bottomSheetPlayer, layouT, miniBarChannel, miniBarClose, miniBarPlayPause, miniBarThumbnail,
                    miniBarTitle, miniPlayerBar, tabs, toolbar, viewPager);
        }
        // Runs only after a break from the labeled block; getResourceName turns the numeric id
        // into its package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
