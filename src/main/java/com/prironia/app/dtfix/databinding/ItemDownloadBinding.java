/*
 * Binds the item_download layout, rooted at a CardView, to a thumbnail ImageView and four
 * TextViews. inflate always inflates detached and then may add the root to parent. bind resolves
 * each child id in a fixed order and fails on the first one that is absent. Instances never change
 * and hold the same views for their whole life.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ItemDownloadBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView txtDuration;

  @NonNull
  public final TextView txtSize;

  @NonNull
  public final TextView txtSubtitle;

  @NonNull
  public final TextView txtTitle;

  /**
   * Private; bind is its only caller and passes only views it has already checked for null.
   */
  private ItemDownloadBinding(@NonNull CardView rootView, @NonNull ImageView imgThumbnail,
      @NonNull TextView txtDuration, @NonNull TextView txtSize, @NonNull TextView txtSubtitle,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgThumbnail = imgThumbnail;
    this.txtDuration = txtDuration;
    this.txtSize = txtSize;
    this.txtSubtitle = txtSubtitle;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A false attachToRoot keeps the return value as the CardView root that bind expects;
    // attaching during inflation would return parent instead.
    View root = inflater.inflate(R.layout.item_download, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast, with NullPointerException naming the missing id or with ClassCastException if the
   * root is not a CardView.
   */
  @NonNull
  public static ItemDownloadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run imgThumbnail, txtDuration, txtSize, txtSubtitle, then txtTitle. If imgThumbnail
    // and txtSize are both absent, only imgThumbnail is reported, because the first break ends the
    // search.
    missingId: {
      id = R.id.imgThumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.txtDuration;
      TextView txtDuration = ViewBindings.findChildViewById(rootView, id);
      if (txtDuration == null) {
        break missingId;
      }

      id = R.id.txtSize;
      TextView txtSize = ViewBindings.findChildViewById(rootView, id);
      if (txtSize == null) {
        break missingId;
      }

      id = R.id.txtSubtitle;
      TextView txtSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSubtitle == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // The CardView cast is the last check, made after all five children are found.
      return new ItemDownloadBinding((CardView) rootView, imgThumbnail, txtDuration, txtSize,
          txtSubtitle, txtTitle);
    }
    // getResourceName turns the stored int id back into its name, so the message shows a name of
    // the form package:id/txtSize rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
