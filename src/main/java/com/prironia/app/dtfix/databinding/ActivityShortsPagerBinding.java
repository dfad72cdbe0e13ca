/*
 * Binds the shorts pager layout to typed view references. inflate builds the tree from
 * R.layout.activity_shorts_pager, optionally adds it to a parent, and passes the root to bind.
 * bind finds the back button and the ViewPager2 by id and stores them, with the root, in final
 * fields.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.prironia.app.dtfix.R;

public final class ActivityShortsPagerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBackShorts;

  @NonNull
  public final ViewPager2 shortsViewPager;

  private ActivityShortsPagerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView btnBackShorts, @NonNull ViewPager2 shortsViewPager) {
    this.rootView = rootView;
    this.btnBackShorts = btnBackShorts;
    this.shortsViewPager = shortsViewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortsPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater read layout params from the parent without
    // attaching the view, so bind always gets the layout's own root.
    View root = inflater.inflate(R.layout.activity_shorts_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortsPagerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Lookups run in field order, and the first null stops the search, so id names that view. If
    // btnBackShorts is present but shortsViewPager is absent, the message ends in
    // id/shortsViewPager.
    missingId: {
      id = R.id.btnBackShorts;
      ImageView btnBackShorts = ViewBindings.findChildViewById(rootView, id);
      if (btnBackShorts == null) {
        break missingId;
      }

      id = R.id.shortsViewPager;
      ViewPager2 shortsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (shortsViewPager == null) {
        break missingId;
      }

      // A root of any other class than FrameLayout fails this cast with ClassCastException, not
      // with the missing-view error.
      return new ActivityShortsPagerBinding((FrameLayout) rootView, btnBackShorts,
          shortsViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
