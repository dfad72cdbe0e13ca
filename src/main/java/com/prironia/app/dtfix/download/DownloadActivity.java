/*
 * Shows the download choices for one link passed in the "link" extra and hands the chosen one to a
 * download helper. After checking storage or media permissions it fetches the video info through
 * youtubedl-android on an io thread. It reuses a static per-URL cache for up to 30 minutes and
 * retries once after 4 seconds with the tv player client. From that info it sets up an MP3 button
 * and adds one MP4 button per distinct resolution. A click needs a network, may show one of two
 * interstitials when ads are enabled, then starts the download and closes the activity; Rx
 * subscriptions are gathered in one CompositeDisposable that onDestroy disposes.
 */
package com.prironia.app.dtfix.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.prironia.app.dtfix.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yausername.youtubedl_android.YoutubeDL;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadActivity extends Activity {


    /**
     * Built once when the class loads from the public Downloads directory plus "DoTube/", so the
     * string ends with a slash; file wraps the same path.
     */
    public static String ruta_Archivos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/DoTube/";
    public static File file = new File(ruta_Archivos);
    public Context context;
    private String youtubeLink;
    /**
     * Static, so cached info outlives one activity and is shared by every instance. Each value is
     * a two-element array holding the put time in milliseconds (a Long) and the VideoInfo, and
     * every access synchronizes on the map itself.
     */
    private static final HashMap<String, Object[]> INFO_CACHE = new HashMap<>();
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, the age past which getCachedInfo drops an entry.
     */
    private static final long INFO_CACHE_TTL_MS = 30 * 60 * 1000;
    /**
     * The request code passed by both branches of requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private final static int MY_EXTERNAL_STORAGE = 1;
    private final static int MY_READ_MEDIA_VIDEO = 2; // Código de solicitud para READ_MEDIA_VIDEO
    private final static int MY_READ_MEDIA_AUDIO = 3;
    private com.prironia.app.dtfix.databinding.ActivityDownloadBinding binding;
    /**
     * Holds the info fetch and yt-dlp download subscriptions so onDestroy can cancel them
     * together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set by the load callbacks in CargarInterstitialAds and reset to null on failure. Eventoclick
     * shows this one first and falls back to adsNewDownload.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd adsNewDownload;
    /**
     * Failed info fetches for the current link: 0 on the first try, 1 during the single retry,
     * where it also switches the request to the tv player client. It is read on the io thread
     * inside the callable and written on the main thread.
     */
    private int infoRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Update YoutubeDL
        YoutubeDLHelper.updateYoutubeDLInBackground(getApplicationContext());

        binding = com.prironia.app.dtfix.databinding.ActivityDownloadBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        // This reference holds this activity and is used by the ad loading and ad sizing code.
        context = this;
        
        // The banner and both interstitials load only when ads are enabled. Otherwise
        // mInterstitialAd and adsNewDownload stay null and no ad is shown on click.
        if (com.prironia.app.dtfix.ads.NativeAdManager.isAdsEnabled()) {
            AdView mAdView = new AdView(context);
            mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            binding.Adscondo.addView(mAdView);
            loadBanner(mAdView);

            CargarInterstitialAds();
        }
        Bundle extras = getIntent().getExtras();


        // The activity needs a non-null "link" extra and finishes at once without one. Each
        // instance keeps its own youtubeLink.
        if ((extras != null) && (extras.getString("link") != null)) {
            youtubeLink = extras.getString("link");

            // With permissions already held the fetch starts at once; otherwise it starts from
            // onRequestPermissionsResult after the user answers.
            if (VerPermiso()) {
                getYoutubeDownloadUrl(youtubeLink);
            } else requestPermissions();
        } else finish();
    }

    /**
     * Fires two independent loads whose callbacks fill mInterstitialAd and adsNewDownload later.
     * It uses the context field, so it must run after onCreate sets it; a click before either load
     * completes shows no ad.
     */
    public void CargarInterstitialAds() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID_1", adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        DownloadActivity.this.mInterstitialAd = interstitialAd;
                        Log.i("ADS", "Anuncio intersticial 1 cargado");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("ADS", "Error al cargar el anuncio intersticial 1: " + loadAdError.toString());
                        DownloadActivity.this.mInterstitialAd = null;
                    }
                });


        AdRequest adRequest2 = new AdRequest.Builder().build();

        InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID_2", adRequest2,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        DownloadActivity.this.adsNewDownload = interstitialAd;
                        Log.i("ADS", "Anuncio intersticial 2 cargado");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("ADS", "Error al cargar el anuncio intersticial 2: " + loadAdError.toString());
                        DownloadActivity.this.adsNewDownload = null;
                    }
                });
    }


    private void loadBanner(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is set before loadAd because an AdView needs its size before it loads.
        com.google.android.gms.ads.AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

        // The width is the ad width in pixels minus 0.90, truncated, so 378 px becomes 377; the
        // rule centres the banner in its RelativeLayout container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (adSize.getWidthInPixels(context) - 0.90), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(params);
    }

    /**
     * Reads the default display's metrics through the context field, so like the ad loading it
     * depends on onCreate having set context.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = ((android.view.WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Keeps 35% of the screen width, in dp. For example, 1080 px minus (int)(702.0) gives
        // 378 px, 126 dp at density 3.0. The height is a third of the screen height in dp; 2340 px
        // at density 3.0 gives 780, then 260.
        int adWidth = (int) ((widthPixels - (int) (widthPixels * 0.65f)) / density);
        int screenHeight = (int) ((outMetrics.heightPixels / density));
        return new com.google.android.gms.ads.AdSize(adWidth, screenHeight / 3);
    }


    /**
     * Returns true only when every permission checked for the running API level is held: both
     * READ_MEDIA_VIDEO and READ_MEDIA_AUDIO from API 33, otherwise WRITE_EXTERNAL_STORAGE.
     */
    public boolean VerPermiso() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            int permissionCheckVideo = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
            int permissionCheckAudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
            return permissionCheckVideo == PackageManager.PERMISSION_GRANTED && permissionCheckAudio == PackageManager.PERMISSION_GRANTED;
        } else {
            return (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // ── Cache de info de video ────────────────────────────────────────────────
    /**
     * Devuelve un VideoInfo de la caché si existe y no ha expirado, o null.
     */
    @androidx.annotation.Nullable
    private static com.yausername.youtubedl_android.mapper.VideoInfo getCachedInfo(String url) {
        synchronized (INFO_CACHE) {
            Object[] entry = INFO_CACHE.get(url);
            if (entry == null) return null;
            // Expiry is checked lazily on read: an entry older than 30 minutes is removed here and
            // reported as a miss.
            long age = System.currentTimeMillis() - (long) entry[0];
            if (age > INFO_CACHE_TTL_MS) {
                INFO_CACHE.remove(url);
                return null;
            }
            return (com.yausername.youtubedl_android.mapper.VideoInfo) entry[1];
        }
    }

    /**
     * Guarda un VideoInfo en la caché, limitando a 8 entradas para evitar fugas de memoria.
     */
    private static void putCachedInfo(String url, com.yausername.youtubedl_android.mapper.VideoInfo info) {
        synchronized (INFO_CACHE) {
            // Rather than evicting one entry, the whole map is emptied once it holds 8, so the
            // next put leaves a single entry; this happens even when the key being put is already
            // present.
            if (INFO_CACHE.size() >= 8) INFO_CACHE.clear();
            INFO_CACHE.put(url, new Object[]{System.currentTimeMillis(), info});
        }
    }

    @SuppressLint("CheckResult")
    private void getYoutubeDownloadUrl(String youtubeLink) {
        // ── 1. Cache hit ──────────────────────────────────────────────────────
        com.yausername.youtubedl_android.mapper.VideoInfo cached = getCachedInfo(youtubeLink);
        // A hit skips the network and the loading ad entirely and shows the buttons at once; the
        // container lookup is null-checked on this path.
        if (cached != null) {
            binding.prgrBar.setVisibility(View.GONE);
            android.widget.FrameLayout earlyContainer = findViewById(R.id.loadingAdContainer);
            if (earlyContainer != null) earlyContainer.setVisibility(View.GONE);
            binding.mainView.setVisibility(View.VISIBLE);
            addDownloadButtons(cached);
            return;
        }

        // ── 2. Obtener info desde yt-dlp ──────────────────────────────────────
        binding.prgrBar.setVisibility(View.VISIBLE);
        // This container reference is captured by the subscribe callbacks below, which hide it on
        // success and on final failure.
        android.widget.FrameLayout adContainer = findViewById(R.id.loadingAdContainer);
        if (com.prironia.app.dtfix.ads.NativeAdManager.isAdsEnabled()) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();
            adContainer.addView(com.prironia.app.dtfix.ads.NativeAdManager.getSquareAd(this));
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // The callable runs on an io thread and the result arrives on the main thread, so the
        // callbacks may touch views. An exception, or a null returned by getInfo, goes to the
        // error branch.
        Disposable disposable = Observable.<com.yausername.youtubedl_android.mapper.VideoInfo>fromCallable(() -> {
                    // Esperar a que la actualización de yt-dlp termine antes de obtener info
                    YoutubeDLHelper.waitForUpdate(15000);

                    com.yausername.youtubedl_android.YoutubeDLRequest request =
                            new com.yausername.youtubedl_android.YoutubeDLRequest(youtubeLink);
                    // --no-playlist keeps the request to the single linked item even when the URL
                    // also names a playlist.
                    request.addOption("--no-playlist");
                    // En reintentos usa el cliente 'tv'
                    if (infoRetryCount > 0) {
                        request.addOption("--extractor-args", "youtube:player_client=tv");
                    }
                    return YoutubeDL.getInstance().getInfo(request);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // ── Éxito ──────────────────────────────────────────────────────
                    binding.prgrBar.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                    binding.mainView.setVisibility(View.VISIBLE);
                    // Reset so a later fetch in this instance starts again with the default client
                    // and its own retry.
                    infoRetryCount = 0; // resetear contador de reintentos

                    // Guardar en caché para futuras descargas del mismo video
                    putCachedInfo(youtubeLink, info);
                    addDownloadButtons(info);
                }, error -> {
                    Log.e("YTDL", "Error obteniendo formatos (intento " + (infoRetryCount + 1) + ")", error);
                    // Trace: on the first failure the count is 0, becomes 1, and a retry with the
                    // tv client is posted 4000 ms later. A second failure finds the count at 1 and
                    // shows the error toast, leaving the main view hidden.
                    if (infoRetryCount < 1) {
                        // Un reintento automático con delay de 4 s
                        infoRetryCount++;
                        // The delayed post is not tracked by compositeDisposable, so the callback
                        // checks that the activity is still alive before fetching again.
                        binding.getRoot().postDelayed(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                getYoutubeDownloadUrl(youtubeLink);
                            }
                        }, 4000);
                    } else {
                        binding.prgrBar.setVisibility(View.GONE);
                        adContainer.setVisibility(View.GONE);
                        Toast.makeText(this, getString(R.string.error_stream_not_found), Toast.LENGTH_LONG).show();
                    }
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Reuses the audio button from the layout and appends one MP4 button per distinct video
     * resolution to mainView; each call appends further buttons.
     */
    private void addDownloadButtons(com.yausername.youtubedl_android.mapper.VideoInfo info) {
        // En lugar de generarlos, refernciamos los del layout
        android.widget.LinearLayout mainView = findViewById(R.id.mainView);
        Resources resources = getResources();
        // Converts the pixel dimension back to a density-independent number, then applies it as
        // sp: 48 px at density 3.0 gives 16, set as 16 sp.
        float textSize = resources.getDimension(R.dimen.textd) / resources.getDisplayMetrics().density;
        Button btnAudio = findViewById(R.id.btnmp3);
            btnAudio.setText("🎵 Audio MP3");
            btnAudio.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // On click it picks the first format with an audio codec and no video codec, and if
            // none matches the click does nothing. The picked format only names the file in
            // Eventoclick, since the audio helper receives the page link.
            btnAudio.setOnClickListener(v -> {
                for (com.yausername.youtubedl_android.mapper.VideoFormat format : info.getFormats()) {
                    if (format.getAcodec() != null && !format.getAcodec().equals("none") &&
                            (format.getVcodec() == null || format.getVcodec().equals("none"))) {
                        Eventoclick(info.getTitle(), format, "mp3");
                        break;
                    }
                }
            });

        // MP4 video streams
        java.util.List<com.yausername.youtubedl_android.mapper.VideoFormat> mp4Candidates = new java.util.ArrayList<>();
        
        boolean has720pProgressive = false;
        for (com.yausername.youtubedl_android.mapper.VideoFormat f : info.getFormats()) {
            // A format counts as video if it names a real video codec or reports a positive
            // height, so a format with no codec but a height still qualifies.
            boolean isVideo = (f.getVcodec() != null && !f.getVcodec().equals("none")) || f.getHeight() > 0;
            if (isVideo) {
                // IMPORTANTE: Agregamos todos los videos para que la lógica de filtrado funcione abajo
                mp4Candidates.add(f);
                
                boolean isMp4 = f.getExt() != null && f.getExt().equals("mp4");
                // Manejar formatos verticales como las versiones "portrait" de YouTube
                int w = f.getWidth(); 
                int h = f.getHeight();
                // Uses the shorter side so portrait and landscape of the same quality compare
                // equal: 1920×1080 and 1080×1920 both give 1080. With no width the height is used.
                int currentRes = (w > 0 && h > 0) ? Math.min(w, h) : h;
                // Becomes true if any mp4 video reaches 720 on its shorter side; it decides which
                // webm formats survive the filter below.
                if (isMp4 && currentRes >= 720) {
                    has720pProgressive = true;
                }
            }
        }

        // Filtrar candidatos
        java.util.List<com.yausername.youtubedl_android.mapper.VideoFormat> finalMp4List = new java.util.ArrayList<>();

        // Second pass over all video candidates, run only once has720pProgressive is known for the
        // whole list.
        for (com.yausername.youtubedl_android.mapper.VideoFormat format : mp4Candidates) {
            boolean isMp4 = format.getExt() != null && format.getExt().equals("mp4");
            boolean isWebm = format.getExt() != null && format.getExt().equals("webm");
            // A format note that is null, empty or the literal text "null" marks the format as
            // unlabelled, and unlabelled formats are dropped whatever their extension.
            boolean hasLabel = format.getFormatNote() != null && !format.getFormatNote().isEmpty() && !format.getFormatNote().equals("null");
            
            int w = format.getWidth();
            int h = format.getHeight();
            int videoResolution = (w > 0 && h > 0) ? Math.min(w, h) : h;
            
            // webm solo se admite desde 1080p, o siempre si no hay mp4 de 720p o más
            if (hasLabel && (isMp4 || (isWebm && (videoResolution >= 1080 || !has720pProgressive)))) {
                finalMp4List.add(format);
            }
        }

        // Sort: by resolution descending
        java.util.Collections.sort(finalMp4List, (v1, v2) -> {
            // Resolution is the shorter side when a width is known, else the height. Comparing
            // res2 with res1 puts larger resolutions first, and because Collections.sort is
            // stable, equal resolutions keep their order from info.getFormats().
            int res1 = (v1.getWidth() > 0 ? v1.getWidth() : v1.getHeight());
            int res2 = (v2.getWidth() > 0 ? v2.getWidth() : v2.getHeight());
            // Usar el menor de ancho/alto para la comparación para que portrait sea consistente
            if (v1.getWidth() > 0) res1 = Math.min(v1.getWidth(), v1.getHeight());
            if (v2.getWidth() > 0) res2 = Math.min(v2.getWidth(), v2.getHeight());
            return Integer.compare(res2, res1);
        });

        // 3. Crear botones dinámicamente
        // Skip formats whose resolution already has a button
        java.util.Set<Integer> addedResolutions = new java.util.HashSet<>();
        
        for (com.yausername.youtubedl_android.mapper.VideoFormat format : finalMp4List) {
            int width = format.getWidth();
            int height = format.getHeight();
            int res = (width > 0 && height > 0) ? Math.min(width, height) : height;

            // After the sort, the first format seen at each resolution gets the button: of an mp4
            // and a webm at 1080, only the one listed first in the formats list. A resolution of 0
            // gets no button.
            if (res > 0 && !addedResolutions.contains(res)) {
                addedResolutions.add(res);

                Button btnMp4 = new Button(this);
                btnMp4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                btnMp4.setTextColor(getResources().getColor(R.color.colortext));
                
                // Etiqueta extra de calidad
                String qualityTag = "";
                // Thresholds on the shorter side: 2160 or more is 4K, then 1080 FHD, 720 HD, 480
                // SD, and lower values get no tag. A 1080×1920 format reads "🎬 1080p FHD 📱 MP4".
                if (res >= 2160) qualityTag = " 4K";
                else if (res >= 1080) qualityTag = " FHD";
                else if (res >= 720) qualityTag = " HD";
                else if (res >= 480) qualityTag = " SD";

                // Detectar si es vertical (para mostrar icono de móvil o label)
                String orientationTag = "";
                if (width > 0 && height > 0) {
                    if (height > width) orientationTag = " 📱";
                }

                btnMp4.setText("🎬 " + res + "p" + qualityTag + "" + orientationTag + " " + "MP4");
                btnMp4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // Each listener captures its own format, so a click passes on the format shown on
                // that button.
                btnMp4.setOnClickListener(v -> Eventoclick(info.getTitle(), format, "mp4"));
                mainView.addView(btnMp4);
            }
        }
    }

    /**
     * Needs an active, connected network; without one only a toast is shown and the activity stays
     * open. With one, an ad may show, then the download is started and the activity finishes.
     */
    private void Eventoclick(String title, com.yausername.youtubedl_android.mapper.VideoFormat format, String typeFor) {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            // The else binds to the inner null check. When ads are enabled and the "pub"
            // preference (default true) is set, the first interstitial shows if loaded, otherwise
            // the second if loaded, otherwise none.
            if (com.prironia.app.dtfix.ads.NativeAdManager.isAdsEnabled() && getSharedPreferences("PUBLICIDAD", Context.MODE_PRIVATE).getBoolean("pub", true)) if (mInterstitialAd != null) {
                mInterstitialAd.show(DownloadActivity.this);
            } else if (adsNewDownload != null) {
                adsNewDownload.show(DownloadActivity.this);
            }

            // Replaces backslash, |, >, <, ", *, ?, %, : , # and / with underscores and appends
            // the format note: "A/B: live" with note "720p" becomes "A_B_ live-720p".
            String videoName = title.replaceAll("[\\\\|>|<|\"|\\||\\*|\\?|%|:|#|/]", "_") + "-" + format.getFormatNote();
            boolean isVideoOnly = format.getAcodec() != null && format.getAcodec().equals("none");

            if (typeFor.equals("mp3")) {
                Log.d("DOWNLOAD", "Descargando Audio MP3 con Helper");
                YoutubeDLHelper helper = new YoutubeDLHelper(DownloadActivity.this);
                // Its callback is moved onto the UI thread and toasts only on completion: the file
                // name on success, or the message when no file came back.
                helper.downloadAudio(youtubeLink, new YoutubeDLHelper.DownloadStatusCallback() {
                    @Override
                    public void onProgressUpdate(int progress, String message, boolean isComplete, File file) {
                        runOnUiThread(() -> {
                            if (isComplete && file != null) {
                                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_complete) + " " + file.getName(), Toast.LENGTH_LONG).show();
                            } else if (isComplete && file == null) {
                                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_error) + ": " + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_started_background), Toast.LENGTH_SHORT).show();
                // The activity closes right after the hand-off; from then on the outcome is
                // reported only through the callback's toasts.
                finish();

            } else if (typeFor.equals("mp4")) {
                String formatId = format.getFormatId();
                Log.d("DOWNLOAD", "Descargando con formato: " + formatId + " (" + format.getFormatNote() + ")");

                YoutubeDLHelper helper = new YoutubeDLHelper(DownloadActivity.this);
                // Passes the page link and the chosen formatId as the last argument; completion is
                // reported the same way as for audio.
                helper.downloadVideoAudioSeparate(youtubeLink, new YoutubeDLHelper.DownloadStatusCallback() {
                    @Override
                    public void onProgressUpdate(int progress, String message, boolean isComplete, File file) {
                        runOnUiThread(() -> {
                            if (isComplete && file != null) {
                                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_complete) + " " + file.getName(), Toast.LENGTH_LONG).show();
                            } else if (isComplete && file == null) {
                                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_error) + ": " + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }, formatId);
                Toast.makeText(DownloadActivity.this, getResources().getString(R.string.download_started_background), Toast.LENGTH_SHORT).show();
                finish();

            } else {
                // Reached only for a typeFor other than "mp3" or "mp4". It queues the format's
                // direct URL and HTTP headers with DownloadManager, named videoName plus that
                // extension.
                downloadFromUrl(format.getUrl(), title, videoName + "." + typeFor, false, format.getHttpHeaders());
                finish();
            }

        } else {
            Toast.makeText(DownloadActivity.this, getResources().getString(R.string.notcont), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a DownloadManager request from a direct stream URL and copies every supplied header.
     * It adds a fixed desktop browser User-Agent when none was supplied (matched ignoring case)
     * and returns the id from enqueue.
     */
    private long downloadFromUrl(String youtubeDlUrl, String downloadTitle, String fileName, boolean attachToArray, Map<String, String> headers) {
        Uri uri = Uri.parse(youtubeDlUrl);
        Log.e("URL", youtubeDlUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadTitle);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        boolean hasUserAgent = false;
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String headerName = entry.getKey();
                String headerValue = entry.getValue();
                Log.d("DownloadHeaders", "Header: " + headerName);
                request.addRequestHeader(headerName, headerValue);
                if (headerName.equalsIgnoreCase("User-Agent")) hasUserAgent = true;
                if (headerName.equalsIgnoreCase("Referer")) {
                }
            }
        }

        if (!hasUserAgent) {
            Log.d("DownloadHeaders", "Adding default User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.212 Safari/537.36");
            request.addRequestHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/90.0.4430.212 Safari/537.36");
        }

        // attachToArray true hides the notification and the Downloads UI entry. False keeps a
        // notification visible while running and after completion.
        if (attachToArray) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        // Anything but ASCII letters, digits, dot and hyphen becomes an underscore, so "Café_
        // live-720p.mp4" becomes "Caf___live-720p.mp4".
        String sanitizedFileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");

        String type = Environment.DIRECTORY_MOVIES;
        // A name ending in .mp3 or .m4a, in any letter case, goes to Music/DoTube; every other
        // name goes to Movies/DoTube.
        if (sanitizedFileName.toLowerCase().endsWith(".mp3") || sanitizedFileName.toLowerCase().endsWith(".m4a")) {
            type = Environment.DIRECTORY_MUSIC;
        }
        request.setDestinationInExternalPublicDir(type, "DoTube/" + sanitizedFileName);
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    /**
     * From API 33 it asks for video, audio and notification permissions in one dialog. Below that
     * it asks for WRITE_EXTERNAL_STORAGE only if not yet held; both branches use
     * MY_EXTERNAL_STORAGE.
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.POST_NOTIFICATIONS
                    },
                    MY_EXTERNAL_STORAGE); // Usar un request code general
        } else {
            int permissionCheckVideo = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckVideo != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_EXTERNAL_STORAGE) {
            // Only the first result decides; on API 33 that is READ_MEDIA_VIDEO, so the fetch
            // starts even if audio or notifications were refused. An empty results array counts as
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getYoutubeDownloadUrl(youtubeLink);
            } else {
                Toast.makeText(this, getResources().getString(R.string.PermisoRe), Toast.LENGTH_SHORT).show();
                showSnackBar();
            }
        }
    }

    /**
     * Despite the name it shows a toast, opens this app's details screen in system settings and
     * finishes the activity.
     */
    public void showSnackBar() {
        Toast.makeText(this, getResources().getString(R.string.PermisoRe), Toast.LENGTH_SHORT).show();
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));

        startActivity(i);
        finish();

    }

    /**
     * Creates Downloads/DoTube if needed and runs yt-dlp with formatId plus best audio merged to
     * MP4, using the ffmpeg in the app's native library directory. Progress lines are only logged,
     * and the activity finishes after a toast on success or error.
     */
    private void downloadWithYtDlp(String url, String formatId, String title) {
        Disposable disposable = Observable.fromCallable(() -> {
            // Crear directorio de salida
            File downloadsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "DoTube");
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }

            // Verificar interrupción
            if (Thread.currentThread().isInterrupted()) {
                throw new RuntimeException("Descarga cancelada");
            }

            // Configurar yt-dlp
            com.yausername.youtubedl_android.YoutubeDLRequest request = new com.yausername.youtubedl_android.YoutubeDLRequest(url);
            // Siempre añadir +bestaudio y merge a MP4
            request.addOption("-f", formatId + "+bestaudio");
            request.addOption("--merge-output-format", "mp4");

            String cleanTitle = title.replaceAll("[^a-zA-Z0-9.-]", "_");
            File outputFile = new File(downloadsDir, cleanTitle);
            request.addOption("-o", outputFile.getAbsolutePath());
            // Evitar que yt-dlp toque mtime del archivo
            request.addOption("--no-mtime");
            // Silenciar warnings de ffmpeg
            request.addOption("--downloader-args", "ffmpeg:-loglevel error");
            // Ruta de ffmpeg para el merge
            request.addOption("--ffmpeg-location", getApplicationInfo().nativeLibraryDir);

            // Loguear la salida de yt-dlp en tiempo real
            Log.d("YTDL_CMD", "Executing request for: " + url);
            try {
                // The progress lambda returns kotlin.Unit because the library's callback is a
                // Kotlin function type.
                return YoutubeDL.getInstance().execute(request, null, (progress, etaInSeconds, line) -> {
                    Log.d("YTDL_REALTIME", line);
                    return kotlin.Unit.INSTANCE;
                });
            } catch (InterruptedException e) {
                // Restores the interrupt flag before wrapping, so the error branch receives a
                // RuntimeException with the original cause attached.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Descarga interrumpida", e);
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                    // Éxito
                    Toast.makeText(this, getString(R.string.download_completed_toast), Toast.LENGTH_SHORT).show();
                    Log.d("YTDL_SUCCESS", "Output: " + response.getOut());
                    finish();
                },
                error -> {
                    // Error
                    Toast.makeText(this, getString(R.string.download_error_toast, error.getMessage()), Toast.LENGTH_LONG).show();
                    Log.e("YTDL_DOWNLOAD", "Error", error);
                    finish();
                }
            );

        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Disposing before super cancels pending info fetches and yt-dlp runs, so their callbacks
        // never touch the views of a destroyed activity. A disposed CompositeDisposable also
        // disposes anything added to it later.
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
