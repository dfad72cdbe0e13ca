/*
 * Binds the version screen's layout to typed references: an update button, an image, the version
 * text and the root container. inflate builds R.layout.activity_version and calls bind. bind finds
 * three children by id and throws a NullPointerException naming the first one it cannot find. The
 * root is exposed both through getRoot and through layoutdialog.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ActivityVersionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final ImageView imageView2;

  /**
   * The same object as rootView, taken from the root itself rather than found by id.
   */
  @NonNull
  public final RelativeLayout layoutdialog;

  @NonNull
  public final TextView txtVer;

  private ActivityVersionBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnActualizar, @NonNull ImageView imageView2,
      @NonNull RelativeLayout layoutdialog, @NonNull TextView txtVer) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.imageView2 = imageView2;
    this.layoutdialog = layoutdialog;
    this.txtVer = txtVer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVersionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Only three ids are searched. For example, with btnActualizar present and imageView2 missing,
    // the search stops at imageView2 and txtVer is never looked up.
    missingId: {
      id = R.id.btnActualizar;
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      // No lookup is made here, so this entry can never be reported missing. The cast throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout layoutdialog = (RelativeLayout) rootView;

      id = R.id.txtVer;
      TextView txtVer = ViewBindings.findChildViewById(rootView, id);
      if (txtVer == null) {
        break missingId;
      }

      return new ActivityVersionBinding((RelativeLayout) rootView, btnActualizar, imageView2,
          layoutdialog, txtVer);
    }
    // id holds the last id assigned before the break, so the message names the view whose lookup
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
