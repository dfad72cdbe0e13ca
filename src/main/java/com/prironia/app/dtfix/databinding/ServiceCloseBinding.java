/*
 * Inflates or wraps the service_close layout and holds its LinearLayout root together with the
 * close_image and close_image_layout views found beneath it. bind looks up close_image first, then
 * close_image_layout, and at the first one missing it throws a NullPointerException built from
 * that id's resource name. Only when both are present does it build the binding.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.CustomViews.CircularImageView;

public final class ServiceCloseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's CircularImageView, so the view with this id in the layout must be of that
   * class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircularImageView closeImage;

  @NonNull
  public final RelativeLayout closeImageLayout;

  private ServiceCloseBinding(@NonNull LinearLayout rootView, @NonNull CircularImageView closeImage,
      @NonNull RelativeLayout closeImageLayout) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.closeImageLayout = closeImageLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceCloseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the layout root is returned, then added to parent only
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.service_close, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceCloseBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.close_image;
      CircularImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.close_image_layout;
      RelativeLayout closeImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (closeImageLayout == null) {
        break missingId;
      }

      return new ServiceCloseBinding((LinearLayout) rootView, closeImage, closeImageLayout);
    }
    // For example, if close_image exists but close_image_layout does not, id was last set to
    // R.id.close_image_layout, so the message ends with id/close_image_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
