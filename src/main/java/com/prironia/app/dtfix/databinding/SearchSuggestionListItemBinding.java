/*
 * Inflates or wraps the search_suggestion_list_item layout and exposes its LinearLayout root plus
 * an image view and a text view found by id. Both inflate overloads pass through bind, which
 * checks put_in_search_box before suggest and throws a NullPointerException naming the first id
 * that is absent.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

public final class SearchSuggestionListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView putInSearchBox;

  @NonNull
  public final TextView suggest;

  private SearchSuggestionListItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView putInSearchBox, @NonNull TextView suggest) {
    this.rootView = rootView;
    this.putInSearchBox = putInSearchBox;
    this.suggest = suggest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchSuggestionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchSuggestionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that the layout root, not parent, comes back; it is added
    // to parent afterwards only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.search_suggestion_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchSuggestionListItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.put_in_search_box;
      ImageView putInSearchBox = ViewBindings.findChildViewById(rootView, id);
      if (putInSearchBox == null) {
        break missingId;
      }

      id = R.id.suggest;
      // Reached only after put_in_search_box was found, so if both views are absent the error
      // names put_in_search_box.
      TextView suggest = ViewBindings.findChildViewById(rootView, id);
      if (suggest == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new SearchSuggestionListItemBinding((LinearLayout) rootView, putInSearchBox, suggest);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
