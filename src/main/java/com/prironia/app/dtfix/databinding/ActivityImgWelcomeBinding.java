/*
 * Binds the activity_img_welcome layout, whose RelativeLayout root holds a TextView idfirux and an
 * ImageView found under the ID img_uno and exposed as imgUno. Inflation goes through bind, which
 * returns a binding only when both views are present.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ActivityImgWelcomeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView idfirux;

  @NonNull
  public final ImageView imgUno;

  private ActivityImgWelcomeBinding(@NonNull RelativeLayout rootView, @NonNull TextView idfirux,
      @NonNull ImageView imgUno) {
    this.rootView = rootView;
    this.idfirux = idfirux;
    this.imgUno = imgUno;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImgWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImgWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_img_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImgWelcomeBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID so the exception below can name the missing view.
    int id;
    // idfirux is looked up first, so when both views are missing only R.id.idfirux reaches the
    // exception message.
    missingId: {
      id = R.id.idfirux;
      TextView idfirux = ViewBindings.findChildViewById(rootView, id);
      if (idfirux == null) {
        break missingId;
      }

      id = R.id.img_uno;
      ImageView imgUno = ViewBindings.findChildViewById(rootView, id);
      if (imgUno == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ActivityImgWelcomeBinding((RelativeLayout) rootView, idfirux, imgUno);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message shows
    // the resource name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
