/*
 * Binds item_native_ad, rooted at a CardView, to an icon ImageView and three TextViews, one of
 * them the visit control. inflate builds the tree detached and may then add the root to parent.
 * bind resolves each id and either builds the binding, whose fields never change, or throws.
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

public final class ItemNativeAdBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as TextView, so the view under btn_visit is only required to be a TextView; a Button or
   * MaterialButton also passes, since both extend TextView.
   */
  @NonNull
  public final TextView btnVisit;

  @NonNull
  public final ImageView imgAdIcon;

  @NonNull
  public final TextView txtAdDesc;

  @NonNull
  public final TextView txtAdTitle;

  private ItemNativeAdBinding(@NonNull CardView rootView, @NonNull TextView btnVisit,
      @NonNull ImageView imgAdIcon, @NonNull TextView txtAdDesc, @NonNull TextView txtAdTitle) {
    this.rootView = rootView;
    this.btnVisit = btnVisit;
    this.imgAdIcon = imgAdIcon;
    this.txtAdDesc = txtAdDesc;
    this.txtAdTitle = txtAdTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false for attachToRoot keeps the return value as the CardView root; addView below needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeAdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Resource ids here are snake_case (btn_visit, img_ad_icon) while the fields are camelCase,
    // and the failure message uses the resource form. Example: if btn_visit is found but
    // img_ad_icon is not, the message ends with id/img_ad_icon.
    missingId: {
      id = R.id.btn_visit;
      TextView btnVisit = ViewBindings.findChildViewById(rootView, id);
      if (btnVisit == null) {
        break missingId;
      }

      id = R.id.img_ad_icon;
      ImageView imgAdIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgAdIcon == null) {
        break missingId;
      }

      id = R.id.txt_ad_desc;
      TextView txtAdDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtAdDesc == null) {
        break missingId;
      }

      id = R.id.txt_ad_title;
      TextView txtAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAdTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a CardView.
      return new ItemNativeAdBinding((CardView) rootView, btnVisit, imgAdIcon, txtAdDesc,
          txtAdTitle);
    }
    // getResourceName turns the failed int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
