/*
 * Gives typed access to the views of the fragment_home_native layout. inflate builds the view tree
 * and passes its root to bind, which looks up each required child by id and throws on the first
 * one it cannot find. The private constructor only stores the views bind found. Every field is
 * final and non-null, so one instance serves for as long as its views live, with no repeated id
 * lookups.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentHomeNativeBinding implements ViewBinding {
  /**
   * The top of the layout, kept private and exposed only through getRoot, whose covariant return
   * type hands callers the CoordinatorLayout without a cast.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final TextView chipAll;

  @NonNull
  public final TextView chipGaming;

  @NonNull
  public final LinearLayout chipGroup;

  @NonNull
  public final TextView chipKids;

  @NonNull
  public final TextView chipLive;

  @NonNull
  public final TextView chipMusic;

  @NonNull
  public final TextView chipShorts;

  @NonNull
  public final TextView chipSports;

  @NonNull
  public final HorizontalScrollView chipsScrollView;

  @NonNull
  public final LinearLayout layoutError;

  @NonNull
  public final LinearLayout layoutLoading;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshNative;

  @NonNull
  public final TextView txtErrorMsg;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has returned a view.
   */
  private FragmentHomeNativeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnRetry, @NonNull TextView chipAll, @NonNull TextView chipGaming,
      @NonNull LinearLayout chipGroup, @NonNull TextView chipKids, @NonNull TextView chipLive,
      @NonNull TextView chipMusic, @NonNull TextView chipShorts, @NonNull TextView chipSports,
      @NonNull HorizontalScrollView chipsScrollView, @NonNull LinearLayout layoutError,
      @NonNull LinearLayout layoutLoading, @NonNull RecyclerView rvVideos,
      @NonNull SwipeRefreshLayout swipeRefreshNative, @NonNull TextView txtErrorMsg) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.chipAll = chipAll;
    this.chipGaming = chipGaming;
    this.chipGroup = chipGroup;
    this.chipKids = chipKids;
    this.chipLive = chipLive;
    this.chipMusic = chipMusic;
    this.chipShorts = chipShorts;
    this.chipSports = chipSports;
    this.chipsScrollView = chipsScrollView;
    this.layoutError = layoutError;
    this.layoutLoading = layoutLoading;
    this.rvVideos = rvVideos;
    this.swipeRefreshNative = swipeRefreshNative;
    this.txtErrorMsg = txtErrorMsg;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to turn the root's layout_ attributes into
   * LayoutParams, so those attributes are dropped; use the three-argument form when the container
   * is known.
   */
  @NonNull
  public static FragmentHomeNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams that suit it, while the fixed false for
    // attachToRoot makes the call return the layout's own root rather than parent, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.fragment_home_native, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first absent id, in the order below, or with
   * ClassCastException if rootView is not a CoordinatorLayout.
   */
  @NonNull
  public static FragmentHomeNativeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed.
    // Breaking out of the labeled block skips the constructor and falls through to the error path.
    missingId: {
      id = R.id.btnRetry;
      // findChildViewById returns null when no view with this id is found under rootView. The
      // result's type comes from the local variable, so a view of another class under this id
      // fails here with ClassCastException.
      MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.chipAll;
      TextView chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipGaming;
      TextView chipGaming = ViewBindings.findChildViewById(rootView, id);
      if (chipGaming == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      LinearLayout chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipKids;
      TextView chipKids = ViewBindings.findChildViewById(rootView, id);
      if (chipKids == null) {
        break missingId;
      }

      id = R.id.chipLive;
      TextView chipLive = ViewBindings.findChildViewById(rootView, id);
      if (chipLive == null) {
        break missingId;
      }

      id = R.id.chipMusic;
      TextView chipMusic = ViewBindings.findChildViewById(rootView, id);
      if (chipMusic == null) {
        break missingId;
      }

      id = R.id.chipShorts;
      TextView chipShorts = ViewBindings.findChildViewById(rootView, id);
      if (chipShorts == null) {
        break missingId;
      }

      id = R.id.chipSports;
      TextView chipSports = ViewBindings.findChildViewById(rootView, id);
      if (chipSports == null) {
        break missingId;
      }

      id = R.id.chipsScrollView;
      HorizontalScrollView chipsScrollView = ViewBindings.findChildViewById(rootView, id);
      if (chipsScrollView == null) {
        break missingId;
      }

      id = R.id.layoutError;
      LinearLayout layoutError = ViewBindings.findChildViewById(rootView, id);
      if (layoutError == null) {
        break missingId;
      }

      id = R.id.layoutLoading;
      LinearLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.rvVideos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.swipeRefreshNative;
      SwipeRefreshLayout swipeRefreshNative = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshNative == null) {
        break missingId;
      }

      id = R.id.txtErrorMsg;
      TextView txtErrorMsg = ViewBindings.findChildViewById(rootView, id);
      if (txtErrorMsg == null) {
        break missingId;
      }

      // The root cast is checked only here, so a root that is not a CoordinatorLayout fails after
      // all fifteen children were already found.
      return new FragmentHomeNativeBinding((CoordinatorLayout) rootView, btnRetry, chipAll,
          chipGaming, chipGroup, chipKids, chipLive, chipMusic, chipShorts, chipSports,
          chipsScrollView, layoutError, layoutLoading, rvVideos, swipeRefreshNative, txtErrorMsg);
    }
    // Example: if chipKids is absent, the checks for btnRetry through chipGroup pass, id is
    // R.id.chipKids at the break, and the message ends with a name of the form
    // package:id/chipKids.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise made by bind and by both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
