/*
 * Binds the activity_main_verv layout, whose root is a LinearLayout, to typed fields for the root,
 * a CustomSwipeRefresh and a ViewStub. inflate builds the layout and passes its root to bind,
 * which finds the two children by ID and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.CustomViews.CustomSwipeRefresh;

public final class ActivityMainVervBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutvy;

  @NonNull
  public final CustomSwipeRefresh swipeRefresh;

  @NonNull
  public final ViewStub viewStub;

  private ActivityMainVervBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutvy,
      @NonNull CustomSwipeRefresh swipeRefresh, @NonNull ViewStub viewStub) {
    this.rootView = rootView;
    this.layoutvy = layoutvy;
    this.swipeRefresh = swipeRefresh;
    this.viewStub = viewStub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainVervBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainVervBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_verv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainVervBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // layoutvy is the root itself, only cast, so it never fails the null check and refers to the
      // same object as getRoot().
      LinearLayout layoutvy = (LinearLayout) rootView;

      id = R.id.swipe_refresh;
      CustomSwipeRefresh swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // A ViewStub replaces itself in the hierarchy once inflated, so calling bind on this root
      // after the stub has been inflated fails at this lookup; the field keeps the stub reference
      // found at bind time.
      id = R.id.view_stub;
      ViewStub viewStub = ViewBindings.findChildViewById(rootView, id);
      if (viewStub == null) {
        break missingId;
      }

      return new ActivityMainVervBinding((LinearLayout) rootView, layoutvy, swipeRefresh, viewStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
