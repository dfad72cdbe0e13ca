/*
 * Gives typed access to the CoordinatorLayout root of activity_lyrics_share and thirty-four views
 * inside it, so code can use fields instead of repeated findViewById calls. Both inflate overloads
 * build the layout, optionally add it to a parent, then hand the root to bind. bind looks up each
 * child by resource ID in field order. At the first lookup that returns null it throws a
 * NullPointerException naming that resource, and only when all are found does it call the private
 * constructor. The fields are final and set once there, so one binding always refers to the same
 * view objects.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityLyricsShareBinding implements ViewBinding {
  /**
   * Kept private, unlike the child fields; callers reach it through getRoot, and it is the view
   * passed to bind, cast to CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final View borderBlur;

  @NonNull
  public final View borderRetro;

  @NonNull
  public final View borderSolid;

  @NonNull
  public final View borderVibrant;

  @NonNull
  public final ImageButton btnClose;

  /**
   * Typed as TextView, not as a button class, so only TextView members are available on it without
   * a cast.
   */
  @NonNull
  public final TextView btnDone;

  @NonNull
  public final MaterialButton btnSaveImage;

  @NonNull
  public final MaterialButton btnShareMain;

  @NonNull
  public final MaterialButton btnShareMore;

  @NonNull
  public final MaterialButton btnShareWhatsApp;

  @NonNull
  public final CheckBox chkShowLogo;

  @NonNull
  public final CheckBox chkShowThumbnail;

  @NonNull
  public final LinearLayout colorSwatchContainer;

  @NonNull
  public final LinearLayout fontSwatchContainer;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView imgCardPreview;

  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final LinearLayout panelBackground;

  @NonNull
  public final LinearLayout panelDesign;

  @NonNull
  public final LinearLayout panelTypography;

  @NonNull
  public final ImageView previewBlur;

  /**
   * Each of the three radio buttons and the group below is looked up by its own ID, so all four
   * need an ID in the layout for bind to succeed.
   */
  @NonNull
  public final RadioButton rbThumbLarge;

  @NonNull
  public final RadioButton rbThumbMedium;

  @NonNull
  public final RadioButton rbThumbSmall;

  @NonNull
  public final RadioGroup rgThumbSize;

  @NonNull
  public final NestedScrollView scrollContent;

  @NonNull
  public final LinearLayout styleBlur;

  @NonNull
  public final LinearLayout styleRetro;

  @NonNull
  public final LinearLayout styleSolid;

  @NonNull
  public final LinearLayout styleVibrant;

  @NonNull
  public final LinearLayout stylesContainer;

  @NonNull
  public final TextView tabBackground;

  @NonNull
  public final TextView tabLayout;

  @NonNull
  public final TextView tabTypography;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null; it
   * just stores each reference.
   */
  private ActivityLyricsShareBinding(@NonNull CoordinatorLayout rootView, @NonNull View borderBlur,
      @NonNull View borderRetro, @NonNull View borderSolid, @NonNull View borderVibrant,
      @NonNull ImageButton btnClose, @NonNull TextView btnDone, @NonNull MaterialButton btnSaveImage,
      @NonNull MaterialButton btnShareMain, @NonNull MaterialButton btnShareMore,
      @NonNull MaterialButton btnShareWhatsApp, @NonNull CheckBox chkShowLogo,
      @NonNull CheckBox chkShowThumbnail, @NonNull LinearLayout colorSwatchContainer,
      @NonNull LinearLayout fontSwatchContainer, @NonNull LinearLayout header,
      @NonNull ImageView imgCardPreview, @NonNull FrameLayout loadingOverlay,
      @NonNull LinearLayout panelBackground, @NonNull LinearLayout panelDesign,
      @NonNull LinearLayout panelTypography, @NonNull ImageView previewBlur,
      @NonNull RadioButton rbThumbLarge, @NonNull RadioButton rbThumbMedium,
      @NonNull RadioButton rbThumbSmall, @NonNull RadioGroup rgThumbSize,
      @NonNull NestedScrollView scrollContent, @NonNull LinearLayout styleBlur,
      @NonNull LinearLayout styleRetro, @NonNull LinearLayout styleSolid,
      @NonNull LinearLayout styleVibrant, @NonNull LinearLayout stylesContainer,
      @NonNull TextView tabBackground, @NonNull TextView tabLayout,
      @NonNull TextView tabTypography) {
    this.rootView = rootView;
    this.borderBlur = borderBlur;
    this.borderRetro = borderRetro;
    this.borderSolid = borderSolid;
    this.borderVibrant = borderVibrant;
    this.btnClose = btnClose;
    this.btnDone = btnDone;
    this.btnSaveImage = btnSaveImage;
    this.btnShareMain = btnShareMain;
    this.btnShareMore = btnShareMore;
    this.btnShareWhatsApp = btnShareWhatsApp;
    this.chkShowLogo = chkShowLogo;
    this.chkShowThumbnail = chkShowThumbnail;
    this.colorSwatchContainer = colorSwatchContainer;
    this.fontSwatchContainer = fontSwatchContainer;
    this.header = header;
    this.imgCardPreview = imgCardPreview;
    this.loadingOverlay = loadingOverlay;
    this.panelBackground = panelBackground;
    this.panelDesign = panelDesign;
    this.panelTypography = panelTypography;
    this.previewBlur = previewBlur;
    this.rbThumbLarge = rbThumbLarge;
    this.rbThumbMedium = rbThumbMedium;
    this.rbThumbSmall = rbThumbSmall;
    this.rgThumbSize = rgThumbSize;
    this.scrollContent = scrollContent;
    this.styleBlur = styleBlur;
    this.styleRetro = styleRetro;
    this.styleSolid = styleSolid;
    this.styleVibrant = styleVibrant;
    this.stylesContainer = stylesContainer;
    this.tabBackground = tabBackground;
    this.tabLayout = tabLayout;
    this.tabTypography = tabTypography;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot to CoordinatorLayout, so callers get the
   * concrete root without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is built with no parent, so its layout_
   * attributes that need a parent's LayoutParams are not applied, and nothing is attached.
   */
  @NonNull
  public static ActivityLyricsShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLyricsShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true. This makes
    // inflate return the layout's own root instead of the parent, which is what bind needs, while
    // a non-null parent still supplies LayoutParams for that root.
    View root = inflater.inflate(R.layout.activity_lyrics_share, parent, false);
    // Attaching is done by hand after inflation; a true flag needs a non-null parent, because
    // addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so if a required view is absent, the root is already
    // in parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, provided it is a CoordinatorLayout whose descendants
   * include every ID looked up below; a root of another type passes all lookups and fails only at
   * the cast in the return.
   */
  @NonNull
  public static ActivityLyricsShareBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; each step sets it before searching, so after a break
    // it still names the view that was not found.
    int id;
    // The labelled block gives one failure exit: any null lookup breaks to the code after the
    // block, and the only normal way out is the return at its end.
    missingId: {
      id = R.id.borderBlur;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and returns null when no view has the ID; since lookups run in field order, only the first
      // absent ID in this sequence is reported.
      View borderBlur = ViewBindings.findChildViewById(rootView, id);
      if (borderBlur == null) {
        break missingId;
      }

      id = R.id.borderRetro;
      View borderRetro = ViewBindings.findChildViewById(rootView, id);
      if (borderRetro == null) {
        break missingId;
      }

      id = R.id.borderSolid;
      View borderSolid = ViewBindings.findChildViewById(rootView, id);
      if (borderSolid == null) {
        break missingId;
      }

      id = R.id.borderVibrant;
      View borderVibrant = ViewBindings.findChildViewById(rootView, id);
      if (borderVibrant == null) {
        break missingId;
      }

      id = R.id.btnClose;
      // The result is assigned to ImageButton without a prior check, so a view of another class
      // under this ID ends in ClassCastException rather than in the missing-view message.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnDone;
      // A MaterialButton or any other TextView subclass under this ID also satisfies this
      // assignment.
      TextView btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnSaveImage;
      MaterialButton btnSaveImage = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveImage == null) {
        break missingId;
      }

      id = R.id.btnShareMain;
      MaterialButton btnShareMain = ViewBindings.findChildViewById(rootView, id);
      if (btnShareMain == null) {
        break missingId;
      }

      id = R.id.btnShareMore;
      MaterialButton btnShareMore = ViewBindings.findChildViewById(rootView, id);
      if (btnShareMore == null) {
        break missingId;
      }

      id = R.id.btnShareWhatsApp;
      MaterialButton btnShareWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnShareWhatsApp == null) {
        break missingId;
      }

      id = R.id.chkShowLogo;
      CheckBox chkShowLogo = ViewBindings.findChildViewById(rootView, id);
      if (chkShowLogo == null) {
        break missingId;
      }

      id = R.id.chkShowThumbnail;
      CheckBox chkShowThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (chkShowThumbnail == null) {
        break missingId;
      }

      id = R.id.colorSwatchContainer;
      LinearLayout colorSwatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (colorSwatchContainer == null) {
        break missingId;
      }

      id = R.id.fontSwatchContainer;
      LinearLayout fontSwatchContainer = ViewBindings.findChildViewById(rootView, id);
      if (fontSwatchContainer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.imgCardPreview;
      ImageView imgCardPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgCardPreview == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      FrameLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.panelBackground;
      LinearLayout panelBackground = ViewBindings.findChildViewById(rootView, id);
      if (panelBackground == null) {
        break missingId;
      }

      id = R.id.panelDesign;
      LinearLayout panelDesign = ViewBindings.findChildViewById(rootView, id);
      if (panelDesign == null) {
        break missingId;
      }

      id = R.id.panelTypography;
      LinearLayout panelTypography = ViewBindings.findChildViewById(rootView, id);
      if (panelTypography == null) {
        break missingId;
      }

      id = R.id.previewBlur;
      ImageView previewBlur = ViewBindings.findChildViewById(rootView, id);
      if (previewBlur == null) {
        break missingId;
      }

      id = R.id.rbThumbLarge;
      RadioButton rbThumbLarge = ViewBindings.findChildViewById(rootView, id);
      if (rbThumbLarge == null) {
        break missingId;
      }

      id = R.id.rbThumbMedium;
      RadioButton rbThumbMedium = ViewBindings.findChildViewById(rootView, id);
      if (rbThumbMedium == null) {
        break missingId;
      }

      id = R.id.rbThumbSmall;
      RadioButton rbThumbSmall = ViewBindings.findChildViewById(rootView, id);
      if (rbThumbSmall == null) {
        break missingId;
      }

      id = R.id.rgThumbSize;
      RadioGroup rgThumbSize = ViewBindings.findChildViewById(rootView, id);
      if (rgThumbSize == null) {
        break missingId;
      }

      id = R.id.scrollContent;
      NestedScrollView scrollContent = ViewBindings.findChildViewById(rootView, id);
      if (scrollContent == null) {
        break missingId;
      }

      id = R.id.styleBlur;
      LinearLayout styleBlur = ViewBindings.findChildViewById(rootView, id);
      if (styleBlur == null) {
        break missingId;
      }

      id = R.id.styleRetro;
      LinearLayout styleRetro = ViewBindings.findChildViewById(rootView, id);
      if (styleRetro == null) {
        break missingId;
      }

      id = R.id.styleSolid;
      LinearLayout styleSolid = ViewBindings.findChildViewById(rootView, id);
      if (styleSolid == null) {
        break missingId;
      }

      id = R.id.styleVibrant;
      LinearLayout styleVibrant = ViewBindings.findChildViewById(rootView, id);
      if (styleVibrant == null) {
        break missingId;
      }

      id = R.id.stylesContainer;
      LinearLayout stylesContainer = ViewBindings.findChildViewById(rootView, id);
      if (stylesContainer == null) {
        break missingId;
      }

      id = R.id.tabBackground;
      TextView tabBackground = ViewBindings.findChildViewById(rootView, id);
      if (tabBackground == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TextView tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tabTypography;
      TextView tabTypography = ViewBindings.findChildViewById(rootView, id);
      if (tabTypography == null) {
        break missingId;
      }

      // Reached only when all thirty-four lookups returned non-null; the root itself is never
      // searched for, it is only cast.
      return new ActivityLyricsShareBinding((CoordinatorLayout) rootView, borderBlur, borderRetro,
          borderSolid, borderVibrant, btnClose, btnDone, btnSaveImage, btnShareMain, btnShareMore,
          btnShareWhatsApp, chkShowLogo, chkShowThumbnail, colorSwatchContainer, fontSwatchContainer,
          header, imgCardPreview, loadingOverlay, panelBackground, panelDesign, panelTypography,
          previewBlur, rbThumbLarge, rbThumbMedium, rbThumbSmall, rgThumbSize, scrollContent,
          styleBlur, styleRetro, styleSolid, styleVibrant, stylesContainer, tabBackground, tabLayout,
          tabTypography);
    }
    // getResourceName turns the saved int into the full name in package:type/entry form, so the
    // message names the view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The check happens at inflate or bind time, so a layout lacking any of these IDs fails at
    // once rather than at the first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
