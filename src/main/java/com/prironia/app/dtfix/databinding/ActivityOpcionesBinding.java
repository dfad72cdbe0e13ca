/*
 * Binds the activity_opciones layout, whose root is a LinearLayout, to typed fields for the root
 * and six views inside it, with DialogCon as a second reference to the root. bind looks up each
 * child by resource ID in turn. At the first one absent it throws a NullPointerException carrying
 * that ID's resource name, and only when all are found does it build the binding through the
 * private constructor.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class ActivityOpcionesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout Adsconop;

  /**
   * Points to the same LinearLayout as rootView and getRoot(); bind casts the root rather than
   * looking it up.
   */
  @NonNull
  public final LinearLayout DialogCon;

  @NonNull
  public final TextView aggfavorito;

  @NonNull
  public final TextView descargar;

  @NonNull
  public final ImageView imgicon;

  /**
   * Found under the ID main_layout; the field name differs from the resource ID, so searching the
   * layout for mainLayout finds nothing.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView rep;

  @NonNull
  public final TextView verLetra;

  private ActivityOpcionesBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout Adsconop, @NonNull LinearLayout DialogCon,
      @NonNull TextView aggfavorito, @NonNull TextView descargar, @NonNull ImageView imgicon,
      @NonNull LinearLayout mainLayout, @NonNull TextView rep, @NonNull TextView verLetra) {
    this.rootView = rootView;
    this.Adsconop = Adsconop;
    this.DialogCon = DialogCon;
    this.aggfavorito = aggfavorito;
    this.descargar = descargar;
    this.imgicon = imgicon;
    this.mainLayout = mainLayout;
    this.rep = rep;
    this.verLetra = verLetra;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOpcionesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOpcionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout root that bind expects;
    // attaching, if asked, is done afterwards with addView.
    View root = inflater.inflate(R.layout.activity_opciones, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOpcionesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.Adsconop;
      RelativeLayout Adsconop = ViewBindings.findChildViewById(rootView, id);
      if (Adsconop == null) {
        break missingId;
      }

      // Placed between lookups to follow field order; as a plain cast it cannot break out, and it
      // throws ClassCastException at once if the root is not a LinearLayout.
      LinearLayout DialogCon = (LinearLayout) rootView;

      id = R.id.aggfavorito;
      TextView aggfavorito = ViewBindings.findChildViewById(rootView, id);
      if (aggfavorito == null) {
        break missingId;
      }

      id = R.id.descargar;
      TextView descargar = ViewBindings.findChildViewById(rootView, id);
      if (descargar == null) {
        break missingId;
      }

      id = R.id.imgicon;
      ImageView imgicon = ViewBindings.findChildViewById(rootView, id);
      if (imgicon == null) {
        break missingId;
      }

      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.rep;
      TextView rep = ViewBindings.findChildViewById(rootView, id);
      if (rep == null) {
        break missingId;
      }

      id = R.id.ver_letra;
      TextView verLetra = ViewBindings.findChildViewById(rootView, id);
      if (verLetra == null) {
        break missingId;
      }

      return new ActivityOpcionesBinding((LinearLayout) rootView, Adsconop, DialogCon, aggfavorito,
          descargar, imgicon, mainLayout, rep, verLetra);
    }
    // id still holds the ID of the lookup that broke out, because each step assigned it before
    // searching; getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
