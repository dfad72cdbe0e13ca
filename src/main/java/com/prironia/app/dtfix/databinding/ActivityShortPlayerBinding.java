/*
 * Holds typed references to the FrameLayout root of activity_short_player and eleven views inside
 * it: seven ImageViews, a ProgressBar, a media3 PlayerView and two TextViews. Either inflate
 * overload builds the layout without attaching it during inflation, optionally adds it to the
 * given parent, then calls bind. bind checks each ID in field order and throws a
 * NullPointerException naming the first view not found. Otherwise it passes all references to the
 * private constructor, whose final fields never change afterwards.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ActivityShortPlayerBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot as a FrameLayout; bind casts the passed view to this type
   * only after all lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView actionDownload;

  @NonNull
  public final ImageView actionFavorite;

  @NonNull
  public final ImageView actionLyrics;

  @NonNull
  public final ImageView actionShare;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView imgPlayOverlay;

  @NonNull
  public final ImageView imgThumbnailPlaceholder;

  @NonNull
  public final ProgressBar shortBuffering;

  /**
   * The binding only stores this view and sets no player on it.
   */
  @NonNull
  public final PlayerView shortPlayerView;

  @NonNull
  public final TextView txtChannelName;

  @NonNull
  public final TextView txtVideoTitle;

  private ActivityShortPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView actionDownload, @NonNull ImageView actionFavorite,
      @NonNull ImageView actionLyrics, @NonNull ImageView actionShare, @NonNull ImageView btnBack,
      @NonNull ImageView imgPlayOverlay, @NonNull ImageView imgThumbnailPlaceholder,
      @NonNull ProgressBar shortBuffering, @NonNull PlayerView shortPlayerView,
      @NonNull TextView txtChannelName, @NonNull TextView txtVideoTitle) {
    this.rootView = rootView;
    this.actionDownload = actionDownload;
    this.actionFavorite = actionFavorite;
    this.actionLyrics = actionLyrics;
    this.actionShare = actionShare;
    this.btnBack = btnBack;
    this.imgPlayOverlay = imgPlayOverlay;
    this.imgThumbnailPlaceholder = imgThumbnailPlaceholder;
    this.shortBuffering = shortBuffering;
    this.shortPlayerView = shortPlayerView;
    this.txtChannelName = txtChannelName;
    this.txtVideoTitle = txtVideoTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShortPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so no LayoutParams come from a container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_short_player, parent, false);
    if (attachToParent) {
      // addView runs only when attachToParent is true, and in that case parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShortPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names match the IDs with underscores turned into camel case: action_download is
      // stored as actionDownload, while btnBack keeps its name.
      id = R.id.action_download;
      ImageView actionDownload = ViewBindings.findChildViewById(rootView, id);
      if (actionDownload == null) {
        break missingId;
      }

      id = R.id.action_favorite;
      ImageView actionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (actionFavorite == null) {
        break missingId;
      }

      id = R.id.action_lyrics;
      ImageView actionLyrics = ViewBindings.findChildViewById(rootView, id);
      if (actionLyrics == null) {
        break missingId;
      }

      id = R.id.action_share;
      ImageView actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.imgPlayOverlay;
      ImageView imgPlayOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayOverlay == null) {
        break missingId;
      }

      id = R.id.imgThumbnailPlaceholder;
      ImageView imgThumbnailPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnailPlaceholder == null) {
        break missingId;
      }

      id = R.id.shortBuffering;
      ProgressBar shortBuffering = ViewBindings.findChildViewById(rootView, id);
      if (shortBuffering == null) {
        break missingId;
      }

      id = R.id.shortPlayerView;
      // Requires a media3 PlayerView or a subclass under this ID; another view type here fails the
      // assignment with ClassCastException rather than taking the missing-view path.
      PlayerView shortPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (shortPlayerView == null) {
        break missingId;
      }

      id = R.id.txtChannelName;
      TextView txtChannelName = ViewBindings.findChildViewById(rootView, id);
      if (txtChannelName == null) {
        break missingId;
      }

      id = R.id.txtVideoTitle;
      TextView txtVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtVideoTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the cast of rootView to FrameLayout is the
      // last check and throws ClassCastException for a root of another type.
      return new ActivityShortPlayerBinding((FrameLayout) rootView, actionDownload, actionFavorite,
          actionLyrics, actionShare, btnBack, imgPlayOverlay, imgThumbnailPlaceholder,
          shortBuffering, shortPlayerView, txtChannelName, txtVideoTitle);
    }
    // The saved id names the first absent view, and getResourceName gives its package:type/entry
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
