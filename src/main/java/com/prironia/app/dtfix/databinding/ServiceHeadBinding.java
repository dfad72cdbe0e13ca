/*
 * Inflates or wraps the service_head layout, whose LinearLayout root holds one CircularImageView
 * looked up by the song_icon id. Both inflate overloads end in bind, which throws a
 * NullPointerException naming song_icon if that view is absent and otherwise returns the binding.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.CustomViews.CircularImageView;

public final class ServiceHeadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The only child reference; it is final and set once from bind, so it stays tied to the view
   * that was inflated.
   */
  @NonNull
  public final CircularImageView songIcon;

  private ServiceHeadBinding(@NonNull LinearLayout rootView,
      @NonNull CircularImageView songIcon) {
    this.rootView = rootView;
    this.songIcon = songIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the root comes back; attaching afterwards requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.service_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceHeadBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.song_icon;
      // The search covers only views beneath rootView, and the result is cast on assignment, so a
      // view of another class with this id throws ClassCastException.
      CircularImageView songIcon = ViewBindings.findChildViewById(rootView, id);
      if (songIcon == null) {
        break missingId;
      }

      return new ServiceHeadBinding((LinearLayout) rootView, songIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
