/*
 * Inflates or wraps the player_webview layout and keeps typed references to its root and its named
 * children, so callers need no lookups of their own. Both inflate overloads end in bind, which
 * finds each child in a fixed order and, at the first one absent, throws a NullPointerException
 * with that view's resource name. The LinearLayout root is stored twice, as rootView and as
 * webPlayerLl, so both fields point at one view.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class PlayerWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout loadingContainer;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final RelativeLayout viewToHide;

  @NonNull
  public final FrameLayout webPlayerFrame;

  /**
   * Taken from the root view itself rather than found by id, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout webPlayerLl;

  @NonNull
  public final WebView webView;

  /**
   * Private, so an instance only comes from bind, after every child has been checked to be
   * non-null.
   */
  private PlayerWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout loadingContainer, @NonNull ProgressBar loadingProgress,
      @NonNull TextView loadingText, @NonNull PlayerView playerView,
      @NonNull RelativeLayout viewToHide, @NonNull FrameLayout webPlayerFrame,
      @NonNull LinearLayout webPlayerLl, @NonNull WebView webView) {
    this.rootView = rootView;
    this.loadingContainer = loadingContainer;
    this.loadingProgress = loadingProgress;
    this.loadingText = loadingText;
    this.playerView = playerView;
    this.viewToHide = viewToHide;
    this.webPlayerFrame = webPlayerFrame;
    this.webPlayerLl = webPlayerLl;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // while still returning the layout's root, which is what bind needs; attaching happens below.
    View root = inflater.inflate(R.layout.player_webview, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerWebviewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.loading_container;
      // findChildViewById searches the views beneath rootView, so an id set on the root itself is
      // not found here.
      FrameLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.view_to_hide;
      RelativeLayout viewToHide = ViewBindings.findChildViewById(rootView, id);
      if (viewToHide == null) {
        break missingId;
      }

      id = R.id.web_player_frame;
      FrameLayout webPlayerFrame = ViewBindings.findChildViewById(rootView, id);
      if (webPlayerFrame == null) {
        break missingId;
      }

      // There is no lookup here: the root is cast and reused, and a root of any other type throws
      // ClassCastException here, before web_view is checked.
      LinearLayout webPlayerLl = (LinearLayout) rootView;

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new PlayerWebviewBinding((LinearLayout) rootView, loadingContainer, loadingProgress,
          loadingText, playerView, viewToHide, webPlayerFrame, webPlayerLl, webView);
    }
    // For example, if loading_text is absent, id still holds R.id.loading_text and the message
    // ends with id/loading_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
