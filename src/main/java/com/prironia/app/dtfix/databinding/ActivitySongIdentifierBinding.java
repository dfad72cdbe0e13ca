/*
 * Binds the song identifier screen's layout to typed references for its controls, its result card,
 * its two ring views and its text fields. Either inflate overload builds the tree from
 * R.layout.activity_song_identifier and then calls bind. bind searches the tree for each required
 * id in turn and builds the binding only when all fourteen are found; otherwise it throws a
 * NullPointerException that names the first missing id. All fields are final, so each binding
 * keeps the views it was built with.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ActivitySongIdentifierBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final FrameLayout btnListen;

  @NonNull
  public final ImageView btnSearchYT;

  @NonNull
  public final CardView cardResult;

  @NonNull
  public final ImageView imgAlbumArt;

  @NonNull
  public final ImageView imgMic;

  /**
   * Declared as plain View, so only View methods apply to the two ring fields unless the caller
   * casts them.
   */
  @NonNull
  public final View ringMiddle;

  @NonNull
  public final View ringOuter;

  @NonNull
  public final TextView txtAlbum;

  @NonNull
  public final TextView txtArtistName;

  @NonNull
  public final TextView txtHistoryLabel;

  @NonNull
  public final TextView txtSongName;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtTimer;

  /**
   * Private, so instances come only from bind, after every argument has been found in the tree.
   */
  private ActivitySongIdentifierBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnBack,
      @NonNull FrameLayout btnListen, @NonNull ImageView btnSearchYT,
      @NonNull CardView cardResult, @NonNull ImageView imgAlbumArt, @NonNull ImageView imgMic,
      @NonNull View ringMiddle, @NonNull View ringOuter, @NonNull TextView txtAlbum,
      @NonNull TextView txtArtistName, @NonNull TextView txtHistoryLabel,
      @NonNull TextView txtSongName, @NonNull TextView txtStatus, @NonNull TextView txtTimer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnListen = btnListen;
    this.btnSearchYT = btnSearchYT;
    this.cardResult = cardResult;
    this.imgAlbumArt = imgAlbumArt;
    this.imgMic = imgMic;
    this.ringMiddle = ringMiddle;
    this.ringOuter = ringOuter;
    this.txtAlbum = txtAlbum;
    this.txtArtistName = txtArtistName;
    this.txtHistoryLabel = txtHistoryLabel;
    this.txtSongName = txtSongName;
    this.txtStatus = txtStatus;
    this.txtTimer = txtTimer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the inflater ignores the root element's layout_ attributes and attaches
   * nothing; use the three-argument overload to have them resolved against a container.
   */
  @NonNull
  public static ActivitySongIdentifierBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySongIdentifierBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed to the inflater as false, and attaching is done by addView below,
    // so the root handed to bind is always the inflated layout root.
    View root = inflater.inflate(R.layout.activity_song_identifier, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySongIdentifierBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception below.
    int id;
    // Checks run in declaration order and stop at the first absent view. If btnBack is found but
    // btnListen is not, id is left at R.id.btnListen and no later ids are checked, so adding a
    // required view means adding a step here and a constructor argument.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnListen;
      FrameLayout btnListen = ViewBindings.findChildViewById(rootView, id);
      if (btnListen == null) {
        break missingId;
      }

      id = R.id.btnSearchYT;
      ImageView btnSearchYT = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchYT == null) {
        break missingId;
      }

      id = R.id.cardResult;
      // The generic lookup casts to CardView at this assignment, so a view with this id of another
      // class throws ClassCastException here.
      CardView cardResult = ViewBindings.findChildViewById(rootView, id);
      if (cardResult == null) {
        break missingId;
      }

      id = R.id.imgAlbumArt;
      ImageView imgAlbumArt = ViewBindings.findChildViewById(rootView, id);
      if (imgAlbumArt == null) {
        break missingId;
      }

      id = R.id.imgMic;
      ImageView imgMic = ViewBindings.findChildViewById(rootView, id);
      if (imgMic == null) {
        break missingId;
      }

      id = R.id.ringMiddle;
      View ringMiddle = ViewBindings.findChildViewById(rootView, id);
      if (ringMiddle == null) {
        break missingId;
      }

      id = R.id.ringOuter;
      View ringOuter = ViewBindings.findChildViewById(rootView, id);
      if (ringOuter == null) {
        break missingId;
      }

      id = R.id.txtAlbum;
      TextView txtAlbum = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbum == null) {
        break missingId;
      }

      id = R.id.txtArtistName;
      TextView txtArtistName = ViewBindings.findChildViewById(rootView, id);
      if (txtArtistName == null) {
        break missingId;
      }

      id = R.id.txtHistoryLabel;
      TextView txtHistoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtHistoryLabel == null) {
        break missingId;
      }

      id = R.id.txtSongName;
      TextView txtSongName = ViewBindings.findChildViewById(rootView, id);
      if (txtSongName == null) {
        break missingId;
      }

      id = R.id.txtStatus;
      TextView txtStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtStatus == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      TextView txtTimer = ViewBindings.findChildViewById(rootView, id);
      if (txtTimer == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. A root that is not a FrameLayout fails
      // this cast.
      return new ActivitySongIdentifierBinding((FrameLayout) rootView, btnBack, btnListen,
          btnSearchYT, cardResult, imgAlbumArt, imgMic, ringMiddle, ringOuter, txtAlbum,
          txtArtistName, txtHistoryLabel, txtSongName, txtStatus, txtTimer);
    }
    // id is always assigned here because the break happens only after id is set. getResourceName
    // returns the package:type/entry form, so a missing txtTimer produces a message ending in
    // id/txtTimer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
