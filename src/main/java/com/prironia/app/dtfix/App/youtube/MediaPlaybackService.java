/*
 * Runs background playback as a Media3 MediaSessionService that owns one ExoPlayer and exposes it,
 * wrapped, through a MediaSession whose notification always offers previous and next. Media
 * arrives either as a start Intent built by play() and handled in onStartCommand, or through
 * loadStreamDirect on the instance from getInstance(). Either way one MediaItem is built, with any
 * separate audio URL stored in requestMetadata extras so MergingMediaSourceFactory can merge video
 * and audio. Reaching READY starts a background resolve of the next queue entry through the
 * NewPipe extractor. Reaching ENDED with an item still loaded makes playNextFromQueue load that
 * entry, refill the queue with its related videos and send a local ACTION_AUTOPLAY_CHANGED
 * broadcast. Thumbnails are fetched with Glide off the main thread and written back as artwork
 * bytes.
 */
package com.prironia.app.dtfix.App.youtube;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.App.AppActivity;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;

/**
 * Servicio de reproducción en segundo plano.
 *
 * Mantiene el ExoPlayer y la MediaSession de Media3, que gestiona la
 * notificación de control multimedia. El UI obtiene esta instancia via
 * getInstance(). Al terminar un video, reproduce el siguiente de la cola
 * de relacionados (autoplay), usando pre-carga cuando está disponible.
 */
public class MediaPlaybackService extends MediaSessionService {

    private static final String TAG = "MediaPlaybackService";

    /**
     * The session is built around a ForwardingPlayer over this ExoPlayer, so controllers see the
     * wrapper while the service's own code calls player directly. player is set to null in
     * onDestroy, and every task posted to mainHandler checks it before touching the player.
     */
    private MediaSession mediaSession;
    private ExoPlayer player;

    /**
     * Set in onCreate and again in every onStartCommand, and cleared first in onDestroy. While the
     * service is not running it is null, so getInstance() callers must check it and
     * setRelatedQueue returns without doing anything.
     */
    private static MediaPlaybackService instance = null;

    public static MediaPlaybackService getInstance() { return instance; }

    // Cache del bitmap de thumbnail para el artwork de la notificación
    private Bitmap cachedThumb = null;

    // ── Autoplay Next Video ────────────────────────────────────────────────
    private final List<QueueItem> relatedQueue = new ArrayList<>();
    /**
     * Position in relatedQueue of the entry last started by autoplay. -1 means the next pick is
     * entry 0, and each pick wraps to 0 past the end. Both loaders reset it to -1, so after any
     * new load autoplay starts again from the head of the queue.
     */
    private int queueIndex = -1;
    /**
     * True only while playNextFromQueue waits for an on-demand resolve. A second end-of-video or
     * notification next press is ignored until the result is posted back. loadStreamDirect also
     * clears it.
     */
    private boolean isLoadingNext = false;

    // ── Anti-loop: track current directly-loaded video ─────────────────────
    private volatile String currentDirectVideoId = null;

    // ── Pre-fetch: stream info del siguiente video ya resuelto ──────────────
    private volatile PrefetchedStream prefetchedNext = null;
    /**
     * Set on the calling thread before a prefetch task is submitted and cleared in that task's
     * finally block on the executor thread, so it is volatile. While true, prefetchNextVideo
     * returns at once, which allows one prefetch at a time.
     */
    private volatile boolean isPrefetching = false;
    /**
     * A single worker thread, so prefetches and on-demand resolves run one at a time in submission
     * order, and a prefetch already running delays an on-demand resolve. onDestroy shuts it down,
     * and both submitters check isShutdown/isTerminated first, because execute() on a shut-down
     * executor throws.
     */
    private final ExecutorService streamResolver =
            Executors.newSingleThreadExecutor();
    /** Handler del hilo principal. */
    private final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    /** Item de la cola de autoplay */
    public static class QueueItem {
        /**
         * videoId is what prefetch matching compares. QueueItem does not override equals, so
         * relatedQueue.remove(item) matches by identity, which works because the removed item was
         * taken from that same list.
         */
        public final String videoId;
        public final String title;
        public final String channelName;
        public final String thumbnailUrl;
        public QueueItem(String videoId, String title, String channelName, String thumbnailUrl) {
            this.videoId = videoId;
            this.title = title;
            this.channelName = channelName;
            this.thumbnailUrl = thumbnailUrl;
        }
    }

    /** Stream info pre-resuelto para transición instantánea */
    private static class PrefetchedStream {
        /**
         * As built by resolveStreamInfo, streamUrl is never null (null is returned instead).
         * audioUrl is set only when StreamSelector picked a separate audio track. newRelated holds
         * at most 15 entries and may be empty.
         */
        final String videoId;
        final String streamUrl;
        final String audioUrl;
        final boolean isLive;
        final List<QueueItem> newRelated;
        PrefetchedStream(String videoId, String streamUrl, String audioUrl, boolean isLive,
                         List<QueueItem> newRelated) {
            this.videoId = videoId;
            this.streamUrl = streamUrl;
            this.audioUrl = audioUrl;
            this.isLive = isLive;
            this.newRelated = newRelated;
        }
    }

    // ── Broadcast action para que el UI sepa que cambió el video ────────────
    public static final String ACTION_AUTOPLAY_CHANGED = "com.prironia.app.dtfix.AUTOPLAY_CHANGED";
    /**
     * The same key is used by the autoplay broadcast, by the notification's session-activity
     * Intent and by the start Intent. play() and onStartCommand spell the same "video_id" as a
     * literal.
     */
    public static final String EXTRA_VIDEO_ID   = "video_id";
    public static final String EXTRA_VIDEO_TITLE = "video_title";
    public static final String EXTRA_CHANNEL     = "channel";
    public static final String EXTRA_THUMBNAIL   = "thumbnail";

    // Extras Intent
    public static final String EXTRA_STREAM_URL   = "stream_url";
    /**
     * This key carries the audio URL on the start Intent only. Inside the service the value is
     * moved into the MediaItem's requestMetadata extras under KEY_AUDIO_URL, because that is where
     * MergingMediaSourceFactory reads it.
     */
    public static final String EXTRA_AUDIO_URL    = "audio_url";   // URL de audio separado
    /**
     * Milliseconds. A value of 0 or less means no seek on load, and the session-activity Intent
     * fills it with the player position at the moment the Intent is built.
     */
    public static final String EXTRA_POSITION     = "position_ms";

    // Clave de la URL de audio separado en requestMetadata.extras
    private static final String KEY_AUDIO_URL = "audio_url";

    /**
     * Fuerza play en el ExoPlayer interno del servicio si está listo o cargando.
     */
    public void forcePlay() {
        // The early check saves a post when the service is already destroyed. The real check is
        // repeated inside, because the posted task may run after onDestroy.
        if (player == null) return;
        // The ExoPlayer was built in onCreate on the main thread, so that is its application
        // thread, and all access is posted there.
        mainHandler.post(() -> {
            // The service may have been destroyed before this ran.
            if (player == null) return;
            int state = player.getPlaybackState();
            Log.d(TAG, "forcePlay() state=" + state + " playWhenReady=" + player.getPlayWhenReady());
            // Only a prepared or loading item is resumed. In IDLE (nothing prepared, or after an
            // error) and ENDED the call does nothing, so it never restarts finished media.
            if (state == Player.STATE_READY || state == Player.STATE_BUFFERING) {
                player.setPlayWhenReady(true);
                if (!player.isPlaying()) {
                    player.play();
                }
            }
        });
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Log.i(TAG, "onCreate — creando ExoPlayer y MediaSession");

        // Buffering targets: keep at least 30 s and at most 120 s ahead, start after 1 s, and
        // resume after a stall once 2 s are buffered. Time thresholds win over the byte limit, and
        // 30 s behind the playhead are kept from a keyframe, so short backward seeks avoid a
        // reload.
        DefaultLoadControl lc = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        /* minBufferMs */              30_000,
                        /* maxBufferMs */             120_000,
                        /* bufferForPlaybackMs */       1_000,
                        /* bufferForPlaybackAfterRebufferMs */ 2_000)
                .setPrioritizeTimeOverSizeThresholds(true)
                .setBackBuffer(30_000, true)
                .build();

        // Connect and read each give up after 8 s. Redirects that switch between http and https
        // are followed, which the default factory refuses.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs(8_000)
                .setReadTimeoutMs(8_000)
                .setAllowCrossProtocolRedirects(true);
        // DefaultDataSource also serves file, asset and content URIs and hands http(s) to
        // httpFactory, so every network load gets the timeouts above.
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpFactory);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

        // Every MediaItem the player prepares, including items added by a session controller,
        // passes through MergingMediaSourceFactory, which is the only place a separate audio URL
        // takes effect.
        player = new ExoPlayer.Builder(this)
                .setLoadControl(lc)
                .setMediaSourceFactory(new MergingMediaSourceFactory(mediaSourceFactory))
                // Pausa automática al desconectar auriculares
                .setHandleAudioBecomingNoisy(true)
                .build();
        // With handleAudioFocus true the player requests audio focus itself and pauses or ducks
        // when another app takes it.
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build(),
                /* handleAudioFocus */ true);

        player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int s) {
                Log.i("DTUBE_FLOW", "[7-SERVICE-PLAYER] ExoPlayer state=" + s + " (1=IDLE,2=BUFF,3=READY,4=ENDED)" +
                        " isPlaying=" + player.isPlaying() +
                        " playWhenReady=" + player.getPlayWhenReady() +
                        " error=" + (player.getPlayerError() != null ? player.getPlayerError().getMessage() : "null") +
                        " mediaItems=" + player.getMediaItemCount() +
                        " uri=" + (player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null ? player.getCurrentMediaItem().localConfiguration.uri.toString().substring(0, Math.min(60, player.getCurrentMediaItem().localConfiguration.uri.toString().length())) : "null"));
                // READY is reported again after every rebuffer or seek, so this may run many times
                // per video. prefetchNextVideo returns early while a prefetch runs or when the
                // next entry is already prefetched.
                if (s == Player.STATE_READY) {
                    // Iniciar resolución del siguiente video
                    prefetchNextVideo();
                }
                // An empty-playlist ENDED is what clearMediaItems() in the loaders produces just
                // before setMediaItem, so acting on it would skip the video that is being loaded.
                if (s == Player.STATE_ENDED) {
                    // SOLO si mediaItems > 0, significa que el video terminó naturalmente
                    // Si mediaItems == 0, fue clearMediaItems() para cargar un nuevo video (no auto-avanzamos)
                    int count = player.getMediaItemCount();
                    Log.i("DTUBE_FLOW", "[7-AUTOPLAY] STATE_ENDED detectado! mediaItems=" + count +
                            " prefetched=" + (prefetchedNext != null ? prefetchedNext.videoId : "null") +
                            " queueSize=" + relatedQueue.size());
                    if (count > 0) {
                        Log.i("DTUBE_FLOW", "[7-AUTOPLAY] → Llamando playNextFromQueue()");
                        playNextFromQueue();
                    } else {
                        Log.w("DTUBE_FLOW", "[7-AUTOPLAY] → mediaItems=0, NO auto-avanzamos (fue clearMediaItems)");
                    }
                }
            }
            // This fires when an item is set, and keeps the notification's tap target and artwork
            // in step with whatever is now current.
            @Override public void onMediaItemTransition(MediaItem item, int reason) {
                if (item != null) {
                    updateSessionActivity(item);
                    // Descargamos el thumbnail en background y actualizamos el metadato cuando llega.
                    if (item.mediaMetadata.artworkUri != null) {
                        String uri   = item.mediaMetadata.artworkUri.toString();
                        String title = item.mediaMetadata.title  != null ? item.mediaMetadata.title.toString()  : "";
                        String artist= item.mediaMetadata.artist != null ? item.mediaMetadata.artist.toString() : "";
                        // The download runs on its own thread, and loadThumbnailAsync applies the
                        // result only if the artwork URI still matches the current item.
                        loadThumbnailAsync(uri, title, artist);
                    }
                }
            }
            // Errors are only logged. Nothing is retried or advanced, so playback stays stopped
            // until a new item is loaded or the user acts.
            @Override public void onPlayerError(PlaybackException error) {
                // Loguear el error para diagnóstico de por qué falla el media item
                String uri = player.getCurrentMediaItem() != null ? player.getCurrentMediaItem().mediaId : "null";
                String uriReal = player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null ? player.getCurrentMediaItem().localConfiguration.uri.toString() : "null";
                String mimeType = player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null && player.getCurrentMediaItem().localConfiguration.mimeType != null ? player.getCurrentMediaItem().localConfiguration.mimeType : "null";
                
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR] ========== ERROR DEL PLAYER ==========");
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   mediaId=" + uri);
                // The URI is cut to at most 80 characters: min(80, length) keeps shorter URIs
                // whole and avoids an out-of-range substring.
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   uri=" + uriReal.substring(0, Math.min(80, uriReal.length())) + "...");
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   mimeType=" + mimeType);
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   errorCode=" + error.errorCode);
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   errorCodeName=" + error.getErrorCodeName());
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   message=" + error.getMessage());
                if (error.getCause() != null) {
                    Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   cause=" + error.getCause().getClass().getSimpleName() + ": " + error.getCause().getMessage());
                    if (error.getCause().getCause() != null) {
                        Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR]   rootCause=" + error.getCause().getCause().getClass().getSimpleName() + ": " + error.getCause().getCause().getMessage());
                    }
                }
                Log.e("DTUBE_FLOW", "[7-SERVICE-ERROR] ==========================================");
            }
        });

        // ── Pre-crear sessionActivity para que NUNCA falte en la notificación ──
        // Creamos uno genérico que abre AppActivity sin extras (se actualiza con metadata)
        Intent baseIntent = new Intent(this, AppActivity.class);
        baseIntent.setAction("ACTION_OPEN_PLAYER");
        // SINGLE_TOP with CLEAR_TOP brings an existing AppActivity back to the front and hands it
        // the Intent instead of stacking a new copy.
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT is the same slot buildSessionActivityIntent
        // uses, so later updates replace this Intent's extras instead of creating a second
        // PendingIntent. Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        sessionActivityPendingIntent = PendingIntent.getActivity(
                this, 0, baseIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // ── Wrap del player: anterior/siguiente siempre disponibles en la notificación ──
        //   • seekToPrevious → reinicia el video actual
        //   • seekToNext     → siguiente video de la cola de autoplay
        ForwardingPlayer wrapped = new ForwardingPlayer(player) {
            // These four commands are reported as available even with a single item, so the
            // notification always shows previous and next buttons. getAvailableCommands below is
            // kept consistent, because controllers may read either one.
            @Override public boolean isCommandAvailable(int command) {
                if (command == COMMAND_SEEK_TO_PREVIOUS  || command == COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM
                 || command == COMMAND_SEEK_TO_NEXT      || command == COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                {
                    return true;
                }
                return super.isCommandAvailable(command);
            }

            @Override public Commands getAvailableCommands() {
                return super.getAvailableCommands().buildUpon()
                        .add(COMMAND_SEEK_TO_PREVIOUS)
                        .add(COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                        .add(COMMAND_SEEK_TO_NEXT)
                        .add(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                        .build();
            }

            @Override public void seekToPrevious() {
                // The seek goes to the raw ExoPlayer, so previous always restarts the current
                // video at 0 ms and never leaves it.
                MediaPlaybackService.this.player.seekTo(0L);
            }
            // Uses the same path as a natural end of video, so the isLoadingNext guard, the
            // restart on an empty queue and the prefetched fast path all apply to the button too.
            @Override public void seekToNext() { playNextFromQueue(); }
        };

        // The session is built around the wrapper, not the raw player, so connected controllers
        // and the notification see the overridden commands and seek behaviour.
        mediaSession = new MediaSession.Builder(this, wrapped)
                .setSessionActivity(sessionActivityPendingIntent)
                // Reconstruir la URI de los items que llegan desde un MediaController.
                .setCallback(new MediaSession.Callback() {
                    // Media3 strips localConfiguration from MediaItems sent by a controller, but
                    // requestMetadata survives. Each item is rebuilt with a URI: first
                    // requestMetadata.mediaUri, else an http-prefixed mediaId, else none. Example:
                    // mediaId "abc" with no mediaUri stays without a URI and cannot be prepared.
                    @Override
                    public ListenableFuture<List<MediaItem>> onAddMediaItems(
                            MediaSession session,
                            MediaSession.ControllerInfo controller,
                            List<MediaItem> mediaItems) {
                        List<MediaItem> fixedItems = new ArrayList<>();
                        for (MediaItem item : mediaItems) {
                            // buildUpon keeps requestMetadata, including the extras holding the
                            // separate audio URL, so merging still works for items rebuilt here.
                            MediaItem.Builder builder = item.buildUpon();
                            
                            // LOG: vamos a ver si localConfig.uri llega o ya se perdió por IPC
                            Log.i("DTUBE_FLOW", "[7-SERVICE] onAddMediaItems llamado!");
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   mediaId=" + item.mediaId);
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   requestMetadata.mediaUri=" + item.requestMetadata.mediaUri);
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   localConfig=" + (item.localConfiguration != null ? item.localConfiguration.uri : "NULL-ELIMINADA-POR-IPC"));
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   title=" + (item.mediaMetadata.title != null ? item.mediaMetadata.title : "null"));
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   artist=" + (item.mediaMetadata.artist != null ? item.mediaMetadata.artist : "null"));
                            
                            // Si localConfig.uri es NULL (perdida en IPC), recuperar desde requestMetadata.mediaUri
                            if (item.requestMetadata.mediaUri != null) {
                                builder.setUri(item.requestMetadata.mediaUri);
                                Log.i(TAG, "onAddMediaItems: URI reconstruida desde requestMetadata: " + item.requestMetadata.mediaUri);
                            } else if (item.mediaId != null && !item.mediaId.isEmpty() && item.mediaId.startsWith("http")) {
                                // Fallback: si no hay requestMetadata, usar mediaId si parece una URL
                                builder.setUri(item.mediaId);
                                Log.i(TAG, "onAddMediaItems: URI reconstruida desde mediaId: " + item.mediaId);
                            } else {
                                // Sin URI, el MediaItem será inválido pero intentaremos de todas formas
                                Log.e("DTUBE_FLOW", "[7-SERVICE] ERROR: No se pudo reconstruir URI para mediaId=" + item.mediaId);
                            }
                            
                            MediaItem fixed = builder.build();
                            Log.i("DTUBE_FLOW", "[7-SERVICE]   URI final reconstruida=" + (fixed.localConfiguration != null ? fixed.localConfiguration.uri.toString().substring(0, Math.min(80, fixed.localConfiguration.uri.toString().length())) : "NULL"));
                            fixedItems.add(fixed);
                        }
                        // The result is available at once, so Media3 adds the items in order with
                        // nothing pending. The returned list has the same size and order as the
                        // input.
                        return Futures.immediateFuture(fixedItems);
                    }
                 })
                .build();
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // The same session is returned for every controller, so every controller that asks may
        // connect.
        return mediaSession;
    }

    /**
     * Assigned in onCreate before the session is built, so the session always starts with a tap
     * target. It is replaced on each item change or artwork update.
     */
    private PendingIntent sessionActivityPendingIntent;

    /** Construye el PendingIntent para volver al player desde la notificación. */
    private PendingIntent buildSessionActivityIntent(MediaItem item) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.setAction("ACTION_OPEN_PLAYER");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are added only for a non-empty mediaId. Because the loaders fall back to the
        // stream URL when videoId is null, EXTRA_VIDEO_ID may hold a URL rather than an id.
        if (item != null && item.mediaId != null && !item.mediaId.isEmpty()) {
            intent.putExtra(EXTRA_VIDEO_ID,  item.mediaId);
            intent.putExtra(EXTRA_VIDEO_TITLE,
                    item.mediaMetadata.title   != null ? item.mediaMetadata.title.toString()   : "");
            intent.putExtra(EXTRA_CHANNEL,
                    item.mediaMetadata.artist  != null ? item.mediaMetadata.artist.toString()  : "");
            if (item.mediaMetadata.artworkUri != null) {
                intent.putExtra(EXTRA_THUMBNAIL, item.mediaMetadata.artworkUri.toString());
            }
            // This is the position when the Intent is built. It is not refreshed as playback moves
            // on, only when the Intent is rebuilt.
            intent.putExtra(EXTRA_POSITION, player != null ? player.getCurrentPosition() : 0L);
        }
        return PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Actualiza el sessionActivity de la MediaSession para que al tocar la
     *  notificación se abra directamente el video con su metadata actualizada. */
    private void updateSessionActivity(MediaItem item) {
        // Guards against calls before the session exists or after onDestroy nulled it.
        if (mediaSession == null) return;
        sessionActivityPendingIntent = buildSessionActivityIntent(item);
        mediaSession.setSessionActivity(sessionActivityPendingIntent);
    }

    // Al quitar la tarea, el servicio sigue vivo solo si está reproduciendo
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Si no está reproduciendo → para el servicio
        if (!mediaSession.getPlayer().getPlayWhenReady()
                || mediaSession.getPlayer().getMediaItemCount() == 0
                || mediaSession.getPlayer().getPlaybackState() == Player.STATE_ENDED) {
            // Keeps the service only while it is actually playing: it is stopped if paused, empty
            // or finished, so closing the app from recents then ends background playback.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy — liberando player y sesión");
        // Cleared first so static callers such as setRelatedQueue stop reaching this instance
        // while it shuts down.
        instance = null;
        // shutdownNow interrupts a resolve in progress and drops queued ones. A task that still
        // completes posts to mainHandler, where the null player is caught.
        streamResolver.shutdownNow();
        if (mediaSession != null) {
            // getPlayer() returns the ForwardingPlayer, which forwards release() to the ExoPlayer.
            mediaSession.getPlayer().release();
            mediaSession.release();
            mediaSession = null;
        }
        // Posted tasks from forcePlay, loadStreamDirect and loadThumbnailAsync test this field and
        // bail once it is null.
        player = null;
        super.onDestroy();
    }

    // ── Public API ─────────────────────────────────────────────────────────

    /**
     * Autoplay — Recibe la cola de videos relacionados/sugeridos.
     */
    public static void setRelatedQueue(Context ctx, List<QueueItem> items) {
        // Does nothing while the service is not running: the caller's list is not kept for a later
        // start.
        if (instance == null) return;
        instance.relatedQueue.clear();
        if (items != null) instance.relatedQueue.addAll(items);
        // With queueIndex back at -1, the next autoplay takes entry 0 of the new list.
        instance.queueIndex = -1; // reiniciar posición
        // Dropped so a stream prefetched for the old queue is not used. If a prefetch is still
        // running it returns from the call below. When it finishes it may store a stream for the
        // old next video, which playNextFromQueue ignores because the videoId no longer matches.
        instance.prefetchedNext = null; // limpiar pre-carga anterior
        Log.i(TAG, "Cola de relacionados actualizada: " + instance.relatedQueue.size() + " videos");
        // Arrancar pre-resolución inmediatamente para el primer "siguiente"
        instance.prefetchNextVideo();
    }

    /**
     * Pre-resuelve el stream del siguiente video en background.
     * Así cuando ExoPlayer termina, el cambio es instantáneo sin pausa de carga.
     */
    private void prefetchNextVideo() {
        // An empty queue leaves nothing to fetch, and a running prefetch blocks a second one.
        if (relatedQueue.isEmpty() || isPrefetching) return;
        // Same wrap as playNextFromQueue, so this targets the entry autoplay will pick next: with
        // 5 entries and queueIndex 4 it becomes 5 and wraps to 0, and with -1 it is 0.
        int nextIdx = queueIndex + 1;
        if (nextIdx >= relatedQueue.size()) nextIdx = 0;
        QueueItem next = relatedQueue.get(nextIdx);
        // Ya tenemos pre-carga para este mismo video?
        if (prefetchedNext != null && prefetchedNext.videoId.equals(next.videoId)) {
            Log.i("DTUBE_FLOW", "[7-PREFETCH] Ya pre-cargado: " + next.videoId);
            return;
        }
        // execute() on a shut-down executor would throw, which can happen when a delayed post runs
        // after onDestroy.
        if (streamResolver.isShutdown() || streamResolver.isTerminated()) {
            Log.w(TAG, "prefetchNextVideo: executor cerrado (servicio destruido), cancelando");
            return;
        }
        // Set before submitting, so the READY listener and the delayed posts cannot submit a
        // second task while this one waits in the executor.
        isPrefetching = true;
        final String videoId = next.videoId;
        Log.i("DTUBE_FLOW", "[7-PREFETCH] Iniciando pre-carga: " + next.videoId + " (" + next.title + ")");
        // Runs on the executor thread and publishes through the volatile prefetchedNext. A null
        // result leaves any older prefetch in place, and playNextFromQueue's videoId check keeps
        // that from being used for the wrong entry.
        streamResolver.execute(() -> {
            try {
                PrefetchedStream stream = resolveStreamInfo(videoId);
                if (stream != null) {
                    prefetchedNext = stream;
                    Log.i("DTUBE_FLOW", "[7-PREFETCH] ✓ Pre-carga lista: " + videoId +
                            " url=" + stream.streamUrl.substring(0, Math.min(60, stream.streamUrl.length())));
                } else {
                    Log.w("DTUBE_FLOW", "[7-PREFETCH] ✗ No se pudo resolver stream para: " + videoId);
                }
            } catch (Exception e) {
                Log.w("DTUBE_FLOW", "[7-PREFETCH] ✗ Error pre-cargando " + videoId + ": " + e.getMessage());
            } finally {
                isPrefetching = false;
            }
        });
    }

    /**
     * Resuelve stream info de YouTube directamente y la cola de relacionados del video.
     */
    private PrefetchedStream resolveStreamInfo(String videoId) {
        // Makes blocking network calls through the NewPipe extractor, so it is only called from
        // tasks on streamResolver, never on the main thread. The watch URL is built from the bare
        // videoId.
        try {
            StreamInfo streamInfo =
                StreamInfo.getInfo(
                    NewPipe.getService(0),
                    "https://www.youtube.com/watch?v=" + videoId);

            // Both live video and live audio count as live and try the HLS manifest first.
            boolean isLive = streamInfo.getStreamType()
                    == StreamType.LIVE_STREAM
                || streamInfo.getStreamType()
                    == StreamType.AUDIO_LIVE_STREAM;

            String streamUrl = null;
            String audioUrl  = null;

            // An empty HLS URL is treated like a missing one, so a live stream without a manifest
            // falls through to the selectors below.
            if (isLive) {
                String hlsUrl = streamInfo.getHlsUrl();
                if (hlsUrl != null && !hlsUrl.isEmpty()) streamUrl = hlsUrl;
            }

            if (streamUrl == null) {
                // Selector de calidad: progresivo o video con audio separado
                StreamSelector.Selection sel =
                        StreamSelector.select(getApplicationContext(), streamInfo);
                // A null selection leaves both URLs null and falls through to the first-entry
                // fallbacks. A non-null one may bring a separate audioUrl that the player later
                // merges.
                if (sel != null) {
                    streamUrl = sel.videoUrl;
                    audioUrl  = sel.audioUrl;
                    Log.i(TAG, "resolveStreamInfo: calidad " + sel.height + "p"
                            + (sel.audioUrl != null ? " (video+audio merge)" : " (progresivo)"));
                }
            }

            // Takes the first entry of the extractor's video stream list as given. Its audio, if
            // any, is whatever that stream carries.
            if (streamUrl == null && !streamInfo.getVideoStreams().isEmpty()) {
                streamUrl = streamInfo.getVideoStreams().get(0).getContent();
            }
            // Last resort: the first audio-only stream, played as the item's only source with no
            // picture.
            if (streamUrl == null && !streamInfo.getAudioStreams().isEmpty()) {
                streamUrl = streamInfo.getAudioStreams().get(0).getContent();
            }
            // Null means nothing playable: callers read it as a failed resolve, and no related
            // list is returned with it.
            if (streamUrl == null) return null;

            // También pre-cargar la cola de relacionados del nuevo video
            List<QueueItem> newRelated = new ArrayList<>();
            // Related parsing is wrapped separately, so a failure here yields an empty list but
            // still returns the stream.
            try {
                List<InfoItem> related = streamInfo.getRelatedItems();
                if (related != null) {
                    for (InfoItem item : related) {
                        if (item instanceof StreamInfoItem) {
                            StreamInfoItem si =
                                (StreamInfoItem) item;
                            String vid = VideoItem.extractVideoId(si.getUrl());
                            if (vid != null && !vid.isEmpty()) {
                                String thumb = "";
                                try {
                                    List<Image> thumbs = si.getThumbnails();
                                    if (thumbs != null && !thumbs.isEmpty()) {
                                        // Picks the tallest thumbnail. With heights 90, 360, 180
                                        // the 360 one wins, and on equal heights the earlier entry
                                        // stays.
                                        Image best = thumbs.get(0);
                                        for (Image img : thumbs)
                                            if (img.getHeight() > best.getHeight()) best = img;
                                        thumb = best.getUrl();
                                    }
                                } catch (Exception ignored) {}
                                // Every queued item gets a thumbnail URL: a null or empty result,
                                // or an exception while reading thumbnails, falls back to the URL
                                // built from the video id.
                                if (thumb == null || thumb.isEmpty()) {
                                    thumb = "https://i.ytimg.com/vi/" + vid + "/hqdefault.jpg";
                                }
                                newRelated.add(new QueueItem(vid, si.getName(),
                                    si.getUploaderName() != null ? si.getUploaderName() : "", thumb));
                                // Only accepted stream items count, so the queue holds at most 15
                                // entries, and items without an id do not use up slots.
                                if (newRelated.size() >= 15) break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            return new PrefetchedStream(videoId, streamUrl, audioUrl, isLive, newRelated);

        } catch (Exception e) {
            // Any extraction failure, including network errors and unavailable videos, collapses
            // into the same null result as "nothing playable".
            Log.w(TAG, "Error resolviendo stream: " + e.getMessage());
            return null;
        }
    }

    /** Llamado cuando el video actual termina. Reproduce el siguiente de la cola. */
    private void playNextFromQueue() {
        // A resolve already in flight wins, and repeated end events or next presses are dropped,
        // not queued.
        if (isLoadingNext) return;
        // With no queue, autoplay loops the current video from 0 ms, and so does the
        // notification's next button.
        if (relatedQueue.isEmpty()) {
            Log.w("DTUBE_FLOW", "[7-AUTOPLAY] Cola VACÍA: reiniciando video actual");
            if (player != null) { player.seekTo(0); player.play(); }
            return;
        }
        // Avanzar índice de cola
        queueIndex++;
        // Wraps to the head: a queue of 3 played to index 2 next picks index 0.
        if (queueIndex >= relatedQueue.size()) queueIndex = 0;
        QueueItem next = relatedQueue.get(queueIndex);
        Log.i("DTUBE_FLOW", "[7-AUTOPLAY] Siguiente: [" + queueIndex + "] " + next.videoId + " - " + next.title);

        // Si tenemos pre-carga del siguiente, usarla instantáneamente
        PrefetchedStream pre = prefetchedNext;
        // The prefetch is used only if it was made for exactly this entry. Otherwise it stays in
        // place and the entry is resolved now.
        if (pre != null && pre.videoId.equals(next.videoId)
                && pre.streamUrl != null) {
            Log.i("DTUBE_FLOW", "[7-AUTOPLAY] ⚡ TRANSICIÓN INSTANTÁNEA (pre-cargado)");
            // Consumed so the same stream is not reused, and so the next prefetchNextVideo call
            // does not treat it as already done.
            prefetchedNext = null;
            // loadStreamDirect posts a task that sets currentDirectVideoId to this id. The post
            // below is queued after that task on the same main looper, so it runs second and
            // leaves the field null.
            currentDirectVideoId = null; // permitir recarga
            loadStreamDirect(next.videoId, pre.streamUrl, pre.audioUrl, next.title, next.channelName,
                    next.thumbnailUrl, 0L);
            mainHandler.post(() -> currentDirectVideoId = null);
            // Sent right away, while the load task is still queued on the main thread, so
            // receivers may hear of the change just before the player switches.
            broadcastAutoplayChanged(next.videoId, next.title, next.channelName, next.thumbnailUrl);
            // Actualizar cola con relacionados del nuevo video
            if (pre.newRelated != null && !pre.newRelated.isEmpty()) {
                // The queue is only replaced when the new video has related items; otherwise the
                // old queue stays in use, less the video now playing.
                relatedQueue.clear();
                // The queue is replaced now, while the posted load task still has to run and reset
                // queueIndex, so both branches leave autoplay starting at entry 0 of whatever list
                // remains.
                relatedQueue.addAll(pre.newRelated);
                queueIndex = -1; // se incrementará a 0 en el próximo autoplay
                Log.i("DTUBE_FLOW", "[7-AUTOPLAY] Cola renovada: " + pre.newRelated.size() + " videos");
            } else {
                // The load restarts the old queue at index 0: drop the video now playing from it.
                relatedQueue.remove(next);
            }
            // Arrancar pre-carga del siguiente
            mainHandler.postDelayed(this::prefetchNextVideo, 2000);
            // The fast path ends here and never touches isLoadingNext, so the guard stays as it
            // was.
            return;
        }

        // Fallback: resolver en tiempo real (no hay pre-carga)
        Log.i("DTUBE_FLOW", "[7-AUTOPLAY] ⏳ Sin pre-carga, resolviendo en tiempo real...");
        // Without the executor nothing can be resolved. The index has already advanced, so the
        // next call moves on to the following entry.
        if (streamResolver.isShutdown() || streamResolver.isTerminated()) {
            Log.w(TAG, "playNextFromQueue: executor cerrado, cancelando");
            return;
        }
        // Set before submitting so any end event or next press during the resolve returns at the
        // guard. It is cleared in the posted result whether the resolve worked or not.
        isLoadingNext = true;
        final QueueItem fNext = next;
        streamResolver.execute(() -> {
            // Runs on the worker thread. All queue and player changes happen later, in the task
            // posted to the main thread.
            PrefetchedStream stream = resolveStreamInfo(fNext.videoId);
            mainHandler.post(() -> {
                isLoadingNext = false;
                // The check also covers a service destroyed during the resolve, through the null
                // player.
                if (stream == null || stream.streamUrl == null || player == null) {
                    // With two or more entries a failure retries one second later with the next
                    // entry: in a queue of 3, a failed entry 1 makes the retry try entry 2. With
                    // one or none, the current video restarts instead.
                    if (!relatedQueue.isEmpty() && relatedQueue.size() > 1) {
                        Log.w("DTUBE_FLOW", "[7-AUTOPLAY] Falló, saltando...");
                        mainHandler.postDelayed(this::playNextFromQueue, 1000);
                    } else {
                        if (player != null) { player.seekTo(0); player.play(); }
                    }
                    return;
                }
                // Same ordering as the prefetched path: the load task sets the id and the next
                // post clears it again.
                currentDirectVideoId = null;
                Log.i("DTUBE_FLOW", "[7-AUTOPLAY] Cargando (fallback): " + fNext.videoId);
                loadStreamDirect(fNext.videoId, stream.streamUrl, stream.audioUrl, fNext.title, fNext.channelName,
                        fNext.thumbnailUrl, 0L);
                mainHandler.post(() -> currentDirectVideoId = null);
                broadcastAutoplayChanged(fNext.videoId, fNext.title, fNext.channelName, fNext.thumbnailUrl);
                // Actualizar cola con relacionados
                if (stream.newRelated != null && !stream.newRelated.isEmpty()) {
                    relatedQueue.clear();
                    relatedQueue.addAll(stream.newRelated);
                    queueIndex = -1;
                } else {
                    relatedQueue.remove(fNext);
                }
                // Schedules the prefetch for the new queue's first entry 2000 ms later. If the new
                // video's READY callback got there first, this call finds the prefetch running or
                // stored and returns.
                mainHandler.postDelayed(this::prefetchNextVideo, 2000);
            });
        });
    }

    /** Notifica al UI que el video cambió por autoplay. */
    private void broadcastAutoplayChanged(String videoId, String title, String channel, String thumbUrl) {
        // Delivered only to receivers registered through LocalBroadcastManager in this process.
        Intent intent = new Intent(ACTION_AUTOPLAY_CHANGED);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_VIDEO_TITLE, title);
        intent.putExtra(EXTRA_CHANNEL, channel);
        intent.putExtra(EXTRA_THUMBNAIL, thumbUrl);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Log.i("DTUBE_FLOW", "[7-AUTOPLAY] Broadcast enviado: " + videoId + " - " + title);
    }

    /**
     * Carga directa de URL de stream, accesible desde fuera del Service.
     */
    public void loadStreamDirect(String videoId, String streamUrl, String title,
                                  String channelName, String thumbnailUrl, long positionMs) {
        // Plain form of the 7-argument load, with no separate audio track.
        loadStreamDirect(videoId, streamUrl, null, title, channelName, thumbnailUrl, positionMs);
    }

    public void loadStreamDirect(String videoId, String streamUrl, String audioUrl, String title,
                                  String channelName, String thumbnailUrl, long positionMs) {
        // Checked on the caller's thread: a missing player or URL returns at once and nothing is
        // posted.
        if (player == null || streamUrl == null || streamUrl.isEmpty()) {
            Log.w("DTUBE_FLOW", "[7-SERVICE] loadStreamDirect: player o streamUrl null!");
            return;
        }
        // The work is posted, so this may be called from any thread. Every player and
        // autoplay-state change then happens on the main thread, after tasks already queued there.
        mainHandler.post(() -> {
            // The service may have been destroyed before this ran.
            if (player == null) return;
            Log.i("DTUBE_FLOW", "[7-SERVICE] loadStreamDirect llamado");
            Log.i("DTUBE_FLOW", "[7-SERVICE]   videoId=" + videoId);
            Log.i("DTUBE_FLOW", "[7-SERVICE]   streamUrl=" + streamUrl.substring(0, Math.min(80, streamUrl.length())) + "...");

            // Any new load also cancels a pending autoplay guard and restarts queue picking at
            // entry 0.
            currentDirectVideoId = videoId;
            isLoadingNext = false;
            queueIndex = -1;

            MediaMetadata.Builder mb = new MediaMetadata.Builder()
                    .setTitle(title != null ? title : "")
                    .setArtist(channelName != null ? channelName : "");
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                mb.setArtworkUri(Uri.parse(thumbnailUrl));
            }
            // Detectar MIME y almacenar audioUrl en extras para MergingMediaSourceFactory
            boolean isHls = streamUrl.contains(".m3u8") || streamUrl.contains("/hls");
            // Detection is by substring only, and HLS is checked first. A URL matching both
            // markers gets the HLS type, and one matching neither gets no MIME type, so the player
            // infers the format from the URL.
            boolean isDash = streamUrl.contains(".mpd") || streamUrl.contains("/dash");

            // Extras del Intent NO sobreviven IPC hasta onAddMediaItems.
            // RequestMetadata SÍ sobrevive.
            Bundle extras = new Bundle();
            // Only a non-empty audio URL is stored. Otherwise the bundle stays empty and
            // MergingMediaSourceFactory returns the plain video source.
            if (audioUrl != null && !audioUrl.isEmpty()) {
                extras.putString(KEY_AUDIO_URL, audioUrl);
            }
            // The stream URL is repeated here because requestMetadata survives a controller round
            // trip, where onAddMediaItems rebuilds the item's URI from it.
            MediaItem.RequestMetadata requestMetadata = new MediaItem.RequestMetadata.Builder()
                    .setMediaUri(Uri.parse(streamUrl))
                    .setExtras(extras)
                    .build();

            // mediaId es el videoId (o la URL si no hay videoId)
            MediaItem.Builder itemBuilder = new MediaItem.Builder()
                    .setMediaId(videoId != null ? videoId : streamUrl)
                    .setUri(streamUrl)
                    .setRequestMetadata(requestMetadata)
                    .setMediaMetadata(mb.build());
            
            // Indicar el MIME type para HLS/DASH
            if (isHls) {
                itemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
                Log.i("DTUBE_FLOW", "[7-SERVICE] HLS detectado -> MIME=APPLICATION_M3U8");
            } else if (isDash) {
                itemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
                Log.i("DTUBE_FLOW", "[7-SERVICE] DASH detectado -> MIME=APPLICATION_MPD");
            }
            
            MediaItem mediaItem = itemBuilder.build();

            // Clearing first briefly leaves the player with zero items, which is the
            // empty-playlist ENDED the listener ignores.
            player.clearMediaItems();
            player.setMediaItem(mediaItem);
            // Set before prepare, so playback starts as soon as enough is buffered, with no
            // separate play() call.
            player.setPlayWhenReady(true);

            // A seek before prepare is stored and applied when preparation starts. Zero or
            // negative values start from the beginning.
            if (positionMs > 0) {
                player.seekTo(positionMs);
            }
            player.prepare();
            Log.i("DTUBE_FLOW", "[7-SERVICE] loadStreamDirect prepare() OK. items=" + player.getMediaItemCount());

            // player.getCurrentPosition() now returns the seek target, so the notification's tap
            // Intent carries positionMs for this item.
            updateSessionActivity(mediaItem);

            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                loadThumbnailAsync(thumbnailUrl, title, channelName);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread, so the player is used directly here instead of through
        // mainHandler.
        instance = this;

        Log.i("DTUBE_FLOW", "[7-SERVICE] onStartCommand recibido");

        // A null Intent skips loading and goes straight to the no-media check below.
        if (intent != null) {
            // Uses the literal key that play() writes, which has the same value as EXTRA_VIDEO_ID.
            String videoId     = intent.getStringExtra("video_id");
            String streamUrl   = intent.getStringExtra(EXTRA_STREAM_URL);
            String title       = intent.getStringExtra(EXTRA_VIDEO_TITLE);
            String channelName = intent.getStringExtra(EXTRA_CHANNEL);
            String thumbnail   = intent.getStringExtra(EXTRA_THUMBNAIL);
            long   positionMs  = intent.getLongExtra(EXTRA_POSITION, 0L);
            String audioUrl    = intent.getStringExtra(EXTRA_AUDIO_URL);

            Log.i("DTUBE_FLOW", "[7-SERVICE]   action=" + intent.getAction());
            Log.i("DTUBE_FLOW", "[7-SERVICE]   videoId=" + videoId);
            Log.i("DTUBE_FLOW", "[7-SERVICE]   streamUrl=" + (streamUrl != null ? streamUrl.substring(0, Math.min(80, streamUrl.length())) + "..." : "NULL"));
            Log.i("DTUBE_FLOW", "[7-SERVICE]   title=" + title);
            Log.i("DTUBE_FLOW", "[7-SERVICE]   channel=" + channelName);
            Log.i("DTUBE_FLOW", "[7-SERVICE]   player=" + (player != null ? "OK" : "NULL"));

            // Si viene un stream_url: cargarlo directamente en el player
            if (streamUrl != null && !streamUrl.isEmpty() && player != null) {
                Log.i("DTUBE_FLOW", "[7-SERVICE] -> Cargando stream via onStartCommand (Intent directo)");

                // Reiniciar posición de la cola
                queueIndex = -1;

                MediaMetadata.Builder mb = new MediaMetadata.Builder()
                        .setTitle(title      != null ? title      : "")
                        .setArtist(channelName != null ? channelName : "");
                if (thumbnail != null && !thumbnail.isEmpty()) {
                    mb.setArtworkUri(Uri.parse(thumbnail));
                }

                // MergingMediaSourceFactory lee la URL de audio desde requestMetadata.extras.
                // También detectar MIME para HLS/DASH.
                boolean isHls = streamUrl.contains(".m3u8") || streamUrl.contains("/hls");
                // Same substring detection as loadStreamDirect, with HLS checked first.
                boolean isDash = streamUrl.contains(".mpd") || streamUrl.contains("/dash");

                // Extras del Intent NO sobreviven IPC hasta onAddMediaItems.
                // RequestMetadata SÍ sobrevive.
                Bundle extras = new Bundle();
                if (audioUrl != null && !audioUrl.isEmpty()) {
                    extras.putString(KEY_AUDIO_URL, audioUrl);
                }
                MediaItem.RequestMetadata requestMetadata = new MediaItem.RequestMetadata.Builder()
                        .setMediaUri(Uri.parse(streamUrl))
                        .setExtras(extras)
                        .build();

                // mediaId es el videoId (o la URL si no hay videoId)
                MediaItem.Builder itemBuilder = new MediaItem.Builder()
                        .setMediaId(videoId != null ? videoId : streamUrl)
                        .setUri(streamUrl)
                        .setRequestMetadata(requestMetadata)
                        .setMediaMetadata(mb.build());
                
                // Indicar el MIME type para HLS/DASH
                if (isHls) {
                    itemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
                    Log.i("DTUBE_FLOW", "[7-SERVICE] HLS detectado (Intent) -> MIME=APPLICATION_M3U8");
                } else if (isDash) {
                    itemBuilder.setMimeType(MimeTypes.APPLICATION_MPD);
                    Log.i("DTUBE_FLOW", "[7-SERVICE] DASH detectado (Intent) -> MIME=APPLICATION_MPD");
                }
                MediaItem mediaItem = itemBuilder.build();

                // Unlike loadStreamDirect, this path resets only queueIndex and leaves
                // isLoadingNext and currentDirectVideoId as they were.
                player.clearMediaItems();
                player.setMediaItem(mediaItem);
                player.setPlayWhenReady(true);

                // As in loadStreamDirect, only a positive position causes a seek before prepare.
                if (positionMs > 0) {
                    player.seekTo(positionMs);
                }
                player.prepare();
                Log.i("DTUBE_FLOW", "[7-SERVICE] prepare() OK. PlayWhenReady=true, items=" + player.getMediaItemCount() + " uri=" + (player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null ? "OK" : "NULL"));

                // Actualizar sesión y cargar thumbnail
                updateSessionActivity(mediaItem);
                if (thumbnail != null && !thumbnail.isEmpty()) {
                    loadThumbnailAsync(thumbnail, title, channelName);
                }

                Log.i(TAG, "onStartCommand: prepare() lanzado con playWhenReady=true");
            }
        }

        // Si arranca SIN media (no URL ni items) -> stopSelf antes de super.onStartCommand().
        Log.i("DTUBE_FLOW", "[7-SERVICE] Antes de super.onStartCommand. Player state=" + (player != null ? player.getPlaybackState() : "null") + " items=" + (player != null ? player.getMediaItemCount() : 0));
        // A start with no stream URL while the player holds no item gives up this start request.
        // stopSelf(startId) stops only if no newer start request has arrived since.
        if ((intent == null || intent.getStringExtra(EXTRA_STREAM_URL) == null || intent.getStringExtra(EXTRA_STREAM_URL).isEmpty())
                && (player == null || player.getMediaItemCount() == 0)) {
            Log.w("DTUBE_FLOW", "[7-SERVICE] Arranque sin media: liberando estado iniciado (stopSelf)");
            // A failing stopSelf is only logged, and the call to super below still runs.
            try { stopSelf(startId); }
            catch (Exception e) { Log.w(TAG, "stopSelf falló: " + e.getMessage()); }
        }

        // Media3 gestiona el resto
        int result = super.onStartCommand(intent, flags, startId);
        Log.i("DTUBE_FLOW", "[7-SERVICE] Después de super.onStartCommand. Player state=" + (player != null ? player.getPlaybackState() : "null") + " items=" + (player != null ? player.getMediaItemCount() : 0) + " result=" + result);
        // Media3's result is returned unchanged, so its restart policy applies.
        return result;
    }

    // ── Helpers de thumbnail ───────────────────────────────────────────────

    /**
     * Descarga el thumbnail en background y actualiza el MediaMetadata del item actual
     * con el bitmap como artworkData.
     */
    private void loadThumbnailAsync(String url, String title, String channel) {
        // Each call starts a new thread, and Glide's get() blocks it until the bitmap is decoded
        // at up to 256 by 256 pixels, or an error or interruption occurs.
        new Thread(() -> {
            try {
                Bitmap bmp = Glide.with(this)
                        .asBitmap().load(url).submit(256, 256).get();
                cachedThumb = bmp;
                // Actualizar el metadata en el hilo principal
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Drops the result if the service was destroyed or the playlist was cleared
                    // while downloading.
                    if (player == null || player.getMediaItemCount() == 0) return;
                    // The new metadata holds only title, artist and artwork bytes, with no
                    // artworkUri. Once applied, a later download of the same URL for this item
                    // fails the match below and is dropped.
                    MediaMetadata.Builder mb = new MediaMetadata.Builder()
                            .setTitle(title != null ? title : "")
                            .setArtist(channel != null ? channel : "")
                            .setArtworkData(bitmapToBytes(bmp), MediaMetadata.PICTURE_TYPE_FRONT_COVER);
                    // Re-emite el MediaItem con el metadata actualizado
                    MediaItem current = player.getCurrentMediaItem();
                    // A thumbnail that arrives after another video was loaded is not applied to it.
                    if (current != null && Uri.parse(url).equals(current.mediaMetadata.artworkUri)) {
                        // buildUpon keeps the URI, mediaId and requestMetadata, including the
                        // audio extras, so only the displayed metadata changes.
                        MediaItem updated = current.buildUpon()
                                .setMediaMetadata(mb.build())
                                .build();
                        // Index 0 is the current item here, since loadStreamDirect and
                        // onStartCommand each leave exactly one item in the playlist.
                        player.replaceMediaItem(0, updated);
                        // Actualizar sessionActivity también con el item actualizado
                        updateSessionActivity(updated);
                    }
                });
            } catch (Exception e) {
                // Download, decode and interruption failures are only logged. The item keeps its
                // artworkUri metadata without bytes.
                Log.w(TAG, "Error cargando thumbnail: " + e.getMessage());
            }
        }).start();
    }

    private static byte[] bitmapToBytes(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90: any alpha channel is dropped, which is fine for video thumbnails.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ── Factory ────────────────────────────────────────────────────────────

    public static void play(Context ctx,
                            String videoId,
                            String streamUrl,
                            String videoTitle,
                            String channel,
                            String thumbnail) {
        // Starts at 0 ms, so onStartCommand performs no seek.
        play(ctx, videoId, streamUrl, videoTitle, channel, thumbnail, 0L);
    }

    public static void play(Context ctx,
                            String videoId,
                            String streamUrl,
                            String videoTitle,
                            String channel,
                            String thumbnail,
                            long positionMs) {
        // No separate audio URL: the Intent carries a null extra, so onStartCommand stores no
        // audio key.
        play(ctx, videoId, streamUrl, null, videoTitle, channel, thumbnail, positionMs);
    }

    public static void play(Context ctx,
                            String videoId,
                            String streamUrl,
                            String audioUrl,
                            String videoTitle,
                            String channel,
                            String thumbnail,
                            long positionMs) {
        Intent intent = new Intent(ctx, MediaPlaybackService.class);
        // Written under the literal that onStartCommand reads back, which has the same value as
        // EXTRA_VIDEO_ID.
        intent.putExtra("video_id", videoId);
        intent.putExtra(EXTRA_AUDIO_URL, audioUrl);
        intent.putExtra(EXTRA_STREAM_URL,   streamUrl);
        intent.putExtra(EXTRA_VIDEO_TITLE,  videoTitle);
        intent.putExtra(EXTRA_CHANNEL,      channel);
        intent.putExtra(EXTRA_THUMBNAIL,    thumbnail);
        intent.putExtra(EXTRA_POSITION,     positionMs);
        try {
            // On Android 8 and later this starts a foreground service; on older versions it is a
            // plain startService.
            ContextCompat.startForegroundService(ctx, intent);
        } catch (Exception e) {
            // Si no se permite iniciar en primer plano, intentar como servicio normal
            Log.w(TAG, "startForegroundService bloqueado (app en background): " + e.getMessage());
            try {
                // Fallback for when a foreground start is refused, such as from the background on
                // newer Android versions.
                ctx.startService(intent);
            } catch (Exception e2) {
                // When both starts fail, the error is only logged and nothing plays, and the
                // caller is not told.
                Log.e(TAG, "startService también falló: " + e2.getMessage());
            }
        }
    }

    /* ── MergingMediaSourceFactory ── Detecta audio_url en el MediaItem y fusiona video+audio ── */
    private static class MergingMediaSourceFactory implements MediaSource.Factory {
        /**
         * Wraps the default factory. Everything except createMediaSource is passed straight
         * through to it.
         */
        private final DefaultMediaSourceFactory delegate;

        MergingMediaSourceFactory(DefaultMediaSourceFactory delegate) {
            this.delegate = delegate;
        }

        @Override
        public MediaSource.Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
            // Returns the wrapper rather than the delegate, so chained configuration calls keep
            // going through the merge logic.
            delegate.setDrmSessionManagerProvider(provider);
            return this;
        }

        @Override
        public MediaSource.Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            delegate.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        @Override
        public int[] getSupportedTypes() {
            // Reports the delegate's types, since every source, the audio one included, is created
            // by the delegate.
            return delegate.getSupportedTypes();
        }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            // Leer la URL de audio separado desde requestMetadata.extras
            String audioUrl = null;
            // Items built elsewhere may have no extras, and that case is treated as no separate
            // audio.
            if (mediaItem.requestMetadata.extras != null) {
                audioUrl = mediaItem.requestMetadata.extras.getString(KEY_AUDIO_URL);
            }
            
            // Crear MediaSource para VIDEO
            MediaSource videoSource = delegate.createMediaSource(mediaItem);

            // Si hay URL de audio separado, fusionar video + audio
            if (audioUrl != null && !audioUrl.isEmpty()) {
                // The audio item has only a URI and no MIME type, so the delegate infers the
                // format from the URL.
                MediaItem audioItem = MediaItem.fromUri(audioUrl);
                MediaSource audioSource = delegate.createMediaSource(audioItem);
                Log.i(TAG, "MergingMediaSourceFactory: fusionando video + audio separado (HD)");
                // The video source is listed first, so its timeline is the one reported.
                // adjustPeriodTimeOffsets aligns the two sources' start offsets, and clipDurations
                // trims the result to the shorter of the two.
                return new MergingMediaSource(true, true, videoSource, audioSource);
            }

            // Without a separate audio URL the item plays from the delegate's source alone.
            return videoSource;
        }
    }
}
