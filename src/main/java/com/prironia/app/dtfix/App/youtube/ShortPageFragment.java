/*
 * Plays one Short inside a page. newInstance builds the fragment with the id and metadata, then
 * NewPipe resolves playable URLs on a shared background pool, and an ExoPlayer is prepared on the
 * main thread and plays while the fragment is resumed. Resolved URLs are kept in a static cache
 * keyed by videoId, which preloadStream can fill ahead of time so a later loadStream for the same
 * id skips extraction. The player is created in onViewCreated, paused in onPause, played in
 * onResume once a stream is prepared, and released in onDestroyView. Action buttons open download,
 * lyrics and share screens and toggle a favourite stored in SharedPreferences.
 */
package com.prironia.app.dtfix.App.youtube;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * ShortPageFragment: reproduce un Short en una página.
 *
 *   - URL cache en memoria: evita llamadas a NewPipe si ya se precargó.
 *   - Hilos compartidos: 1 pool para todos los fragments (no 1 por fragment).
 *   - El player se prepara solo cuando el stream está resuelto.
 *
 * Se elige el stream de mayor resolución: progresivo (video+audio junto)
 * o solo-video + solo-audio fusionados con MergingMediaSource.
 */
public class ShortPageFragment extends Fragment {

    private static final String TAG = "ShortPage";
    private static final String ARG_VIDEO_ID  = "video_id";
    private static final String ARG_TITLE      = "title";
    private static final String ARG_CHANNEL    = "channel";
    private static final String ARG_THUMBNAIL  = "thumbnail";

    // Pool compartido entre todos los fragments
    static final ExecutorService sharedExecutor = Executors.newFixedThreadPool(4);

    // Cache de URLs resueltas — evita llamadas a NewPipe para videos precargados
    // Estructura: videoId → [streamUrl, audioUrl]
    static final ConcurrentHashMap<String, String[]> urlCache = new ConcurrentHashMap<>();

    /**
     * Background results are posted through this handler so view and player calls run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in onViewCreated and set to null in onDestroyView; callbacks check for null before
     * using it.
     */
    private ExoPlayer player;
    private PlayerView playerView;
    private ProgressBar bufferingIndicator;
    private ImageView btnPlayOverlay;
    private ImageView btnFavorite;
    /**
     * Set only after prepare(), so onResume does not call play() on a player that has no media
     * yet.
     */
    private boolean streamPrepared = false;

    private String videoId, title, channel, thumbnail;

    // ── Precarga ──────────────────────────────────────────────

    /**
     * Precarga la URL del stream para un videoId específico.
     * Si ya está en caché, no hace nada.
     */
    public static void preloadStream(String videoId) {
        // Null or empty ids are ignored. Only a finished, non-null result is cached, so an id
        // whose resolution is still running or has failed is resolved again by the next call.
        if (videoId == null || videoId.isEmpty()) return;
        if (urlCache.containsKey(videoId)) return; // ya cacheado

        sharedExecutor.execute(() -> {
            try {
                String[] urls = resolveStreamUrls(videoId);
                if (urls != null) {
                    urlCache.put(videoId, urls);
                }
            } catch (Exception e) {
                // Failures are only logged and nothing is cached, so loadStream will try this id
                // again.
                Log.w(TAG, "Preload falló para " + videoId + ": " + e.getMessage());
            }
        });
    }

    /**
     * Resuelve el stream para un videoId.
     * Devuelve [videoUrl, audioUrl] — audioUrl es null si el stream es progresivo.
     */
    private static String[] resolveStreamUrls(String videoId) throws Exception {
        // Blocking network extraction; its only callers run it on sharedExecutor, off the main
        // thread.
        StreamInfo streamInfo = StreamInfo.getInfo(NewPipe.getService(0),
                "https://www.youtube.com/watch?v=" + videoId);

        // 1. Stream progresivo (video+audio junto)
        String bestProgressive = null;
        // Starting at 0 means a stream must report a positive height to be picked.
        long bestProgHeight = 0;
        for (org.schabi.newpipe.extractor.stream.VideoStream vs : streamInfo.getVideoStreams()) {
            long h = vs.getHeight();
            // Strictly greater keeps the first of several equal heights; streams taller than 1920
            // are skipped.
            if (h <= 1920 && h > bestProgHeight) {
                bestProgHeight = h;
                bestProgressive = vs.getContent();
            }
        }

        // 2. Stream solo-video + solo-audio (fusión)
        String bestVideoOnly = null;
        long bestVideoHeight = 0;
        for (org.schabi.newpipe.extractor.stream.VideoStream vs : streamInfo.getVideoOnlyStreams()) {
            long h = vs.getHeight();
            if (h <= 1920 && h > bestVideoHeight) {
                bestVideoHeight = h;
                bestVideoOnly = vs.getContent();
            }
        }

        // The highest average bitrate wins; an audio stream reporting 0 or less is never picked.
        String bestAudio = null;
        long bestAudioBitrate = 0;
        for (org.schabi.newpipe.extractor.stream.AudioStream as : streamInfo.getAudioStreams()) {
            long br = as.getAverageBitrate();
            if (br > bestAudioBitrate) {
                bestAudioBitrate = br;
                bestAudio = as.getContent();
            }
        }

        // Elegir el que tenga mayor resolución
        if (bestVideoOnly != null && bestAudio != null && bestVideoHeight > bestProgHeight) {
            // Stream fusionado (mejor calidad)
            Log.i(TAG, "[" + videoId + "] " + bestVideoHeight + "p (merged)");
            // The merged pair wins only if audio exists and the video-only stream is strictly
            // taller: 1080 video-only against 360 progressive gives the pair, while equal heights
            // keep the single progressive URL.
            return new String[]{bestVideoOnly, bestAudio};
        } else if (bestProgressive != null) {
            // Stream progresivo (una sola URL)
            Log.i(TAG, "[" + videoId + "] " + bestProgHeight + "p (progressive)");
            // A null second element marks a progressive result, and applyStreamToPlayer branches
            // on it.
            return new String[]{bestProgressive, null};
        }

        // No usable stream; loadStream then shows the not-found toast and caches nothing.
        return null;
    }

    // ── Factory & Lifecycle ───────────────────────────────────

    public static ShortPageFragment newInstance(String videoId, String title,
                                                String channel, String thumbnail) {
        // Values travel in the arguments Bundle so a recreated fragment gets them back in
        // onCreate.
        ShortPageFragment f = new ShortPageFragment();
        Bundle b = new Bundle();
        b.putString(ARG_VIDEO_ID, videoId);
        b.putString(ARG_TITLE, title);
        b.putString(ARG_CHANNEL, channel);
        b.putString(ARG_THUMBNAIL, thumbnail);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys default to empty strings; with no arguments at all the fields stay
            // null.
            videoId   = getArguments().getString(ARG_VIDEO_ID, "");
            title     = getArguments().getString(ARG_TITLE, "");
            channel   = getArguments().getString(ARG_CHANNEL, "");
            thumbnail = getArguments().getString(ARG_THUMBNAIL, "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_short_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        playerView          = v.findViewById(R.id.shortPlayerView);
        bufferingIndicator  = v.findViewById(R.id.shortBuffering);
        btnPlayOverlay      = v.findViewById(R.id.imgPlayOverlay);

        TextView txtTitle   = v.findViewById(R.id.txtVideoTitle);
        TextView txtChannel = v.findViewById(R.id.txtChannelName);

        if (title != null) txtTitle.setText(title);
        // The channel gets an "@" prefix; an empty channel leaves the layout's own text.
        if (channel != null && !channel.isEmpty()) txtChannel.setText("@" + channel);

        // Ocultar el botón de volver del layout
        View btnBack = v.findViewById(R.id.btnBack);
        if (btnBack != null) btnBack.setVisibility(View.GONE);

        // Crear y configurar player (sin preparar aún)
        player = new ExoPlayer.Builder(requireContext()).build();
        playerView.setPlayer(player);
        // Repeat-one loops the Short until it is paused.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);

        // The buffering spinner follows STATE_BUFFERING, and the play overlay shows whenever
        // playback is not running, including after a manual pause.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (bufferingIndicator != null)
                    bufferingIndicator.setVisibility(state == Player.STATE_BUFFERING
                            ? View.VISIBLE : View.GONE);
            }
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (btnPlayOverlay != null)
                    btnPlayOverlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
            }
        });

        // A tap toggles between play and pause; the null check covers taps after the player was
        // released.
        playerView.setOnClickListener(cv -> {
            if (player == null) return;
            if (player.isPlaying()) player.pause(); else player.play();
        });

        setupActions(v);

        // Cargar el stream
        loadStream();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the stream is ready play() is skipped; applyStreamToPlayer starts playback itself
        // if the fragment is resumed by then.
        if (player != null && streamPrepared) player.play();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops playback whenever the fragment leaves the resumed state.
        if (player != null) player.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting the field to null makes pending posted callbacks, click handlers and
        // applyStreamToPlayer return early instead of using a released player.
        if (player != null) { player.release(); player = null; }
    }

    // ── Carga ─────────────────────────────────────────────────

    private void loadStream() {
        // Si ya está en caché → usar directamente
        String[] cached = urlCache.get(videoId);
        // Cache hit: prepares at once on the main thread without showing the spinner.
        if (cached != null) {
            applyStreamToPlayer(cached[0], cached[1]);
            return;
        }

        // Si no está en caché → cargar ahora
        if (bufferingIndicator != null)
            bufferingIndicator.setVisibility(View.VISIBLE);

        // Cache miss: resolution runs on the shared pool, and each outcome is posted back to the
        // main thread.
        sharedExecutor.execute(() -> {
            try {
                String[] urls = resolveStreamUrls(videoId);
                if (urls != null) {
                    // Cached before posting, so a later loadStream for this id finds it even if
                    // this fragment is gone by then.
                    urlCache.put(videoId, urls);
                    mainHandler.post(() -> {
                        // The fragment may have been detached or its view destroyed while
                        // resolving; these checks avoid touching a released player.
                        if (!isAdded() || player == null) return;
                        applyStreamToPlayer(urls[0], urls[1]);
                    });
                } else {
                    mainHandler.post(() -> {
                        if (!isAdded()) return;
                        if (bufferingIndicator != null)
                            bufferingIndicator.setVisibility(View.GONE);
                        Toast.makeText(getContext(),
                                getString(R.string.error_stream_not_found),
                                Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                // The exception message is also inserted into the error_loading_video string shown
                // to the user.
                Log.e(TAG, "Error stream " + videoId, e);
                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    if (bufferingIndicator != null)
                        bufferingIndicator.setVisibility(View.GONE);
                    Toast.makeText(getContext(),
                            getString(R.string.error_loading_video, e.getMessage()),
                            Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * Reached only on the main thread, from the cache hit in loadStream or from a posted callback.
     */
    private void applyStreamToPlayer(String videoUrl, String audioUrl) {
        if (player == null) return;
        if (bufferingIndicator != null)
            bufferingIndicator.setVisibility(View.GONE);

        // A non-null audio URL means separate video-only and audio-only streams.
        if (audioUrl != null) {
            // Streams separados: usar MergingMediaSource
            DefaultHttpDataSource.Factory dsf = new DefaultHttpDataSource.Factory();
            MediaSource video = new ProgressiveMediaSource.Factory(dsf)
                    .createMediaSource(MediaItem.fromUri(videoUrl));
            MediaSource audio = new ProgressiveMediaSource.Factory(dsf)
                    .createMediaSource(MediaItem.fromUri(audioUrl));
            // Ajusta los offsets de período y recorta las duraciones de ambas fuentes
            player.setMediaSource(new MergingMediaSource(true, true, video, audio));
        } else {
            // Stream progresivo: una sola URL
            player.setMediaItem(MediaItem.fromUri(videoUrl));
        }

        // streamPrepared flips only after prepare(), which lets onResume call play() from then on.
        player.prepare();
        streamPrepared = true;

        // Reproducir si el fragment ya está resumido
        if (isResumed()) player.play();
    }

    // ── Acciones ──────────────────────────────────────────────

    private void setupActions(View fragView) {
        // Kept in a field so updateFavoriteIcon can recolour it after each toggle.
        btnFavorite = fragView.findViewById(R.id.action_favorite);
        updateFavoriteIcon();

        btnFavorite.setOnClickListener(cv -> toggleFavorite());

        fragView.findViewById(R.id.action_download).setOnClickListener(cv -> {
            Intent i = new Intent(getContext(), DownloadActivity.class);
            // Download gets the full watch URL under "link", while lyrics get the bare id under
            // "video_id".
            i.putExtra("link", "https://www.youtube.com/watch?v=" + videoId);
            startActivity(i);
        });

        fragView.findViewById(R.id.action_lyrics).setOnClickListener(cv -> {
            Intent i = new Intent(getContext(), PlayerLyricsActivity.class);
            i.putExtra("video_id", videoId);
            i.putExtra("online_mode", true);
            startActivity(i);
        });

        fragView.findViewById(R.id.action_share).setOnClickListener(cv -> {
            // Sharing goes through a system chooser with a short youtu.be link.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT,
                    "Mira este Short! https://youtu.be/" + videoId);
            startActivity(Intent.createChooser(share, "Compartir Short"));
        });
    }

    /**
     * Favorites span two preference files. "PREFERENCE" holds the count nu, and "ValoresUser"
     * holds slots 1..nu, each stored under keys "<n>url0" to "<n>url4".
     */
    private void toggleFavorite() {
        Context ctx = requireContext();
        SharedPreferences sp    = ctx.getSharedPreferences("ValoresUser", Context.MODE_PRIVATE);
        SharedPreferences prefs = ctx.getSharedPreferences("PREFERENCE",  Context.MODE_PRIVATE);
        // New favourites go into slot nu + 1: with nu = 3 the keys "4url0" to "4url4" are written
        // and nu becomes 4.
        int total = prefs.getInt("nu", 0);

        // A positive slot from findFavoriteSlot is treated as already saved.
        int existingIdx = VideoItem.findFavoriteSlot(ctx, videoId);

        if (existingIdx > 0) {
            // Removal clears the slot's five keys but leaves nu unchanged, so later additions keep
            // going at nu + 1.
            sp.edit()
                    .remove(existingIdx + "url0").remove(existingIdx + "url1")
                    .remove(existingIdx + "url2").remove(existingIdx + "url3")
                    .remove(existingIdx + "url4").apply();
            Toast.makeText(ctx, getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
        } else {
            int n = total + 1;
            // The thumbnail is written to both url1 and url3, and the title goes last in url4.
            sp.edit()
                    .putString(n + "url0", "https://www.youtube.com/watch?v=" + videoId)
                    .putString(n + "url1", thumbnail)
                    .putString(n + "url2", channel)
                    .putString(n + "url3", thumbnail)
                    .putString(n + "url4", title)
                    .apply();
            prefs.edit().putInt("nu", n).apply();
            Toast.makeText(ctx, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();

            // When the favourites list adapter exists, the entry is also added to it in memory
            // with the same five values, and that screen's main view is hidden.
            if (FavoFragment.adapter != null) {
                FavoFragment.adapter.add("https://www.youtube.com/watch?v=" + videoId,
                        thumbnail, channel, thumbnail, title);
                if (FavoFragment.VistaMain != null) FavoFragment.VistaMain.setVisibility(View.GONE);
            }
        }
        // The icon is recomputed from storage rather than flipped, so it matches what
        // findFavoriteSlot now reports.
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        // The isAdded check stops requireContext from throwing when the fragment is detached.
        if (btnFavorite == null || !isAdded()) return;
        // Red tint when a favourite slot exists; otherwise the filter is cleared.
        if (VideoItem.findFavoriteSlot(requireContext(), videoId) > 0) btnFavorite.setColorFilter(requireContext().getColor(android.R.color.holo_red_light));
        else      btnFavorite.clearColorFilter();
    }
}
