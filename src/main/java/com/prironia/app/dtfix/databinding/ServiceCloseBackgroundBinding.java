/*
 * Inflates or wraps the service_close_background layout, which has no named children, so the
 * binding holds only its LinearLayout root. bind does no id lookups: it rejects a null view and
 * casts any other to LinearLayout.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prironia.app.dtfix.R;

public final class ServiceCloseBackgroundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ServiceCloseBackgroundBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceCloseBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceCloseBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and then added to parent on request, so passing true for
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.service_close_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceCloseBackgroundBinding bind(@NonNull View rootView) {
    // Enforces the @NonNull contract at run time, with the parameter name as the exception
    // message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ServiceCloseBackgroundBinding((LinearLayout) rootView);
  }
}
