package com.prironia.app.dtfix.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.databinding.ItemNativeAdBinding;
import com.prironia.app.dtfix.databinding.LayoutNativeSquareBinding;

import java.util.Random;

/**
 * House ads: rows and cards that promote the maker's own apps (brand, title and description from
 * R.array.ad_prironia_* and R.array.ad_comodigi_*). "Visit" opens the brand's apps in the store.
 */
public final class NativeAdManager {
    private static final Random RANDOM = new Random();

    private NativeAdManager() {}

    /** The app has no purchase that removes ads, so house ads are always on. */
    public static boolean isAdsEnabled() {
        return true;
    }

    public static View getBannerAd(Context context) {
        ItemNativeAdBinding b = ItemNativeAdBinding.inflate(LayoutInflater.from(context));
        Ad ad = pick(context);
        b.txtAdTitle.setText(ad.title);
        b.txtAdDesc.setText(ad.description);
        b.imgAdIcon.setImageResource(ad.logo);
        b.btnVisit.setOnClickListener(v -> visit(context, ad.brand));
        return b.getRoot();
    }

    public static View getSquareAd(Context context) {
        LayoutNativeSquareBinding b = LayoutNativeSquareBinding.inflate(LayoutInflater.from(context));
        Ad ad = pick(context);
        b.txtAdTitleLarge.setText(ad.title);
        b.txtAdDescLarge.setText(ad.description);
        b.imgAdLarge.setImageResource(ad.logo);
        b.btnVisitLarge.setText(ad.button);
        b.btnVisitLarge.setOnClickListener(v -> visit(context, ad.brand));
        return b.getRoot();
    }

    private static final class Ad {
        String brand, title, description, button;
        int logo;
    }

    private static Ad pick(Context context) {
        Resources res = context.getResources();
        boolean prironia = RANDOM.nextBoolean();
        String[] titles = res.getStringArray(prironia ? R.array.ad_prironia_titles : R.array.ad_comodigi_titles);
        String[] descriptions = res.getStringArray(prironia ? R.array.ad_prironia_descriptions : R.array.ad_comodigi_descriptions);
        int i = RANDOM.nextInt(titles.length);
        Ad ad = new Ad();
        ad.brand = prironia ? "Prironia" : "Comodigi";
        ad.title = titles[i];
        ad.description = descriptions[i];
        ad.button = res.getString(prironia ? R.string.ad_btn_prironia : R.string.ad_btn_comodigi);
        ad.logo = prironia ? R.drawable.new_logo_prironia_t_4 : R.drawable.new_logo_comodigi_t_2;
        return ad;
    }

    private static void visit(Context context, String brand) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:" + brand)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
