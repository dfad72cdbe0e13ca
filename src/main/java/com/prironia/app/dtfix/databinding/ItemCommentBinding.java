/*
 * Binds the item_comment layout, whose root is a LinearLayout, to typed fields for an avatar image
 * and four text views. inflate creates the views and passes the root to bind, which checks each
 * child id in turn and then either builds the binding or throws. The fields are final and set once
 * in the private constructor, so one instance can be kept with its view tree and reused to update
 * those views.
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

public final class ItemCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgCommentAvatar;

  @NonNull
  public final TextView txtCommentAuthor;

  @NonNull
  public final TextView txtCommentDate;

  @NonNull
  public final TextView txtCommentLikes;

  @NonNull
  public final TextView txtCommentText;

  /**
   * Reached only from bind, after all five lookups have succeeded.
   */
  private ItemCommentBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCommentAvatar,
      @NonNull TextView txtCommentAuthor, @NonNull TextView txtCommentDate,
      @NonNull TextView txtCommentLikes, @NonNull TextView txtCommentText) {
    this.rootView = rootView;
    this.imgCommentAvatar = imgCommentAvatar;
    this.txtCommentAuthor = txtCommentAuthor;
    this.txtCommentDate = txtCommentDate;
    this.txtCommentLikes = txtCommentLikes;
    this.txtCommentText = txtCommentText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root LinearLayout's layout_ attributes are dropped; prefer the parent
    // form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is the layout root and not parent.
    // Any attaching is done afterwards with addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // On a break, id still holds the id that was not found, and the code after the block turns it
    // into a resource name for the exception message.
    missingId: {
      id = R.id.imgCommentAvatar;
      ImageView imgCommentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgCommentAvatar == null) {
        break missingId;
      }

      id = R.id.txtCommentAuthor;
      TextView txtCommentAuthor = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentAuthor == null) {
        break missingId;
      }

      id = R.id.txtCommentDate;
      TextView txtCommentDate = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentDate == null) {
        break missingId;
      }

      id = R.id.txtCommentLikes;
      TextView txtCommentLikes = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentLikes == null) {
        break missingId;
      }

      id = R.id.txtCommentText;
      TextView txtCommentText = ViewBindings.findChildViewById(rootView, id);
      if (txtCommentText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout, even though every
      // child was found.
      return new ItemCommentBinding((LinearLayout) rootView, imgCommentAvatar, txtCommentAuthor,
          txtCommentDate, txtCommentLikes, txtCommentText);
    }
    // For example, a layout without txtCommentDate passes the avatar and author checks and then
    // fails with a message naming id/txtCommentDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
