/*
 * Binds item_playlist_track, a LinearLayout layout with a playing-indicator image and title,
 * artist and duration text views. Creation always goes from inflate to bind to the private
 * constructor. bind will not build a partial binding, so every field an instance exposes is
 * non-null.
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

public final class ItemPlaylistTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Must be present in the layout even if a caller keeps it hidden, because bind looks it up by id
   * regardless of visibility and throws if it is absent.
   */
  @NonNull
  public final ImageView imgPlayingIndicator;

  @NonNull
  public final TextView txtTrackArtist;

  @NonNull
  public final TextView txtTrackDuration;

  @NonNull
  public final TextView txtTrackTitle;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private ItemPlaylistTrackBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPlayingIndicator, @NonNull TextView txtTrackArtist,
      @NonNull TextView txtTrackDuration, @NonNull TextView txtTrackTitle) {
    this.rootView = rootView;
    this.imgPlayingIndicator = imgPlayingIndicator;
    this.txtTrackArtist = txtTrackArtist;
    this.txtTrackDuration = txtTrackDuration;
    this.txtTrackTitle = txtTrackTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistTrackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false for attachToRoot keeps the returned view as the layout root that bind expects; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_playlist_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistTrackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run imgPlayingIndicator, txtTrackArtist, txtTrackDuration, txtTrackTitle. Example:
    // with only txtTrackTitle missing, three lookups succeed, id is R.id.txtTrackTitle at the
    // break, and that name is reported.
    missingId: {
      id = R.id.imgPlayingIndicator;
      ImageView imgPlayingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayingIndicator == null) {
        break missingId;
      }

      id = R.id.txtTrackArtist;
      TextView txtTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackArtist == null) {
        break missingId;
      }

      id = R.id.txtTrackDuration;
      TextView txtTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackDuration == null) {
        break missingId;
      }

      id = R.id.txtTrackTitle;
      TextView txtTrackTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTrackTitle == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only here; another root type throws ClassCastException.
      return new ItemPlaylistTrackBinding((LinearLayout) rootView, imgPlayingIndicator,
          txtTrackArtist, txtTrackDuration, txtTrackTitle);
    }
    // The message carries the resource name of the id that failed, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
