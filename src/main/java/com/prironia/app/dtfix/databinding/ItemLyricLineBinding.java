/*
 * Binds the item_lyric_line layout, whose root is itself a TextView, so bind does no child
 * lookups. It casts the root and exposes it both through getRoot and as txtLyricLine.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prironia.app.dtfix.R;

public final class ItemLyricLineBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView txtLyricLine;

  private ItemLyricLineBinding(@NonNull TextView rootView, @NonNull TextView txtLyricLine) {
    this.rootView = rootView;
    this.txtLyricLine = txtLyricLine;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLyricLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLyricLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_lyric_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLyricLineBinding bind(@NonNull View rootView) {
    // The cast below lets a null reference through without error, so null is rejected explicitly
    // here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // txtLyricLine and rootView are the same object. A root of any other view class fails here
    // with ClassCastException.
    TextView txtLyricLine = (TextView) rootView;

    return new ItemLyricLineBinding((TextView) rootView, txtLyricLine);
  }
}
