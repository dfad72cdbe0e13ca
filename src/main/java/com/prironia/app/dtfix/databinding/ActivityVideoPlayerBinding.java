/*
 * Gives typed access to the views of activity_video_player, a screen rooted in a ConstraintLayout.
 * inflate builds the tree and passes its root to bind. bind finds each required id below that root
 * in order and hands the views to the private constructor; a missing id ends with a
 * NullPointerException naming it. The root itself is stored twice, as rootView for getRoot and as
 * the public videoPlayerRoot.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Instances exist only through bind, so every field is non-null and fixed for the life of the
 * binding.
 */
public final class ActivityVideoPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnFastForward;

  @NonNull
  public final ImageView btnRewind;

  @NonNull
  public final ImageView btnVideoClose;

  @NonNull
  public final ImageView btnVideoNext;

  /**
   * Looked up as a Material FloatingActionButton, so the layout's view with this id must be of
   * that class or binding fails with a ClassCastException.
   */
  @NonNull
  public final FloatingActionButton btnVideoPlayPause;

  @NonNull
  public final ImageView btnVideoPrev;

  @NonNull
  public final LinearLayout controlsContainer;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final SeekBar seekBarVideo;

  @NonNull
  public final TextView txtCurrentTime;

  @NonNull
  public final TextView txtTotalTime;

  @NonNull
  public final TextView txtVideoTitle;

  /**
   * Same object as rootView: bind does not look it up but casts the root into it, giving public
   * access to the root as a ConstraintLayout alongside getRoot.
   */
  @NonNull
  public final ConstraintLayout videoPlayerRoot;

  /**
   * Parameter order must match the call at the end of bind; several parameters share a type, so a
   * swap would compile and bind views to the wrong fields.
   */
  private ActivityVideoPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnFastForward, @NonNull ImageView btnRewind,
      @NonNull ImageView btnVideoClose, @NonNull ImageView btnVideoNext,
      @NonNull FloatingActionButton btnVideoPlayPause, @NonNull ImageView btnVideoPrev,
      @NonNull LinearLayout controlsContainer, @NonNull PlayerView playerView,
      @NonNull SeekBar seekBarVideo, @NonNull TextView txtCurrentTime,
      @NonNull TextView txtTotalTime, @NonNull TextView txtVideoTitle,
      @NonNull ConstraintLayout videoPlayerRoot) {
    this.rootView = rootView;
    this.btnFastForward = btnFastForward;
    this.btnRewind = btnRewind;
    this.btnVideoClose = btnVideoClose;
    this.btnVideoNext = btnVideoNext;
    this.btnVideoPlayPause = btnVideoPlayPause;
    this.btnVideoPrev = btnVideoPrev;
    this.controlsContainer = controlsContainer;
    this.playerView = playerView;
    this.seekBarVideo = seekBarVideo;
    this.txtCurrentTime = txtCurrentTime;
    this.txtTotalTime = txtTotalTime;
    this.txtVideoTitle = txtVideoTitle;
    this.videoPlayerRoot = videoPlayerRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the detail binding, the inflater never attaches. parent only supplies LayoutParams,
    // and addView below attaches by hand, which throws a NullPointerException if attachToParent is
    // true and parent is null.
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss, so with btnRewind and seekBarVideo
      // both absent the error names btnRewind.
      id = R.id.btnFastForward;
      ImageView btnFastForward = ViewBindings.findChildViewById(rootView, id);
      if (btnFastForward == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      ImageView btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btnVideoClose;
      ImageView btnVideoClose = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoClose == null) {
        break missingId;
      }

      id = R.id.btnVideoNext;
      ImageView btnVideoNext = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoNext == null) {
        break missingId;
      }

      id = R.id.btnVideoPlayPause;
      FloatingActionButton btnVideoPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoPlayPause == null) {
        break missingId;
      }

      id = R.id.btnVideoPrev;
      ImageView btnVideoPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoPrev == null) {
        break missingId;
      }

      id = R.id.controlsContainer;
      LinearLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekBarVideo;
      SeekBar seekBarVideo = ViewBindings.findChildViewById(rootView, id);
      if (seekBarVideo == null) {
        break missingId;
      }

      id = R.id.txtCurrentTime;
      TextView txtCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentTime == null) {
        break missingId;
      }

      id = R.id.txtTotalTime;
      TextView txtTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (txtTotalTime == null) {
        break missingId;
      }

      id = R.id.txtVideoTitle;
      TextView txtVideoTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtVideoTitle == null) {
        break missingId;
      }

      // There is no lookup for the root, so no id is checked for it. Instead the cast requires
      // rootView to be a ConstraintLayout and throws ClassCastException otherwise.
      ConstraintLayout videoPlayerRoot = (ConstraintLayout) rootView;

      // rootView is cast again for the first argument, so rootView and videoPlayerRoot end up
      // holding the same view.
      return new ActivityVideoPlayerBinding((ConstraintLayout) rootView, btnFastForward, btnRewind,
          btnVideoClose, btnVideoNext, btnVideoPlayPause, btnVideoPrev, controlsContainer,
          playerView, seekBarVideo, txtCurrentTime, txtTotalTime, txtVideoTitle, videoPlayerRoot);
    }
    // id holds the first missing view's id, giving a message such as "Missing required view with
    // ID: com.prironia.app.dtfix:id/seekBarVideo".
    String missingId = rootView.getResources().getResourceName(id);
    // This exception also propagates through both inflate methods, so callers never receive a
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
