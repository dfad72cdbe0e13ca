/*
 * Binds the thirty views of the activity_lyrics_player layout under a FrameLayout root. The two
 * inflate overloads inflate the layout and pass its root to bind. bind looks up every child by ID
 * in field-name order and either builds the binding from all thirty or throws a
 * NullPointerException naming the first ID it did not find. The binding only holds the references
 * it was built with; callers read its public fields after construction.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityLyricsPlayerBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot; it is the same object that bind received,
   * cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCancelSelection;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnConfirmShare;

  @NonNull
  public final ImageView btnLyrics;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ImageView btnNext;

  /**
   * Typed as the Material FloatingActionButton, so the view with ID btnPlayPause must be that
   * class or a subclass, or the assignment in bind throws.
   */
  @NonNull
  public final FloatingActionButton btnPlayPause;

  @NonNull
  public final ImageView btnPrev;

  @NonNull
  public final ImageView btnShareLyrics;

  @NonNull
  public final TextView btnSyncMinus;

  @NonNull
  public final TextView btnSyncPlus;

  @NonNull
  public final LinearLayout footerPlayer;

  @NonNull
  public final ImageView imgAlbumArtSmall;

  @NonNull
  public final ImageView imgBackgroundBlur;

  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView loadingSubText;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final RecyclerView recyclerLyrics;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout selectionToolbar;

  @NonNull
  public final TextView txtAlbumName;

  @NonNull
  public final TextView txtArtistName;

  @NonNull
  public final TextView txtLyricsLabel;

  @NonNull
  public final TextView txtSelectionCount;

  @NonNull
  public final TextView txtSongTitle;

  @NonNull
  public final TextView txtSyncLabel;

  @NonNull
  public final TextView txtTimeElapsed;

  @NonNull
  public final TextView txtTimeTotal;

  /**
   * Declared as plain View, so any widget carrying the ID viewHandle is accepted with no further
   * type requirement.
   */
  @NonNull
  public final View viewHandle;

  /**
   * Receives views already resolved by bind; since the constructor is private, bind is the only
   * path that creates an instance, which keeps every field non-null.
   */
  private ActivityLyricsPlayerBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnCancelSelection, @NonNull ImageView btnClose,
      @NonNull TextView btnConfirmShare, @NonNull ImageView btnLyrics, @NonNull ImageView btnMore,
      @NonNull ImageView btnNext, @NonNull FloatingActionButton btnPlayPause,
      @NonNull ImageView btnPrev, @NonNull ImageView btnShareLyrics,
      @NonNull TextView btnSyncMinus, @NonNull TextView btnSyncPlus,
      @NonNull LinearLayout footerPlayer, @NonNull ImageView imgAlbumArtSmall,
      @NonNull ImageView imgBackgroundBlur, @NonNull LinearLayout loadingOverlay,
      @NonNull ProgressBar loadingProgress, @NonNull TextView loadingSubText,
      @NonNull TextView loadingText, @NonNull RecyclerView recyclerLyrics, @NonNull SeekBar seekBar,
      @NonNull LinearLayout selectionToolbar, @NonNull TextView txtAlbumName,
      @NonNull TextView txtArtistName, @NonNull TextView txtLyricsLabel,
      @NonNull TextView txtSelectionCount, @NonNull TextView txtSongTitle,
      @NonNull TextView txtSyncLabel, @NonNull TextView txtTimeElapsed,
      @NonNull TextView txtTimeTotal, @NonNull View viewHandle) {
    this.rootView = rootView;
    this.btnCancelSelection = btnCancelSelection;
    this.btnClose = btnClose;
    this.btnConfirmShare = btnConfirmShare;
    this.btnLyrics = btnLyrics;
    this.btnMore = btnMore;
    this.btnNext = btnNext;
    this.btnPlayPause = btnPlayPause;
    this.btnPrev = btnPrev;
    this.btnShareLyrics = btnShareLyrics;
    this.btnSyncMinus = btnSyncMinus;
    this.btnSyncPlus = btnSyncPlus;
    this.footerPlayer = footerPlayer;
    this.imgAlbumArtSmall = imgAlbumArtSmall;
    this.imgBackgroundBlur = imgBackgroundBlur;
    this.loadingOverlay = loadingOverlay;
    this.loadingProgress = loadingProgress;
    this.loadingSubText = loadingSubText;
    this.loadingText = loadingText;
    this.recyclerLyrics = recyclerLyrics;
    this.seekBar = seekBar;
    this.selectionToolbar = selectionToolbar;
    this.txtAlbumName = txtAlbumName;
    this.txtArtistName = txtArtistName;
    this.txtLyricsLabel = txtLyricsLabel;
    this.txtSelectionCount = txtSelectionCount;
    this.txtSongTitle = txtSongTitle;
    this.txtSyncLabel = txtSyncLabel;
    this.txtTimeElapsed = txtTimeElapsed;
    this.txtTimeTotal = txtTimeTotal;
    this.viewHandle = viewHandle;
  }

  /**
   * Returns the same FrameLayout that bind received, narrowed from the View type that ViewBinding
   * declares.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout attributes from the XML are not
   * resolved against any container.
   */
  @NonNull
  public static ActivityLyricsPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLyricsPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here so the inflater returns the inflated root rather than the
    // parent; a parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_lyrics_player, parent, false);
    // Attaching happens before bind, so if a view is missing the exception is thrown after the
    // root has already been added to the parent; a true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind inflates nothing; it only searches views already under rootView, which must be the root
   * of this layout or a tree with the same IDs.
   */
  @NonNull
  public static ActivityLyricsPlayerBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID so the exception below can name the missing view.
    int id;
    // Each of the thirty lookups reassigns id before searching, so after a break id holds exactly
    // the lookup that failed. Example: if btnCancelSelection through btnPrev are found but
    // btnShareLyrics is missing, the ninth lookup breaks, the message names R.id.btnShareLyrics,
    // and btnSyncMinus is never searched.
    missingId: {
      // Each result takes the type of the variable it is assigned to, so a view found under the
      // right ID but of another class throws ClassCastException here instead of being reported as
      // missing.
      id = R.id.btnCancelSelection;
      TextView btnCancelSelection = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelection == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnConfirmShare;
      TextView btnConfirmShare = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmShare == null) {
        break missingId;
      }

      id = R.id.btnLyrics;
      ImageView btnLyrics = ViewBindings.findChildViewById(rootView, id);
      if (btnLyrics == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlayPause;
      FloatingActionButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageView btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnShareLyrics;
      ImageView btnShareLyrics = ViewBindings.findChildViewById(rootView, id);
      if (btnShareLyrics == null) {
        break missingId;
      }

      id = R.id.btnSyncMinus;
      TextView btnSyncMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncMinus == null) {
        break missingId;
      }

      id = R.id.btnSyncPlus;
      TextView btnSyncPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnSyncPlus == null) {
        break missingId;
      }

      id = R.id.footerPlayer;
      LinearLayout footerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (footerPlayer == null) {
        break missingId;
      }

      id = R.id.imgAlbumArtSmall;
      ImageView imgAlbumArtSmall = ViewBindings.findChildViewById(rootView, id);
      if (imgAlbumArtSmall == null) {
        break missingId;
      }

      id = R.id.imgBackgroundBlur;
      ImageView imgBackgroundBlur = ViewBindings.findChildViewById(rootView, id);
      if (imgBackgroundBlur == null) {
        break missingId;
      }

      // The four loading views are each searched among the root's descendants independently, so
      // how they are nested in the layout does not matter to bind.
      id = R.id.loadingOverlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingSubText;
      TextView loadingSubText = ViewBindings.findChildViewById(rootView, id);
      if (loadingSubText == null) {
        break missingId;
      }

      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.recyclerLyrics;
      RecyclerView recyclerLyrics = ViewBindings.findChildViewById(rootView, id);
      if (recyclerLyrics == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.selectionToolbar;
      LinearLayout selectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectionToolbar == null) {
        break missingId;
      }

      id = R.id.txtAlbumName;
      TextView txtAlbumName = ViewBindings.findChildViewById(rootView, id);
      if (txtAlbumName == null) {
        break missingId;
      }

      id = R.id.txtArtistName;
      TextView txtArtistName = ViewBindings.findChildViewById(rootView, id);
      if (txtArtistName == null) {
        break missingId;
      }

      id = R.id.txtLyricsLabel;
      TextView txtLyricsLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtLyricsLabel == null) {
        break missingId;
      }

      id = R.id.txtSelectionCount;
      TextView txtSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (txtSelectionCount == null) {
        break missingId;
      }

      id = R.id.txtSongTitle;
      TextView txtSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtSongTitle == null) {
        break missingId;
      }

      id = R.id.txtSyncLabel;
      TextView txtSyncLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtSyncLabel == null) {
        break missingId;
      }

      id = R.id.txtTimeElapsed;
      TextView txtTimeElapsed = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeElapsed == null) {
        break missingId;
      }

      id = R.id.txtTimeTotal;
      TextView txtTimeTotal = ViewBindings.findChildViewById(rootView, id);
      if (txtTimeTotal == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all thirty IDs resolved to non-null views.
      id = R.id.viewHandle;
      View viewHandle = ViewBindings.findChildViewById(rootView, id);
      if (viewHandle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; swapping two views of the same
      // type, such as two TextViews, would still compile but store each under the other's field.
      return new ActivityLyricsPlayerBinding((FrameLayout) rootView, btnCancelSelection, btnClose,
          btnConfirmShare, btnLyrics, btnMore, btnNext, btnPlayPause, btnPrev, btnShareLyrics,
          btnSyncMinus, btnSyncPlus, footerPlayer, imgAlbumArtSmall, imgBackgroundBlur,
          loadingOverlay, loadingProgress, loadingSubText, loadingText, recyclerLyrics, seekBar,
          selectionToolbar, txtAlbumName, txtArtistName, txtLyricsLabel, txtSelectionCount,
          txtSongTitle, txtSyncLabel, txtTimeElapsed, txtTimeTotal, viewHandle);
    }
    // Reached only through a break, with id holding the failed lookup; for a missing seekBar the
    // name ends in id/seekBar.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view surfaces from bind as a NullPointerException carrying that name, and both
    // inflate overloads pass it on to their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
