/*
 * Gives typed access to the four children of the item_fullscreen_related layout, a thumbnail
 * ImageView and three TextViews under a LinearLayout root. Callers either inflate a new tree,
 * which is then passed to bind, or call bind on a tree that already exists. Both paths end in the
 * same id checks, so an instance exists only when every child was found.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ItemFullscreenRelatedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fsRelChannel;

  @NonNull
  public final TextView fsRelDuration;

  @NonNull
  public final ImageView fsRelThumb;

  @NonNull
  public final TextView fsRelTitle;

  /**
   * Assigns fields only; every check has already been made in bind.
   */
  private ItemFullscreenRelatedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fsRelChannel, @NonNull TextView fsRelDuration,
      @NonNull ImageView fsRelThumb, @NonNull TextView fsRelTitle) {
    this.rootView = rootView;
    this.fsRelChannel = fsRelChannel;
    this.fsRelDuration = fsRelDuration;
    this.fsRelThumb = fsRelThumb;
    this.fsRelTitle = fsRelTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFullscreenRelatedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are dropped; use the three-argument form when
    // a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFullscreenRelatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for it, while false for attachToRoot
    // keeps the returned view as the layout root. Attaching is then done by hand and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_fullscreen_related, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFullscreenRelatedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run fsRelChannel, fsRelDuration, fsRelThumb, fsRelTitle. The first one that is
    // absent stops the search and is the one reported.
    missingId: {
      id = R.id.fsRelChannel;
      TextView fsRelChannel = ViewBindings.findChildViewById(rootView, id);
      if (fsRelChannel == null) {
        break missingId;
      }

      id = R.id.fsRelDuration;
      TextView fsRelDuration = ViewBindings.findChildViewById(rootView, id);
      if (fsRelDuration == null) {
        break missingId;
      }

      id = R.id.fsRelThumb;
      ImageView fsRelThumb = ViewBindings.findChildViewById(rootView, id);
      if (fsRelThumb == null) {
        break missingId;
      }

      id = R.id.fsRelTitle;
      TextView fsRelTitle = ViewBindings.findChildViewById(rootView, id);
      if (fsRelTitle == null) {
        break missingId;
      }

      // The root cast succeeds only for a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemFullscreenRelatedBinding((LinearLayout) rootView, fsRelChannel, fsRelDuration,
          fsRelThumb, fsRelTitle);
    }
    // For example, a tree missing fsRelThumb gets past channel and duration and then reports a
    // name of the form package:id/fsRelThumb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
