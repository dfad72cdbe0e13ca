/*
 * Gives typed, ready-made references to the views of the activity_video_detail layout so callers
 * do not look each one up by id. The inflate overloads build the view tree from that layout and
 * hand its root to bind. bind searches the tree for each required id in a fixed order and passes
 * the views it finds to the private constructor, which stores them in final fields. getRoot
 * returns the CoordinatorLayout at the top of the tree. If any id is absent, binding ends with a
 * NullPointerException naming the first missing id, so callers get either every reference or no
 * binding at all.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

/**
 * Binding for one inflated instance of activity_video_detail. It is created only by bind, so every
 * public field holds a view found under the same root, and none is reassigned because all are
 * final.
 */
public final class ActivityVideoDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; it is the same object bind
   * received, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout actionsBar;

  @NonNull
  public final FrameLayout adContainerVideo;

  @NonNull
  public final LinearLayout btnActionDownload;

  @NonNull
  public final LinearLayout btnActionFavorite;

  @NonNull
  public final LinearLayout btnActionLyrics;

  @NonNull
  public final LinearLayout btnActionPopup;

  @NonNull
  public final LinearLayout btnActionShare;

  @NonNull
  public final ImageView btnCloseFsPanel;

  @NonNull
  public final TextView btnExpandDescription;

  @NonNull
  public final ImageView btnFullscreen;

  @NonNull
  public final ImageView btnPlayPause;

  @NonNull
  public final TextView btnQuality;

  @NonNull
  public final ProgressBar detailLoadingBar;

  @NonNull
  public final FrameLayout fullscreenMoreCard;

  @NonNull
  public final LinearLayout fullscreenRelatedPanel;

  @NonNull
  public final ImageView imgChannelAvatar;

  @NonNull
  public final ImageView imgFavorite;

  @NonNull
  public final ImageView imgMoreVideosThumb;

  @NonNull
  public final NestedScrollView mainScrollView;

  @NonNull
  public final ImageView miniBtnClose;

  @NonNull
  public final ImageView miniBtnPlayPause;

  @NonNull
  public final TextView miniChannel;

  @NonNull
  public final LinearLayout miniPlayerOverlay;

  @NonNull
  public final ImageView miniThumbnail;

  @NonNull
  public final TextView miniTitle;

  @NonNull
  public final ProgressBar playerBuffering;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final FrameLayout playerControlsOverlay;

  @NonNull
  public final SeekBar playerSeekBar;

  /**
   * Media3 PlayerView found by id inside the tree; this binding only holds the reference and
   * attaches no player to it.
   */
  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RecyclerView rvComments;

  @NonNull
  public final RecyclerView rvFullscreenRelated;

  @NonNull
  public final RecyclerView rvRelated;

  @NonNull
  public final TextView txtChannelName;

  @NonNull
  public final TextView txtCommentsHeader;

  @NonNull
  public final TextView txtCurrentTime;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTotalTime;

  @NonNull
  public final TextView txtVideoMeta;

  @NonNull
  public final TextView txtVideoTitle;

  /**
   * Private, so the only route to an instance is bind, which guarantees every argument is
   * non-null. The parameter order must match the argument list at the end of bind, since many
   * parameters share a type and a swap would still compile.
   */
  private ActivityVideoDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout actionsBar, @NonNull FrameLayout adContainerVideo,
      @NonNull LinearLayout btnActionDownload, @NonNull LinearLayout btnActionFavorite,
      @NonNull LinearLayout btnActionLyrics, @NonNull LinearLayout btnActionPopup,
      @NonNull LinearLayout btnActionShare, @NonNull ImageView btnCloseFsPanel,
      @NonNull TextView btnExpandDescription, @NonNull ImageView btnFullscreen,
      @NonNull ImageView btnPlayPause, @NonNull TextView btnQuality,
      @NonNull ProgressBar detailLoadingBar, @NonNull FrameLayout fullscreenMoreCard,
      @NonNull LinearLayout fullscreenRelatedPanel, @NonNull ImageView imgChannelAvatar,
      @NonNull ImageView imgFavorite, @NonNull ImageView imgMoreVideosThumb,
      @NonNull NestedScrollView mainScrollView, @NonNull ImageView miniBtnClose,
      @NonNull ImageView miniBtnPlayPause, @NonNull TextView miniChannel,
      @NonNull LinearLayout miniPlayerOverlay, @NonNull ImageView miniThumbnail,
      @NonNull TextView miniTitle, @NonNull ProgressBar playerBuffering,
      @NonNull FrameLayout playerContainer, @NonNull FrameLayout playerControlsOverlay,
      @NonNull SeekBar playerSeekBar, @NonNull PlayerView playerView,
      @NonNull RecyclerView rvComments, @NonNull RecyclerView rvFullscreenRelated,
      @NonNull RecyclerView rvRelated, @NonNull TextView txtChannelName,
      @NonNull TextView txtCommentsHeader, @NonNull TextView txtCurrentTime,
      @NonNull TextView txtDescription, @NonNull TextView txtTotalTime,
      @NonNull TextView txtVideoMeta, @NonNull TextView txtVideoTitle) {
    this.rootView = rootView;
    this.actionsBar = actionsBar;
    this.adContainerVideo = adContainerVideo;
    this.btnActionDownload = btnActionDownload;
    this.btnActionFavorite = btnActionFavorite;
    this.btnActionLyrics = btnActionLyrics;
    this.btnActionPopup = btnActionPopup;
    this.btnActionShare = btnActionShare;
    this.btnCloseFsPanel = btnCloseFsPanel;
    this.btnExpandDescription = btnExpandDescription;
    this.btnFullscreen = btnFullscreen;
    this.btnPlayPause = btnPlayPause;
    this.btnQuality = btnQuality;
    this.detailLoadingBar = detailLoadingBar;
    this.fullscreenMoreCard = fullscreenMoreCard;
    this.fullscreenRelatedPanel = fullscreenRelatedPanel;
    this.imgChannelAvatar = imgChannelAvatar;
    this.imgFavorite = imgFavorite;
    this.imgMoreVideosThumb = imgMoreVideosThumb;
    this.mainScrollView = mainScrollView;
    this.miniBtnClose = miniBtnClose;
    this.miniBtnPlayPause = miniBtnPlayPause;
    this.miniChannel = miniChannel;
    this.miniPlayerOverlay = miniPlayerOverlay;
    this.miniThumbnail = miniThumbnail;
    this.miniTitle = miniTitle;
    this.playerBuffering = playerBuffering;
    this.playerContainer = playerContainer;
    this.playerControlsOverlay = playerControlsOverlay;
    this.playerSeekBar = playerSeekBar;
    this.playerView = playerView;
    this.rvComments = rvComments;
    this.rvFullscreenRelated = rvFullscreenRelated;
    this.rvRelated = rvRelated;
    this.txtChannelName = txtChannelName;
    this.txtCommentsHeader = txtCommentsHeader;
    this.txtCurrentTime = txtCurrentTime;
    this.txtDescription = txtDescription;
    this.txtTotalTime = txtTotalTime;
    this.txtVideoMeta = txtVideoMeta;
    this.txtVideoTitle = txtVideoTitle;
  }

  /**
   * Satisfies ViewBinding with the narrower CoordinatorLayout return type, which Java allows for
   * an overriding method; callers use this view wherever the whole layout is needed.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent. With a null parent the inflater has no ViewGroup to
   * build LayoutParams from, so the root's layout_width and layout_height attributes are not
   * turned into LayoutParams, and nothing is attached.
   */
  @NonNull
  public static ActivityVideoDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_video_detail and binds it. parent may be null only when attachToParent is
   * false, because the attach step calls parent.addView and a null parent would throw a
   * NullPointerException there.
   */
  @NonNull
  public static ActivityVideoDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asked for it. parent is
    // passed only so the root gets LayoutParams generated by that parent, and attaching is done
    // below by hand.
    View root = inflater.inflate(R.layout.activity_video_detail, parent, false);
    if (attachToParent) {
      // addView appends root to parent's children using the LayoutParams set during inflation.
      parent.addView(root);
    }
    // bind runs on the fresh tree whether or not it was attached, so a layout lacking an expected
    // id fails here with the missing id named.
    return bind(root);
  }

  /**
   * Builds a binding from an existing view tree, for example one inflated elsewhere. rootView must
   * be a CoordinatorLayout whose descendants include a view of the expected class for every id
   * below.
   */
  @NonNull
  public static ActivityVideoDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Java's labeled break lets each failed check jump out without nesting, and the return inside
    // the block means the code after it runs only on failure.
    missingId: {
      // id is held in a variable so that, at a break, it still names the lookup that failed. The
      // order of lookups decides which id is reported when several are missing: with both
      // actionsBar and txtVideoTitle absent, the message names actionsBar.
      id = R.id.actionsBar;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id. The result is cast to the local's type on assignment, so a view with the right id
      // but another class ends binding with a ClassCastException instead of the missing-view
      // message.
      LinearLayout actionsBar = ViewBindings.findChildViewById(rootView, id);
      if (actionsBar == null) {
        break missingId;
      }

      id = R.id.adContainerVideo;
      FrameLayout adContainerVideo = ViewBindings.findChildViewById(rootView, id);
      if (adContainerVideo == null) {
        break missingId;
      }

      id = R.id.btnActionDownload;
      LinearLayout btnActionDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnActionDownload == null) {
        break missingId;
      }

      id = R.id.btnActionFavorite;
      LinearLayout btnActionFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnActionFavorite == null) {
        break missingId;
      }

      id = R.id.btnActionLyrics;
      LinearLayout btnActionLyrics = ViewBindings.findChildViewById(rootView, id);
      if (btnActionLyrics == null) {
        break missingId;
      }

      id = R.id.btnActionPopup;
      LinearLayout btnActionPopup = ViewBindings.findChildViewById(rootView, id);
      if (btnActionPopup == null) {
        break missingId;
      }

      id = R.id.btnActionShare;
      LinearLayout btnActionShare = ViewBindings.findChildViewById(rootView, id);
      if (btnActionShare == null) {
        break missingId;
      }

      id = R.id.btnCloseFsPanel;
      ImageView btnCloseFsPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseFsPanel == null) {
        break missingId;
      }

      id = R.id.btnExpandDescription;
      TextView btnExpandDescription = ViewBindings.findChildViewById(rootView, id);
      if (btnExpandDescription == null) {
        break missingId;
      }

      id = R.id.btnFullscreen;
      ImageView btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      ImageView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnQuality;
      TextView btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
        break missingId;
      }

      id = R.id.detailLoadingBar;
      ProgressBar detailLoadingBar = ViewBindings.findChildViewById(rootView, id);
      if (detailLoadingBar == null) {
        break missingId;
      }

      id = R.id.fullscreenMoreCard;
      FrameLayout fullscreenMoreCard = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenMoreCard == null) {
        break missingId;
      }

      id = R.id.fullscreenRelatedPanel;
      LinearLayout fullscreenRelatedPanel = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenRelatedPanel == null) {
        break missingId;
      }

      id = R.id.imgChannelAvatar;
      ImageView imgChannelAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgChannelAvatar == null) {
        break missingId;
      }

      id = R.id.imgFavorite;
      ImageView imgFavorite = ViewBindings.findChildViewById(rootView, id);
      if (imgFavorite == null) {
        break missingId;
      }

      id = R.id.imgMoreVideosThumb;
      ImageView imgMoreVideosThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgMoreVideosThumb == null) {
        break missingId;
      }

      // Like every other lookup, this one finds the view by id anywhere below rootView, not only
      // among its direct children, so moving views deeper in the layout does not change this code.
      id = R.id.mainScrollView;
      NestedScrollView mainScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mainScrollView == null) {
        break missingId;
      }

      id = R.id.miniBtnClose;
      ImageView miniBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (miniBtnClose == null) {
        break missingId;
      }

      id = R.id.miniBtnPlayPause;
      ImageView miniBtnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (miniBtnPlayPause == null) {
        break missingId;
      }

      id = R.id.miniChannel;
      TextView miniChannel = ViewBindings.findChildViewById(rootView, id);
      if (miniChannel == null) {
        break missingId;
      }

      id = R.id.miniPlayerOverlay;
      LinearLayout miniPlayerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerOverlay == null) {
        break missingId;
      }

      id = R.id.miniThumbnail;
      ImageView miniThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (miniThumbnail == null) {
        break missingId;
      }

      id = R.id.miniTitle;
      TextView miniTitle = ViewBindings.findChildViewById(rootView, id);
      if (miniTitle == null) {
        break missingId;
      }

      id = R.id.playerBuffering;
      ProgressBar playerBuffering = ViewBindings.findChildViewById(rootView, id);
      if (playerBuffering == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.playerControlsOverlay;
      FrameLayout playerControlsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsOverlay == null) {
        break missingId;
      }

      id = R.id.playerSeekBar;
      SeekBar playerSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (playerSeekBar == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.rvComments;
      RecyclerView rvComments = ViewBindings.findChildViewById(rootView, id);
      if (rvComments == null) {
        break missingId;
      }

      id = R.id.rvFullscreenRelated;
      RecyclerView rvFullscreenRelated = ViewBindings.findChildViewById(rootView, id);
      if (rvFullscreenRelated == null) {
        break missingId;
      }

      id = R.id.rvRelated;
      RecyclerView rvRelated = ViewBindings.findChildViewById(rootView, id);
      if (rvRelated == null) {
        break missingId;
      }

      id = R.id.txtChannelName;
      TextView txtChannelName = ViewBindings.findChildViewById(rootView, id);
      if (txtChannelName == null) {
        break missingId;
      }

      id = R.id.txtCommentsHeader;
      TextView txtCommentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentsHeader == null) {
        break missingId;
      }

      id = R.id.txtCurrentTime;
      TextView txtCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentTime == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtTotalTime;
      TextView txtTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalTime == null) {
        break missingId;
      }

      id = R.id.txtVideoMeta;
      TextView txtVideoMeta = ViewBindings.findChildViewById(rootView, id);
      if (txtVideoMeta == null) {
        break missingId;
      }

      id = R.id.txtVideoTitle;
      TextView txtVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtVideoTitle == null) {
        break missingId;
      }

      // Reached only when every lookup found a view. The cast of rootView runs after all lookups,
      // so a root of the wrong class surfaces as a ClassCastException here even though every id
      // was present.
      return new ActivityVideoDetailBinding((CoordinatorLayout) rootView, actionsBar,
          adContainerVideo, btnActionDownload, btnActionFavorite, btnActionLyrics, btnActionPopup,
          btnActionShare, btnCloseFsPanel, btnExpandDescription, btnFullscreen, btnPlayPause,
          btnQuality, detailLoadingBar, fullscreenMoreCard, fullscreenRelatedPanel,
          imgChannelAvatar, imgFavorite, imgMoreVideosThumb, mainScrollView, miniBtnClose,
          miniBtnPlayPause, miniChannel, miniPlayerOverlay, miniThumbnail, miniTitle,
          playerBuffering, playerContainer, playerControlsOverlay, playerSeekBar, playerView,
          rvComments, rvFullscreenRelated, rvRelated, txtChannelName, txtCommentsHeader,
          txtCurrentTime, txtDescription, txtTotalTime, txtVideoMeta, txtVideoTitle);
    }
    // Reached only through a break, so id holds an id from R. getResourceName turns it into a full
    // name such as com.prironia.app.dtfix:id/playerView for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Both inflate methods propagate this exception unchanged, so no partly filled binding is ever
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
