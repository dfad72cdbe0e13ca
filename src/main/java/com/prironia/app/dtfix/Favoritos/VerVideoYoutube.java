/*
 * Shows the page passed in the "link" extra in a WebView with JavaScript enabled, and closes at
 * once when no link arrives. A banner ad loads only when NativeAdManager allows ads and the "pub"
 * flag in "PUBLICIDAD" is not false; otherwise the banner is hidden. The lifecycle methods pause,
 * resume and destroy the banner. The floating button opens OpcionesD with the page the WebView is
 * showing, or with the original link when the WebView has no URL yet.
 */
package com.prironia.app.dtfix.Favoritos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.ads.NativeAdManager;
import com.prironia.app.dtfix.databinding.ActivityMainVervBinding;
import com.prironia.app.dtfix.download.OpcionesD;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class VerVideoYoutube extends Activity {
    private ActivityMainVervBinding binding;
    private AdView mAdView;

    FloatingActionButton fab;
    VideoView nativeVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainVervBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Inicializar el ViewStub con el layout correcto
        binding.viewStub.setLayoutResource(R.layout.content_main_verv);
        // Inflating swaps the stub for content_main_verv, and views from that layout can be found
        // only after this call.
        binding.viewStub.inflate();

        fab = findViewById(R.id.fab_vv);
        mAdView = findViewById(R.id.adView);

        if (NativeAdManager.isAdsEnabled()) {
            SharedPreferences sharedPreferences = getSharedPreferences("PUBLICIDAD", Context.MODE_PRIVATE);
            // "pub" defaults to true, so the banner shows until a false value is stored.
            boolean mostrarpub = sharedPreferences.getBoolean("pub", true);
            if (mostrarpub) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The request is also stored in the static AppActivity.adRequest, where other code
                // can reach it.
                AppActivity.adRequest = adRequest;
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // Turns off pull-to-refresh for the page.
        binding.swipeRefresh.setEnabled(false);
        WebView iwebview = findViewById(R.id.youtube_view);
        String url = null;

        iwebview.getSettings().setJavaScriptEnabled(true);
        iwebview.setWebChromeClient(new WebChromeClient());
        // Without a WebViewClient, tapped links would open in another app; this default client
        // keeps navigation inside the WebView.
        iwebview.setWebViewClient(new WebViewClient());

        fab.setOnClickListener(view -> {
            Intent intent = new Intent(VerVideoYoutube.this, OpcionesD.class);
            String urlActual = iwebview.getUrl();
            // getUrl() is null before any page has loaded, so the button falls back to the link
            // the activity was started with.
            if (urlActual == null && getIntent().getExtras() != null) {
                urlActual = getIntent().getExtras().getString("link");
            }
            intent.putExtra("link", urlActual);
            startActivity(intent);
        });

        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("link");
        }
        if (url != null) {
            iwebview.loadUrl(url);
        } else {
            // Without a link there is nothing to show, so the activity closes even though its
            // views and listener are already set up.
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity and resumed after it in onResume, so it runs
        // only while the screen is in the foreground.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner lets go of its resources and this activity with the screen.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
