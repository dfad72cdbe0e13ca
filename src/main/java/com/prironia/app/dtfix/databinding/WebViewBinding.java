/*
 * Inflates or wraps the web_view layout, whose root is itself a WebView, so no child lookups
 * happen. bind casts that root once for getRoot and once for vistaWeb, so both fields hold the
 * same object.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prironia.app.dtfix.R;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView vistaWeb;

  private WebViewBinding(@NonNull WebView rootView, @NonNull WebView vistaWeb) {
    this.rootView = rootView;
    this.vistaWeb = vistaWeb;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the WebView root is returned rather than parent;
    // attaching afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewBinding bind(@NonNull View rootView) {
    // A null view fails here with the parameter name as the message; a root that is not a WebView
    // fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    WebView vistaWeb = (WebView) rootView;

    return new WebViewBinding((WebView) rootView, vistaWeb);
  }
}
