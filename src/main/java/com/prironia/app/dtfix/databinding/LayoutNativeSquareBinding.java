/*
 * Binds the views of the layout_native_square layout, a CardView containing an image, two text
 * views and a button. The inflate methods create the view tree and hand it to bind. bind finds the
 * four required children by id and builds the binding through the private constructor, or throws
 * naming the first child it could not find.
 */
package com.prironia.app.dtfix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prironia.app.dtfix.R;

/**
 * Vista binding de {@code R.layout.layout_native_square}.
 */
public final class LayoutNativeSquareBinding implements ViewBinding {
    /**
     * The view passed to bind, narrowed to CardView; getRoot returns it.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final Button btnVisitLarge;

    @NonNull
    public final ImageView imgAdLarge;

    @NonNull
    public final TextView txtAdDescLarge;

    @NonNull
    public final TextView txtAdTitleLarge;

    private LayoutNativeSquareBinding(@NonNull CardView rootView, @NonNull Button btnVisitLarge,
        @NonNull ImageView imgAdLarge, @NonNull TextView txtAdDescLarge,
        @NonNull TextView txtAdTitleLarge) {
        this.rootView = rootView;
        this.btnVisitLarge = btnVisitLarge;
        this.imgAdLarge = imgAdLarge;
        this.txtAdDescLarge = txtAdDescLarge;
        this.txtAdTitleLarge = txtAdTitleLarge;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNativeSquareBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: with no parent, the root's layout params are not generated.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNativeSquareBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false keeps the returned view as the layout root, and parent, if given,
        // only shapes its layout params. It is attached afterwards only on request, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.layout_native_square, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNativeSquareBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
        // The resource ids use underscores while the fields use camel case, so btn_visit_large is
        // stored in btnVisitLarge. Each lookup sets id first; a miss breaks out with that id, and
        // later ids are skipped.
        missingId: {
            id = R.id.btn_visit_large;
            Button btnVisitLarge = ViewBindings.findChildViewById(rootView, id);
            if (btnVisitLarge == null) {
                break missingId;
            }

            id = R.id.img_ad_large;
            ImageView imgAdLarge = ViewBindings.findChildViewById(rootView, id);
            if (imgAdLarge == null) {
                break missingId;
            }

            id = R.id.txt_ad_desc_large;
            TextView txtAdDescLarge = ViewBindings.findChildViewById(rootView, id);
            if (txtAdDescLarge == null) {
                break missingId;
            }

            id = R.id.txt_ad_title_large;
            TextView txtAdTitleLarge = ViewBindings.findChildViewById(rootView, id);
            if (txtAdTitleLarge == null) {
                break missingId;
            }

            // Only reached when all four lookups found a view; a root that is not a CardView
            // throws ClassCastException here.
            return new LayoutNativeSquareBinding((CardView) rootView, btnVisitLarge, imgAdLarge,
                txtAdDescLarge, txtAdTitleLarge);
        }
        // The name is resolved through the root's Resources, giving for example
        // "com.prironia.app.dtfix:id/img_ad_large".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
