/*
 * Plays a video through a Media3 MediaController connected to MediaPlaybackService, and shows the
 * video's details, comments and related videos around the player. onViewCreated reads the
 * arguments and binds the views, then connectToService builds the controller asynchronously. Once
 * it connects, the fragment either resumes the item already in the service or calls
 * fetchStreamUrl, which resolves a URL on streamExecutor with NewPipe (falling back to yt-dlp) and
 * hands it to the service. loadVideoDetails runs separately on executor and fills the description,
 * comments and related list. Every background result reaches the views through main-looper
 * Handlers. Shared state such as videoId, playerReady, positionToRestore, lastStreamInfo and
 * fullscreenRelatedList ties the fullscreen, quality, favorites and autoplay paths together.
 */
package com.prironia.app.dtfix.App.youtube;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.PlayerService;
import com.prironia.app.dtfix.ads.NativeAdManager;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.download.OpcionesD;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.yausername.youtubedl_android.YoutubeDL;
import com.yausername.youtubedl_android.YoutubeDLRequest;
import com.yausername.youtubedl_android.mapper.VideoFormat;
import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.comments.CommentsInfo;
import org.schabi.newpipe.extractor.comments.CommentsInfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Fragmento reproductor completo que controla la reproducción a través de MediaPlaybackService.
 */
public class VideoPlayerFragment extends Fragment {

    /**
     * Tag for general log messages; the connection and stream-resolution trace logs under the
     * separate "DTUBE_FLOW" tag instead.
     */
    private static final String TAG = "VideoPlayerFragment";

    /**
     * Request code passed to startActivityForResult for the overlay-permission screen;
     * onActivityResult matches it to start the floating player once permission is granted.
     */
    private static final int OVERLAY_PERMISSION_REQ = 9001;

    /**
     * With a value of 1, NewPipe gets two attempts per failure chain. The first exception raises
     * fetchRetryCount to 1 and retries after 2 s. The second finds 1 < 1 false and switches to
     * yt-dlp.
     */
    private static final int MAX_FETCH_RETRIES = 1;

    // ── MediaPlaybackService Controller ───────────────────────────────────────
    private ListenableFuture<MediaController> controllerFuture;
    /**
     * Set on the main thread to the connected MediaController, and null before connection and
     * after stopAndRelease or onDestroy, so each use checks it for null first.
     */
    private Player player;

    // ── Vistas: Player ────────────────────────────────────────────────────────
    private PlayerView playerView;
    /**
     * Parent of playerView and controlsOverlay; its width is the base for shrinking the player
     * next to the side panel, and its height switches between WRAP_CONTENT and MATCH_PARENT with
     * fullscreen.
     */
    private View playerContainer;
    /**
     * Shown and hidden by animating alpha rather than visibility; only onBottomSheetSlide changes
     * its visibility, when the sheet collapses or expands.
     */
    private View controlsOverlay;
    private ImageView btnPlayPause;
    /**
     * Its max and progress are in milliseconds: onPlayerReady sets the max to the duration and
     * updateSeekBar sets the position.
     */
    private SeekBar seekBar;
    private TextView txtCurrentTime, txtTotalTime;
    /**
     * Spinner shown while a stream is being resolved or the player reports STATE_BUFFERING; every
     * failure path in fetchStreamUrl hides it again.
     */
    private ProgressBar playerBuffering;

    // ── Vistas: Fullscreen ────────────────────────────────────────────────────
    private View mainScrollView;
    /**
     * Root view whose background turns black in fullscreen and goes back to the theme's
     * colorBackground on exit.
     */
    private View fragmentRoot;
    private View miniPlayerOverlay;
    /**
     * Card offering "more videos" in fullscreen; updateFullscreenMoreCard decides its visibility
     * from isFullscreen, controlsVisible, fsPanelOpen and the related list.
     */
    private View fullscreenMoreCard;
    /**
     * Side panel that slides in from the right over the shrunken player; fsPanelOpen tracks
     * whether it is logically open.
     */
    private View fullscreenRelatedPanel;

    // Calidad
    private TextView btnQuality;
    /**
     * Written on the stream thread after the live-stream checks leave no URL, and cleared on an
     * autoplay change; showQualityMenu and reloadStreamWithQuality read it on the main thread.
     */
    private StreamInfo lastStreamInfo;        // último stream cargado, para cambiar calidad sin reextraer
    private int currentQualityHeight = 0;     // altura actual, para mostrar el label

    // Fullscreen: card "más videos" y panel lateral desplegable de relacionados
    private ImageView imgMoreVideosThumb;
    /**
     * Lists the same related videos as rvRelated, but inside the fullscreen side panel.
     */
    private RecyclerView rvFullscreenRelated;
    private FullscreenRelatedAdapter fullscreenRelatedAdapter;
    /**
     * Kept separate from the adapters: it is emptied and refilled in place, its emptiness decides
     * whether the card may show, and its first item supplies the card thumbnail.
     */
    private final List<VideoItem> fullscreenRelatedList = new ArrayList<>();

    // ── Vistas: Info ──────────────────────────────────────────────────────────
    private TextView txtVideoTitle, txtVideoMeta, txtChannelName;
    private TextView txtDescription, btnExpandDescription;
    private ImageView imgChannelAvatar, imgFavorite;
    private ProgressBar detailLoadingBar;
    private RecyclerView rvComments, rvRelated;
    private CommentAdapter commentAdapter;
    private VideoAdapter relatedAdapter;

    // ── Estado ────────────────────────────────────────────────────────────────
    private boolean isPlaying = false;
    /**
     * Flipped only by toggleFullscreen; exitFullscreen and isInFullscreen expose it to the host
     * activity.
     */
    private boolean isFullscreen = false;
    // Panel lateral de relacionados abierto en fullscreen
    private boolean fsPanelOpen = false;
    /**
     * Comes from the "start_fullscreen" argument and is cleared on leaving fullscreen; while it is
     * true, onBottomSheetSlide keeps the details scroll view hidden.
     */
    private boolean startInFullscreen = false;

    // Auto-hide de controles
    private boolean controlsVisible = true;
    /**
     * Holds the delayed auto-hide; scheduleHideControls posts controlsHideRunnable here after 3000
     * ms, and hide and onDestroy remove it.
     */
    private final Handler controlsHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable controlsHideRunnable = this::hideControlsAnimated;

    // Descripción colapsada/expandida
    private boolean descriptionExpanded = false;

    // Favorito
    private boolean isFavorite = false;

    // ── Estado interno ────────────────────────────────────────────────────────
    private boolean playerReady = false;
    /**
     * Set to true in onDestroy.
     */
    private boolean fragmentDestroyed = false;

    // ── Datos del intent ──────────────────────────────────────────────────────
    private String videoId, videoUrl, videoTitle, channelName, thumbnailUrl, streamUrl;

    // ── Lyrics ────────────────────────────────────────────────────────────────
    private boolean pausedForLyrics = false;

    // Posición a restaurar tras recargar un stream
    private long positionToRestore = 0L;

    // ── Threads ───────────────────────────────────────────────────────────────
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    // Executor dedicado para la resolución del stream, separado del executor general
    // para que loadVideoDetails() con comentarios no bloquee la resolución del stream.
    private final ExecutorService streamExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries every background result onto the main thread and runs the delayed retries (the 3 s
     * autoplay check and the 500 ms reconnect).
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ── SeekBar update (cada 500ms) ───────────────────────────────────────────
    private final Handler seekHandler = new Handler(Looper.getMainLooper());
    /**
     * Repeats every 500 ms by reposting itself; onPlayerReady and onStopTrackingTouch start it,
     * and a drag, stopAndRelease or onDestroy removes it.
     */
    private final Runnable seekUpdater = new Runnable() {
        @Override public void run() {
            updateSeekBar();
            // Rescheduling from inside run keeps the loop going until removeCallbacks cancels the
            // pending post.
            seekHandler.postDelayed(this, 500);
        }
    };

    // ── Autoplay receiver ─────────────────────────────────────────────────────
    private final BroadcastReceiver autoplayReceiver = new BroadcastReceiver() {
        // Registered through LocalBroadcastManager in onViewCreated and unregistered in onDestroy,
        // so it only hears in-process broadcasts of the autoplay action.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras may be null; handleAutoplayChanged ignores a missing or empty id.
            if ("com.prironia.app.dtfix.AUTOPLAY_CHANGED".equals(intent.getAction())) {
                String newId     = intent.getStringExtra("video_id");
                String newTitle  = intent.getStringExtra("video_title");
                String newArtist = intent.getStringExtra("channel");
                String newThumb  = intent.getStringExtra("thumbnail");
                Log.i(TAG, "[AUTOPLAY-UI] Recibido cambio: " + newId + " - " + newTitle);
                handleAutoplayChanged(newId, newTitle, newArtist, newThumb);
            }
        }
    };

    // ── Contador de reintentos de fetchStreamUrl ──────────────────────────────
    private int fetchRetryCount = 0;

    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_video_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // videoId is logged before the arguments below are read, so on a new fragment it shows the
        // field's initial null.
        Log.d(TAG, "onViewCreated: Fragment creado, videoId=" + videoId);

        // Procesar los argumentos
        Bundle args = getArguments();
        // Without arguments every field stays null; connectToService then adopts the service's
        // current item or leaves with onBackPressed.
        if (args != null) {
            videoId      = args.getString("video_id");
            videoUrl     = args.getString("video_url");
            videoTitle   = args.getString("video_title");
            channelName  = args.getString("channel");
            thumbnailUrl = args.getString("thumbnail");
            // Defaults to false when the key is missing, so the normal portrait layout is used.
            startInFullscreen = args.getBoolean("start_fullscreen", false);
            Log.d(TAG, "onViewCreated: Argumentos cargados - ID: " + videoId + ", Title: " + videoTitle);
        }

        // Guardar referencia a la vista raíz
        fragmentRoot = view;

        // Inicializar vistas
        initViews(view);

        // Si se pide iniciar en fullscreen, entrar directo al layout horizontal
        // sin mostrar el vertical.
        if (startInFullscreen) {
            // The scroll view is hidden at once so the portrait layout never flashes;
            // toggleFullscreen is posted to run after onViewCreated returns, and the isFullscreen
            // check keeps it from toggling back out.
            if (mainScrollView != null) mainScrollView.setVisibility(View.GONE);
            view.post(() -> {
                if (isAdded() && !isFullscreen) toggleFullscreen();
            });
        }

        // Registrar receiver autoplay
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(autoplayReceiver,
                new IntentFilter("com.prironia.app.dtfix.AUTOPLAY_CHANGED"));

        // Conectar al MediaSessionService
        connectToService();
        // Runs after connectToService has only started the connection: its callback is posted to
        // the main thread later, so setupActions still sees the videoId from the arguments.
        setupActions(view);
        // The ad view is added only when ads are enabled and the container exists; a failure is
        // logged and the container keeps its layout visibility.
        if (NativeAdManager.isAdsEnabled()) {
            FrameLayout videoAdContainer = view.findViewById(R.id.adContainerVideo);
            if (videoAdContainer != null) {
                try {
                    videoAdContainer.addView(NativeAdManager.getSquareAd(requireContext()));
                    videoAdContainer.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Log.w(TAG, "Error cargando anuncio nativo en video: " + e.getMessage());
                }
            }
        }
    }

    // ── Inicialización de vistas ───────────────────────────────────────────────

    private void initViews(View v) {
        // The lookups return null for ids missing from the layout. Some views are null-checked
        // below, but btnExpandDescription, rvComments, rvRelated and controlsOverlay are used
        // directly, so the layout must provide them.
        playerView        = v.findViewById(R.id.playerView);
        playerContainer   = v.findViewById(R.id.playerContainer);
        controlsOverlay   = v.findViewById(R.id.playerControlsOverlay);
        btnPlayPause      = v.findViewById(R.id.btnPlayPause);
        seekBar           = v.findViewById(R.id.playerSeekBar);
        txtCurrentTime    = v.findViewById(R.id.txtCurrentTime);
        txtTotalTime      = v.findViewById(R.id.txtTotalTime);
        playerBuffering   = v.findViewById(R.id.playerBuffering);
        btnQuality        = v.findViewById(R.id.btnQuality);   // label de calidad
        if (btnQuality != null) {
            // Tapping the quality label opens the menu, which shows a toast until a stream has
            // filled lastStreamInfo.
            btnQuality.setOnClickListener(x -> showQualityMenu());
        }

        // Card "más videos" y panel lateral
        fullscreenMoreCard      = v.findViewById(R.id.fullscreenMoreCard);
        imgMoreVideosThumb      = v.findViewById(R.id.imgMoreVideosThumb);
        fullscreenRelatedPanel  = v.findViewById(R.id.fullscreenRelatedPanel);
        rvFullscreenRelated     = v.findViewById(R.id.rvFullscreenRelated);
        View btnCloseFsPanel    = v.findViewById(R.id.btnCloseFsPanel);

        if (rvFullscreenRelated != null) {
            // The panel closes without animation first, and openVideo passes the current
            // isFullscreen to AppActivity so the next video can open in fullscreen too.
            fullscreenRelatedAdapter = new FullscreenRelatedAdapter(video -> {
                closeFullscreenPanel(false);   // 1) cerrar panel
                openVideo(video);              // 2) abrir el video manteniendo el modo fullscreen
            });
            rvFullscreenRelated.setLayoutManager(new LinearLayoutManager(requireContext()));
            rvFullscreenRelated.setAdapter(fullscreenRelatedAdapter);
        }
        if (fullscreenMoreCard != null) {
            // openFullscreenPanel ignores the tap unless the fragment is in fullscreen and the
            // panel is closed.
            fullscreenMoreCard.setOnClickListener(x -> openFullscreenPanel());
        }
        if (btnCloseFsPanel != null) {
            // Closing from the button animates the slide-out; the other close paths pass false and
            // hide the panel at once.
            btnCloseFsPanel.setOnClickListener(x -> closeFullscreenPanel(true));
        }

        // Tocar en cualquier parte del ScrollView oculta los controles
        mainScrollView = v.findViewById(R.id.mainScrollView);
        if (mainScrollView != null) {
            // Returning false leaves the touch to the scroll view so scrolling still works; only
            // ACTION_DOWN while the controls are visible hides them.
            mainScrollView.setOnTouchListener((scrollV, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && controlsVisible) {
                    hideControlsAnimated();
                }
                return false;
            });
        }
        // Tapping the mini-player overlay asks AppActivity to expand the bottom sheet.
        miniPlayerOverlay = v.findViewById(R.id.miniPlayerOverlay);

        txtVideoTitle       = v.findViewById(R.id.txtVideoTitle);
        txtVideoMeta        = v.findViewById(R.id.txtVideoMeta);
        txtChannelName      = v.findViewById(R.id.txtChannelName);
        txtDescription      = v.findViewById(R.id.txtDescription);
        btnExpandDescription = v.findViewById(R.id.btnExpandDescription);
        imgChannelAvatar    = v.findViewById(R.id.imgChannelAvatar);
        imgFavorite         = v.findViewById(R.id.imgFavorite);
        detailLoadingBar    = v.findViewById(R.id.detailLoadingBar);
        rvComments          = v.findViewById(R.id.rvComments);
        rvRelated           = v.findViewById(R.id.rvRelated);

        // Mostrar datos ya disponibles del intent
        if (videoTitle != null) txtVideoTitle.setText(videoTitle);
        // The argument values show immediately; loadVideoDetails may later replace the channel
        // text with the uploader name plus a subscriber count.
        if (channelName != null) txtChannelName.setText(channelName);

        // Botón fullscreen
        View btnFs = v.findViewById(R.id.btnFullscreen);
        // The same button enters and leaves fullscreen through toggleFullscreen.
        if (btnFs != null) btnFs.setOnClickListener(x -> toggleFullscreen());

        // Mini player overlay
        if (miniPlayerOverlay != null) {
            miniPlayerOverlay.setOnClickListener(x -> expandBottomSheet());
        }

        // Descripción expandible
        btnExpandDescription.setOnClickListener(x -> toggleDescription());

        // RecyclerView comentarios
        commentAdapter = new CommentAdapter();
        rvComments.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvComments.setAdapter(commentAdapter);
        // With nested scrolling off, the comment list scrolls together with the outer scroll view
        // instead of on its own.
        rvComments.setNestedScrollingEnabled(false);

        // RecyclerView relacionados: click = abrir video, menú = menú contextual
        relatedAdapter = new VideoAdapter(new VideoAdapter.OnVideoClickListener() {
            // A related video opens through AppActivity.playVideo, carrying the current fullscreen
            // state.
            @Override public void onVideoClick(VideoItem video) {
                openVideo(video);
            }
            @Override public void onMenuClick(VideoItem video, View anchor) {
                // The three-dot menu offers actions on the related video without leaving the
                // current one.
                showRelatedVideoMenu(video, anchor);
            }
        });
        rvRelated.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvRelated.setAdapter(relatedAdapter);
        // Nested scrolling is turned off for the same reason as on rvComments.
        rvRelated.setNestedScrollingEnabled(false);

        // Los controles empiezan ocultos
        controlsOverlay.setAlpha(0f);
        // The controls start fully transparent and flagged hidden, so the first tap on playerView
        // fades them in through toggleControls.
        controlsVisible = false;
    }

    // ── Conexión al MediaPlaybackService ────────────────────────────────────────

    /**
     * Conecta con MediaPlaybackService mediante un MediaController.
     * Si el player ya reproduce el mismo video se reconecta a él; si no, pide
     * un stream nuevo con fetchStreamUrl(). Sin videoId, toma el item actual
     * del servicio o vuelve atrás si no hay ninguno.
     */
    private void connectToService() {
        Log.i("DTUBE_FLOW", "[4-CONNECT] connectToService() iniciando");
        Log.i("DTUBE_FLOW", "[4-CONNECT]   videoId=" + videoId + " title=" + videoTitle);
        Log.i("DTUBE_FLOW", "[4-CONNECT]   channel=" + channelName + " thumb=" + thumbnailUrl);
        // Can run from onStart or from the 500 ms retry after the fragment has detached; without a
        // context no token can be built.
        if (!isAdded() || getContext() == null) {
            Log.w("DTUBE_FLOW", "[4-CONNECT] Fragmento no adjunto, cancelando conexión");
            return;
        }
        Context ctx = getContext();
        // The token points at the MediaPlaybackService component, and building a controller on it
        // binds to that service.
        SessionToken token = new SessionToken(ctx,
            new ComponentName(ctx, MediaPlaybackService.class));
        // Stored so that onStart, stopAndRelease and onDestroy can check or release it; a new call
        // replaces the previous future.
        controllerFuture = new MediaController.Builder(ctx, token).buildAsync();
        Log.i("DTUBE_FLOW", "[4-CONNECT] buildAsync() llamado, esperando controller...");

        // directExecutor runs this listener on whichever thread completes the future, so all view
        // work below is posted to mainHandler.
        controllerFuture.addListener(() -> {
            try {
                Log.i("DTUBE_FLOW", "[4-CONNECT] controllerFuture completado");
                // get() throws if the connection failed, which sends control to the catch block
                // below.
                MediaController c = controllerFuture.get();
                Log.i("DTUBE_FLOW", "[4-CONNECT] MediaController obtenido OK");
                mainHandler.post(() -> {
                    // The fragment may have detached between the future completing and this post
                    // running.
                    if (!isAdded()) return;

                    // Conectar el player a la PlayerView
                    player = c;
                    // Desvincular cualquier player previo
                    if (playerView.getPlayer() != null) {
                        // Any previous player is detached from the view before the new controller
                        // is bound.
                        playerView.setPlayer(null);
                    }
                    playerView.setPlayer(c);
                    // The built-in controller UI is disabled because controlsOverlay, btnPlayPause
                    // and seekBar drive playback instead.
                    playerView.setUseController(false);

                    // Estado actual del player
                    int state = c.getPlaybackState();
                    // The spinner starts from the controller's current state, because the listener
                    // added below only reports later changes.
                    playerBuffering.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                    isPlaying = c.isPlaying();

                    Log.i("DTUBE_FLOW", "[4-CONNECT] Estado actual del player:");
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   state=" + state + " (1=IDLE,2=BUFF,3=READY,4=ENDED)");
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   playing=" + isPlaying);
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   currentMediaItem=" + (c.getCurrentMediaItem() != null ? c.getCurrentMediaItem().mediaId : "null"));
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   localConfig=" + (c.getCurrentMediaItem() != null && c.getCurrentMediaItem().localConfiguration != null ? c.getCurrentMediaItem().localConfiguration.uri : "NULL-SIN-URI"));
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   playerError=" + (c.getPlayerError() != null ? c.getPlayerError().getMessage() : "null"));

                    // The icon starts from the current isPlaying, so a reconnection to an already
                    // playing item shows pause.
                    if (btnPlayPause != null) {
                        btnPlayPause.setImageResource(isPlaying
                            ? android.R.drawable.ic_media_pause
                            : android.R.drawable.ic_media_play);
                    }

                    // Suscribir cambios de estado
                    c.addListener(new Player.Listener() {
                        @Override public void onPlaybackStateChanged(int playbackState) {
                            Log.i("DTUBE_FLOW", "[5-STATE] state=" + playbackState + " (1=IDLE,2=BUFF,3=READY,4=ENDED) playWhenReady=" + (player != null ? player.getPlayWhenReady() : "?") + " error=" + (player != null && player.getPlayerError() != null ? player.getPlayerError().getMessage() : "null"));
                            mainHandler.post(() -> {
                                playerBuffering.setVisibility(
                                    playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                                // On READY, onPlayerReady runs first to size the seek bar, then
                                // any saved position is applied, and finally play is forced if
                                // playWhenReady is set.
                                if (playbackState == Player.STATE_READY) {
                                    Log.d(TAG, "onPlaybackStateChanged: STATE_READY, llamando onPlayerReady");
                                    if (!playerReady) onPlayerReady();
                                    // Restaurar posición después de recuperar una URL caducada
                                    if (positionToRestore > 0 && player != null) {
                                        player.seekTo(positionToRestore);
                                        positionToRestore = 0;
                                    }
                                    // Si playWhenReady=true pero no está reproduciendo, forzar play.
                                    if (player != null && player.getPlayWhenReady() && !player.isPlaying()) {
                                        Log.d(TAG, "onPlaybackStateChanged: Forzando play en STATE_READY");
                                        player.play();
                                        Log.i(TAG, "STATE_READY: forzando play()");
                                    }
                                }
                            });
                        }
                        @Override public void onIsPlayingChanged(boolean playing) {
                            Log.d(TAG, "onIsPlayingChanged: playing=" + playing);
                            mainHandler.post(() -> {
                                // The isPlaying field mirrors the controller and drives the icon
                                // and the auto-hide.
                                isPlaying = playing;
                                btnPlayPause.setImageResource(playing
                                    ? android.R.drawable.ic_media_pause
                                    : android.R.drawable.ic_media_play);
                                // Si empieza a reproducir, iniciar auto-hide de controles
                                if (playing) scheduleHideControls();
                                // Keeps AppActivity's mini-player icon in step with the state
                                // change.
                                syncMiniPlayerIcon();
                            });
                        }
                        // Any player error with a known videoId is treated as an expired URL: the
                        // position is saved if it is past 0 and a fresh stream is resolved.
                        @Override public void onPlayerError(PlaybackException error) {
                            Log.e("DTUBE_FLOW", "[5-ERROR] onPlayerError: " + error.getMessage() + " code=" + error.errorCode, error);
                            mainHandler.post(() -> {
                                playerBuffering.setVisibility(View.GONE);
                                // Recuperar URLs caducadas automáticamente
                                if (videoId != null && !videoId.isEmpty()) {
                                    if (player != null) {
                                        long currentPos = player.getCurrentPosition();
                                        if (currentPos > 0) {
                                            positionToRestore = currentPos;
                                        }
                                    }
                                    Log.i(TAG, "onPlayerError: recuperando stream URL caducado...");
                                    if (isAdded() && getContext() != null) {
                                        Toast.makeText(getContext(), getString(R.string.processing_video), Toast.LENGTH_SHORT).show();
                                    }
                                    fetchStreamUrl();
                                }
                            });
                        }
                    });

                    // A controller that is already READY or ENDED when it connects never reports
                    // that transition, so the seek bar is set up here.
                    if ((state == Player.STATE_READY || state == Player.STATE_ENDED) && !playerReady) {
                        onPlayerReady();
                    }

                    // Determinar si es una reconexión al mismo video que ya está en el player.
                    MediaItem currentItem = c.getCurrentMediaItem();
                    boolean isReconnecting;

                    // Counts as a reconnection only when the service's item has the same mediaId
                    // and is not IDLE.
                    if (videoId != null && !videoId.isEmpty()) {
                        // Video especificado: reconectar si el item ya es ese
                        isReconnecting = currentItem != null
                                && videoId.equals(currentItem.mediaId)
                                && c.getPlaybackState() != Player.STATE_IDLE;
                    } else {
                        // Sin videoId: usar el item actual del servicio como reconexión.
                        if (currentItem != null && currentItem.mediaId != null
                                && !currentItem.mediaId.isEmpty()
                                && c.getPlaybackState() != Player.STATE_IDLE) {
                            // Without an argument id, the fragment adopts the service's current
                            // item and takes its title and artist, with "Video" and "YouTube" as
                            // fallbacks.
                            videoId   = currentItem.mediaId;
                            videoTitle = currentItem.mediaMetadata.title != null
                                    ? currentItem.mediaMetadata.title.toString() : "Video";
                            channelName = currentItem.mediaMetadata.artist != null
                                    ? currentItem.mediaMetadata.artist.toString() : "YouTube";
                            if (txtVideoTitle  != null) txtVideoTitle.setText(videoTitle);
                            if (txtChannelName != null) txtChannelName.setText(channelName);
                            isReconnecting = true;
                        } else {
                            // Sin video válido: player vacío o IDLE, volver atrás
                            requireActivity().onBackPressed();
                            return;
                        }
                    }

                    Log.i("DTUBE_FLOW", "[4-CONNECT] Decisión:");
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   isReconnecting=" + isReconnecting);
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   videoId=" + videoId);
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   cItem.mediaId=" + (currentItem != null ? currentItem.mediaId : "null"));
                    Log.i("DTUBE_FLOW", "[4-CONNECT]   state=" + c.getPlaybackState());

                    if (!isReconnecting) {
                        // Player vacío o video diferente → cargar el video.
                        Log.i("DTUBE_FLOW", "[4-CONNECT] -> NO es reconexión, llamando fetchStreamUrl()");
                        // A different or empty item needs a new stream URL from NewPipe or yt-dlp.
                        fetchStreamUrl();
                    } else {
                        // Reconectar al player activo: verificar estado antes de controlar.
                        int currentState = c.getPlaybackState();
                        // The same item in an error state gets a fresh stream, resuming from its
                        // saved position through positionToRestore.
                        if (currentState == Player.STATE_IDLE || c.getPlayerError() != null) {
                            // IDLE o error: pedir un stream nuevo.
                            Log.i(TAG, "Reconexión: estado IDLE o error, solicitando nuevo stream");
                            // Guardar la posición para restaurarla con el stream nuevo
                            if (player != null) {
                                long pos = player.getCurrentPosition();
                                if (pos > 0) positionToRestore = pos;
                            }
                            fetchStreamUrl();
                        } else if (currentState == Player.STATE_ENDED) {
                            // A finished item is rewound to 0 and started again.
                            c.seekTo(0);
                            c.setPlayWhenReady(true);
                            c.play();
                            Log.i(TAG, "Reconexión: STATE_ENDED, rebobinando");
                        } else {
                            // STATE_READY / STATE_BUFFERING: playWhenReady=true hace que
                            // reproduzca en cuanto el buffer esté listo.
                            c.setPlayWhenReady(true);
                            // play() is called in addition to playWhenReady when the item is ready
                            // or buffering but not playing.
                            if (!c.isPlaying()) {
                                c.play();
                                Log.i(TAG, "Reconexión: forzando play() (state=" + currentState + ")");
                            }
                        }
                        // Reintento de autoplay a los 3s por si playWhenReady no fue suficiente
                        mainHandler.postDelayed(() -> {
                            // Runs 3 s later once per reconnection, repeating the same state-based
                            // choice if playback still has not started; player may be null by then
                            // after a release.
                            if (player == null) return;
                            int s = player.getPlaybackState();
                            Log.i(TAG, "Retry autoplay (3s): state=" + s + " playing=" + player.isPlaying());
                            if (!player.isPlaying()) {
                                player.setPlayWhenReady(true);
                                if (s == Player.STATE_IDLE || player.getPlayerError() != null) {
                                    fetchStreamUrl();
                                } else if (s == Player.STATE_ENDED) {
                                    player.seekTo(0); player.play();
                                } else if (s == Player.STATE_READY || s == Player.STATE_BUFFERING) {
                                    player.play();
                                }
                            }
                        }, 3000);
                    }

                    // Cargar siempre descripción, comentarios y relacionados
                    loadVideoDetails();

                });
            } catch (Exception e) {
                // When the controller cannot be obtained and a videoId exists, the stream is
                // resolved anyway (the service can be started by intent) and the connection is
                // retried after 500 ms; without an id nothing happens.
                Log.e(TAG, "Error conectando al MediaSessionService: " + e.getMessage(), e);
                mainHandler.post(() -> {
                    if (videoId != null && !videoId.isEmpty()) {
                        fetchStreamUrl();
                        // Reintentar conexión al servicio después de un pequeño delay
                        mainHandler.postDelayed(this::connectToService, 500);
                    }
                });
            }
        }, MoreExecutors.directExecutor());

        // ── Controles del reproductor ─────────────────────────────────────────
        btnPlayPause.setOnClickListener(x -> {
            // This listener is replaced on each connectToService call, and it does nothing until a
            // controller is bound.
            if (player == null) return;
            int st = player.getPlaybackState();
            // IDLE o error (p. ej. URL caducada) requieren un stream fresco antes de reproducir.
            if (st == Player.STATE_IDLE || player.getPlayerError() != null) {
                long pos = player.getCurrentPosition();
                if (pos > 0) positionToRestore = pos;
                if (isAdded() && getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.processing_video),
                        Toast.LENGTH_SHORT).show();
                fetchStreamUrl();
            } else if (st == Player.STATE_ENDED) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
                player.play();
            } else if (st == Player.STATE_BUFFERING) {
                player.setPlayWhenReady(true);
            } else {
                if (player.isPlaying()) player.pause();
                else player.play();
            }
            // The icon is read right after the command; onIsPlayingChanged updates it again when
            // the state actually changes.
            if (btnPlayPause != null) {
                btnPlayPause.setImageResource(player.isPlaying()
                    ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_media_play);
            }
            syncMiniPlayerIcon();
        });

        // Tocar el reproductor muestra/oculta los controles
        playerView.setOnClickListener(x -> toggleControls());

        // SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress is in milliseconds. fromUser filters out the calls caused by
            // updateSeekBar's setProgress, so only drags seek the player.
            @Override public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(progress);
                    txtCurrentTime.setText(formatTime(progress));
                }
            }
            @Override public void onStartTrackingTouch(SeekBar s) {
                // Stops the 500 ms updater while dragging so it does not move the thumb under the
                // finger.
                seekHandler.removeCallbacks(seekUpdater);
            }
            @Override public void onStopTrackingTouch(SeekBar s) {
                // Restarts the updater after the drag.
                seekHandler.post(seekUpdater);
            }
        });
    }

    // ── Obtener URL de reproducción con NewPipeExtractor ───────────────────────

    /**
     * Resuelve la URL de reproducción con NewPipeExtractor en streamExecutor y la
     * carga en MediaPlaybackService. Para streams separados se pasa también la URL
     * de audio. Si NewPipe no da ninguna URL o falla, se recurre a yt-dlp.
     */
    private void fetchStreamUrl() {
        // Tras 2 intentos fallidos de NewPipe se usa yt-dlp como alternativa.
        Log.i("DTUBE_FLOW", "[6-FETCH] fetchStreamUrl() iniciando (intento " + (fetchRetryCount + 1) + "/2)");
        Log.i("DTUBE_FLOW", "[6-FETCH]   videoId=" + videoId);
        Log.i("DTUBE_FLOW", "[6-FETCH]   player=" + (player != null ? "OK" : "NULL") + " state=" + (player != null ? player.getPlaybackState() : "N/A"));
        // Can be reached from delayed posts and error callbacks after detach; without a context
        // nothing is loaded.
        if (!isAdded() || getContext() == null) {
            Log.w(TAG, "fetchStreamUrl: fragmento ya no está adjunto, cancelando");
            return;
        }
        // Shown before the background work; every failure path below hides it again.
        playerBuffering.setVisibility(View.VISIBLE);
        // The application context outlives the fragment and is what StreamSelector gets on the
        // background thread.
        final Context ctx = getContext().getApplicationContext();
        // After onDestroy shuts the executor down, execute would reject the task, so the call
        // returns here instead.
        if (streamExecutor.isShutdown() || streamExecutor.isTerminated()) {
            Log.w(TAG, "fetchStreamUrl: executor cerrado (fragmento destruido), cancelando");
            return;
        }
        streamExecutor.execute(() -> {
            try {
                Log.d(TAG, "fetchStreamUrl: Ejecutando en background");
                // A blocking network extraction for the watch URL built from videoId, run on
                // streamExecutor so it never waits behind loadVideoDetails.
                StreamInfo info = StreamInfo.getInfo(
                    NewPipe.getService(0), "https://www.youtube.com/watch?v=" + videoId
                );

                StreamType streamType = info.getStreamType();
                String hlsUrl = info.getHlsUrl();
                String dashUrl = info.getDashMpdUrl();

                Log.i("DTUBE_FLOW", "[6-FETCH] ========== StreamInfo ==========");
                Log.i("DTUBE_FLOW", "[6-FETCH]   videoId=" + videoId);
                Log.i("DTUBE_FLOW", "[6-FETCH]   streamType=" + streamType);
                Log.i("DTUBE_FLOW", "[6-FETCH]   videoStreams=" + info.getVideoStreams().size());
                Log.i("DTUBE_FLOW", "[6-FETCH]   audioStreams=" + info.getAudioStreams().size());
                Log.i("DTUBE_FLOW", "[6-FETCH]   hlsUrl=" + (hlsUrl != null && !hlsUrl.isEmpty() ? hlsUrl.substring(0, Math.min(100, hlsUrl.length())) + "..." : "NULL/VACÍO"));
                Log.i("DTUBE_FLOW", "[6-FETCH]   dashUrl=" + (dashUrl != null && !dashUrl.isEmpty() ? "SI (" + dashUrl.length() + " chars)" : "NULL/VACÍO"));
                Log.i("DTUBE_FLOW", "[6-FETCH]   duration=" + info.getDuration() + "s");
                for (int i = 0; i < info.getVideoStreams().size(); i++) {
                    VideoStream v = info.getVideoStreams().get(i);
                    Log.i("DTUBE_FLOW", "[6-FETCH]   video[" + i + "]= " + v.getHeight() + "p " + v.getFormat() + " " + v.getContent().substring(0, Math.min(60, v.getContent().length())) + "...");
                }
                Log.i("DTUBE_FLOW", "[6-FETCH] ================================");

                // url stays null until one source produces a non-empty value; audioOnlyUrl is set
                // only when the selector returns separate video and audio.
                String url = null;
                String audioOnlyUrl = null;
                int selectedHeight = 0;

                // Directos: HLS → DASH MPD → primer audio
                if (streamType == StreamType.LIVE_STREAM
                        || streamType == StreamType.AUDIO_LIVE_STREAM) {
                    Log.i("DTUBE_FLOW", "[6-FETCH] >>> ES LIVE STREAM <<<");
                    url = info.getHlsUrl();
                    if (url != null && !url.isEmpty()) {
                        Log.i("DTUBE_FLOW", "[6-FETCH] -> Usando HLS URL OK");
                    } else {
                        Log.w("DTUBE_FLOW", "[6-FETCH] -> HLS URL no disponible!");
                        url = info.getDashMpdUrl();
                        if (url != null && !url.isEmpty()) {
                            Log.i("DTUBE_FLOW", "[6-FETCH] -> Usando DASH MPD URL como fallback");
                        } else {
                            Log.w("DTUBE_FLOW", "[6-FETCH] -> DASH MPD tampoco disponible!");
                            if (!info.getAudioStreams().isEmpty()) {
                                url = info.getAudioStreams().get(0).getContent();
                                Log.i("DTUBE_FLOW", "[6-FETCH] -> Usando audio stream como último fallback");
                            } else {
                                Log.e("DTUBE_FLOW", "[6-FETCH] -> SIN NINGÚN STREAM DISPONIBLE para este live!");
                                url = null;
                            }
                        }
                    }
                }

                // Runs for every non-live video and for live streams that produced no URL; the
                // order is the preferred selection, the first video stream, DASH, HLS, then audio
                // only.
                if (url == null) {
                // Selección según la calidad preferida.
                lastStreamInfo = info;
                // A null Selection leaves url null and the fallbacks below take over.
                StreamSelector.Selection sel = StreamSelector.select(ctx, info);
                if (sel != null) {
                    url = sel.videoUrl;
                    audioOnlyUrl = sel.audioUrl;
                    selectedHeight = sel.height;
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Calidad seleccionada: " + sel.height + "p" + (sel.audioUrl != null ? " (video+audio merge)" : " (progresivo)"));
                }
                // A null sel means no audio URL was set, so this first video stream plays alone.
                if (url == null && !info.getVideoStreams().isEmpty()) {
                    url = info.getVideoStreams().get(0).getContent();
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Usando primer video disponible");
                }
                // Sin video progresivo: DASH MPD y luego HLS
                if (url == null && dashUrl != null && !dashUrl.isEmpty()) {
                    url = dashUrl;
                    audioOnlyUrl = null;
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Fallback DASH MPD");
                } if (url == null && hlsUrl != null && !hlsUrl.isEmpty()) {
                    url = hlsUrl;
                    audioOnlyUrl = null;
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Fallback HLS");
                }
                // Sin video progresivo ni DASH: último recurso audio-solo.
                if (url == null && !info.getAudioStreams().isEmpty()) {
                    url = info.getAudioStreams().get(0).getContent();
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Solo audio disponible");
                }
                }

                Log.i("DTUBE_FLOW", "[6-FETCH] URL final: " + (url != null ? "OK (" + url.length() + " chars)" : "NULL - SIN URL!"));

                // Diagnóstico: si no hay URL, loguear exactamente qué retornó NewPipe
                if (url == null) {
                    // Cleared so the yt-dlp URL, which combines video and audio, is loaded without
                    // a separate audio track.
                    audioOnlyUrl = null;
                    Log.e("DTUBE_FLOW", "[6-FETCH] === SIN STREAM: DIAGNÓSTICO ===");
                    Log.e("DTUBE_FLOW", "[6-FETCH]   videoId=" + videoId + " duración=" + info.getDuration() + "s");
                    Log.e("DTUBE_FLOW", "[6-FETCH]   streamType=" + streamType);
                    try {
                        Log.e("DTUBE_FLOW", "[6-FETCH]   videoOnlyStreams=" + info.getVideoOnlyStreams().size());
                    } catch (Exception e) {
                        Log.e("DTUBE_FLOW", "[6-FETCH]   videoOnlyStreams: ERROR " + e);
                    }
                    Log.e("DTUBE_FLOW", "[6-FETCH]   videoStreams=" + info.getVideoStreams().size()
                            + " audioStreams=" + info.getAudioStreams().size());
                    Log.e("DTUBE_FLOW", "[6-FETCH]   dash=" + (dashUrl != null && !dashUrl.isEmpty()) + " hls=" + (hlsUrl != null && !hlsUrl.isEmpty()));
                    try {
                        List<?> errors = info.getErrors();
                        if (errors != null && !errors.isEmpty()) {
                            for (Object e : errors) Log.e("DTUBE_FLOW", "[6-FETCH]   ERROR NewPipe: " + e);
                        }
                    } catch (Exception ignored) {}
                    // Alternativa: yt-dlp, un solo intento.
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Intentando fallback con yt-dlp...");
                    // Runs on this same stream thread; a null result reaches the main thread below
                    // and shows the not-found toast.
                    url = resolveWithYtdlp(videoId);
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Fallback yt-dlp: " + (url != null ? "OK" : "TAMPOCO"));
                }

                final String finalUrl = url;
                final String finalAudioUrl = audioOnlyUrl;
                final int finalHeight = selectedHeight;
                // Reset whenever getInfo returned, with or without a URL, so the next call starts
                // with a fresh two-attempt budget.
                fetchRetryCount = 0;

                mainHandler.post(() -> {
                    if (!isAdded()) return;
                    Log.i("DTUBE_FLOW", "[6-FETCH] Resultado del stream:");
                    Log.i("DTUBE_FLOW", "[6-FETCH]   URL=" + (finalUrl != null ? finalUrl.substring(0, Math.min(80, finalUrl.length())) + "..." : "NULL"));
                    Log.i("DTUBE_FLOW", "[6-FETCH]   player=" + (player != null ? "OK" : "NULL"));
                    // No source worked: the spinner is hidden and a toast shown; the player keeps
                    // its previous item.
                    if (finalUrl == null) {
                        Log.e(TAG, "fetchStreamUrl: No se pudo obtener el stream del video");
                        playerBuffering.setVisibility(View.GONE);
                        Toast.makeText(requireContext(),
                            getString(R.string.error_stream_not_found),
                            Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Exposed through getStreamUrl to the hosting activity.
                    streamUrl = finalUrl;
                    // Refleja la calidad en la etiqueta de la barra de controles.
                    currentQualityHeight = finalHeight;
                    updateQualityLabel(finalHeight);

                    // A running service gets the stream loaded directly; otherwise
                    // MediaPlaybackService.play starts it. The start position here is 0, and
                    // positionToRestore is applied later on READY.
                    MediaPlaybackService instance =
                        MediaPlaybackService.getInstance();

                    if (instance != null) {
                        Log.i("DTUBE_FLOW", "[6-FETCH] -> Cargando DIRECTO en ExoPlayer del servicio (instancia activa)");
                        instance.loadStreamDirect(
                            videoId, finalUrl, finalAudioUrl,
                            videoTitle, channelName, thumbnailUrl, 0
                        );
                        Log.i("DTUBE_FLOW", "[6-FETCH] loadStreamDirect() OK");
                    } else {
                        // An exception while starting the service only hides the spinner; the
                        // error is logged.
                        try {
                            Log.i("DTUBE_FLOW", "[6-FETCH] -> Servicio no activo, cargando via Intent");
                            MediaPlaybackService.play(
                                requireContext(), videoId, finalUrl, finalAudioUrl,
                                videoTitle, channelName, thumbnailUrl, 0
                            );
                            Log.i("DTUBE_FLOW", "[6-FETCH] Intent enviado OK");
                        } catch (Exception e) {
                            Log.e("DTUBE_FLOW", "[6-FETCH] Intent fallido: " + e.getMessage(), e);
                            playerBuffering.setVisibility(View.GONE);
                        }
                    }
                });

            } catch (Exception e) {
                Log.e("DTUBE_FLOW", "[6-FETCH] EXCEPCION obteniendo stream (intento " + (fetchRetryCount + 1) + ") tipo=" + e.getClass().getName() + " msg=" + e.getMessage() + " causa=" + (e.getCause() != null ? e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage() : "null"), e);
                // For example, a first exception moves the count from 0 to 1 and schedules a
                // retry; a second exception finds the count not below 1 and goes to yt-dlp.
                if (fetchRetryCount < MAX_FETCH_RETRIES) {
                    fetchRetryCount++;
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Reintentando en 2s (intento " + (fetchRetryCount + 1) + "/" + (MAX_FETCH_RETRIES + 1) + ")");
                    // Avisar que se reintenta
                    mainHandler.post(() -> {
                        if (!isAdded()) return;
                        Toast.makeText(requireContext(),
                            getString(R.string.loading_video), Toast.LENGTH_SHORT).show();
                    });
                    // The 2 s sleep blocks streamExecutor, so any other stream request waits
                    // behind it.
                    try { Thread.sleep(2000); } catch (InterruptedException ignored) {}
                    // The retry goes through fetchStreamUrl again so its attach and executor
                    // checks run once more.
                    mainHandler.post(() -> { if (isAdded()) fetchStreamUrl(); });
                } else {
                    // NewPipe agotó sus reintentos: fallback yt-dlp en background.
                    fetchRetryCount = 0;
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> NewPipe agotado, intentando con yt-dlp...");
                    String ytdlpUrl = resolveWithYtdlp(videoId);
                    Log.i("DTUBE_FLOW", "[6-FETCH] -> Fallback yt-dlp: " + (ytdlpUrl != null ? "OK" : "TAMPOCO"));
                    mainHandler.post(() -> {
                        if (!isAdded()) return;
                        // yt-dlp gives one combined URL, so no separate audio track is passed.
                        if (ytdlpUrl != null) {
                            streamUrl = ytdlpUrl;
                            MediaPlaybackService instance = MediaPlaybackService.getInstance();
                            if (instance != null) {
                                instance.loadStreamDirect(videoId, ytdlpUrl, null,
                                    videoTitle, channelName, thumbnailUrl, 0);
                            } else {
                                MediaPlaybackService.play(requireContext(), videoId, ytdlpUrl,
                                    null, videoTitle, channelName, thumbnailUrl, 0);
                            }
                        } else {
                            // The toast includes the NewPipe exception message, not a yt-dlp
                            // error.
                            playerBuffering.setVisibility(View.GONE);
                            Toast.makeText(requireContext(),
                                getString(R.string.error_loading_video, e.getMessage()),
                                Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /** Resuelve una URL reproducible con yt-dlp como alternativa a NewPipe; un solo intento. */
    private String resolveWithYtdlp(String rawId) {
        try {
            // Blocking yt-dlp call on the calling thread; only streamExecutor calls it.
            YoutubeDLRequest req = new YoutubeDLRequest("https://www.youtube.com/watch?v=" + rawId);
            // The format chain prefers an mp4 of at most 1080 p, then any format of at most 1080
            // p, then the best available.
            req.addOption("-f", "best[ext=mp4][height<=1080]/best[height<=1080]/best");
            req.addOption("--no-playlist");
            req.addOption("--no-warnings");
            VideoInfo info = YoutubeDL.getInstance().getInfo(req);
            // A top-level URL is present when yt-dlp resolved one combined format.
            if (info.getUrl() != null && !info.getUrl().isEmpty()) return info.getUrl();
            // Sin URL a nivel raíz: buscar en formats uno con video y audio.
            if (info.getFormats() != null) {
                // Otherwise the first format with both a video and an audio codec (neither null
                // nor "none") and a non-empty URL is used.
                for (VideoFormat f : info.getFormats()) {
                    boolean hasVideo = f.getVcodec() != null && !"none".equals(f.getVcodec());
                    boolean hasAudio = f.getAcodec() != null && !"none".equals(f.getAcodec());
                    if (hasVideo && hasAudio && f.getUrl() != null && !f.getUrl().isEmpty()) {
                        return f.getUrl();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("DTUBE_FLOW", "[6-FETCH] Fallback yt-dlp falló: " + e.getClass().getSimpleName() + " - " + e.getMessage());
            // Any failure, including a yt-dlp error, is reported as null to the caller.
            return null;
        }
    }

    // ── Cargar metadatos del video desde NewPipeExtractor ─────────────────────

    /**
     * Carga meta (vistas y fecha), canal, descripción, comentarios y videos
     * relacionados en executor y actualiza la UI en el hilo principal.
     */
    private final Map<String, Long> relatedDurationCache =
        new ConcurrentHashMap<>();
    /**
     * The cache maps videoId to duration seconds, with 0 stored when none was found; this set
     * holds the ids whose lookup is in flight, so a video is requested once at a time.
     */
    private final Set<String> relatedDurationRequests =
        ConcurrentHashMap.newKeySet();

    private void loadVideoDetails() {
        // loadVideoDetails shows the bar here; the main-thread post hides it on success and the
        // catch block on failure.
        if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.VISIBLE);
        // Runs on the general single-thread executor, so comments and related videos load one
        // after another and duration lookups queue behind this job.
        executor.execute(() -> {
            try {

                // A second extraction, separate from fetchStreamUrl, so the details do not depend
                // on stream resolution.
                StreamInfo info = StreamInfo.getInfo(
                    NewPipe.getService(0),
                    "https://www.youtube.com/watch?v=" + videoId
                );

                // With no description the text stays empty and the description view keeps its old
                // content.
                String desc = "";
                if (info.getDescription() != null) {
                    desc = info.getDescription().getContent();
                }
                // La descripción puede venir en HTML: convertirla a texto plano.
                if (desc.contains("<") && desc.contains(">")) {
                    desc = Html.fromHtml(desc,
                        Html.FROM_HTML_MODE_COMPACT).toString().trim();
                } else {
                    desc = desc.trim();
                }
                final String finalDesc = desc;

                // Línea de vistas + fecha, con formato compacto (2.5M)
                final String views = info.getViewCount() > 0
                    ? formatViews(info.getViewCount()) + " vistas" : "";
                // The textual date is preferred, then the parsed upload date as an ISO local date,
                // otherwise empty.
                String uploadDate;
                if (info.getTextualUploadDate() != null && !info.getTextualUploadDate().isEmpty()) {
                    uploadDate = info.getTextualUploadDate();
                } else if (info.getUploadDate() != null) {
                    uploadDate = info.getUploadDate().offsetDateTime().toLocalDate().toString();
                } else {
                    uploadDate = "";
                }
                // The separator appears only when both parts exist; with no views the line is just
                // the date, and with both missing it is empty and the view is left unchanged.
                final String metaLine = views + (uploadDate.isEmpty() ? "" :
                    (views.isEmpty() ? "" : "  ·  ") + uploadDate);

                // Avatar del canal
                String channelAvatar = "";
                // The largest avatar with a height between 48 and 240 is picked, starting from the
                // first. For heights [48, 88, 176, 900] it picks 176. If the first image is taller
                // than 240, no later one can beat it and the first is kept.
                try {
                    List<Image> uploaderAvatars =
                        info.getUploaderAvatars();
                    if (uploaderAvatars != null && !uploaderAvatars.isEmpty()) {
                        Image best = uploaderAvatars.get(0);
                        for (Image img : uploaderAvatars) {
                            if (img.getHeight() >= 48 && img.getHeight() <= 240
                                    && img.getHeight() > best.getHeight()) best = img;
                        }
                        channelAvatar = best.getUrl();
                    }
                } catch (Exception ignored) {}
                final String channelAvatarFinal = channelAvatar;

                // Nombre del canal
                String channelShort = info.getUploaderName() != null ? info.getUploaderName() : "";
                // Agregar suscriptores si están disponibles
                long subCount = info.getUploaderSubscriberCount();
                // formatSubs uses the default locale, so 1240000 becomes "Name · 1.2M
                // subscribers", possibly with a comma as decimal separator.
                if (subCount > 0) {
                    channelShort = channelShort + " · " + formatSubs(subCount);
                }

                // ── Comentarios (en el mismo hilo) ────────────────────────────
                List<CommentItem> commentList = new ArrayList<>();
                // Only the first page of comments is read; any failure leaves the list empty and
                // the UI keeps its current comments.
                try {
                    CommentsInfo commentsInfo = CommentsInfo.getInfo(
                        "https://www.youtube.com/watch?v=" + videoId);
                    if (commentsInfo != null && commentsInfo.getRelatedItems() != null) {
                        for (CommentsInfoItem c
                                : commentsInfo.getRelatedItems()) {
                            String commentText = "";
                            if (c.getCommentText() != null) {
                                commentText = c.getCommentText().getContent();
                            }
                            // A single '<' is enough here to treat the comment text as HTML.
                            if (commentText.contains("<")) {
                                commentText = Html.fromHtml(
                                    commentText,
                                    Html.FROM_HTML_MODE_COMPACT).toString();
                            }
                            String commentAuthor = c.getUploaderName() != null
                                ? c.getUploaderName() : "";
                            String commentDate = c.getTextualUploadDate() != null
                                ? c.getTextualUploadDate() : "";
                            // Foto de perfil del autor del comentario
                            String commentAvatarUrl = "";
                            try {
                                List<Image> commentAvatars =
                                        c.getUploaderAvatars();
                                if (commentAvatars != null && !commentAvatars.isEmpty()) {
                                    commentAvatarUrl = commentAvatars.get(0).getUrl();
                                }
                            } catch (Exception ignored) {}
                            // Like counts of 0 or less show as "0".
                            CommentItem item = new CommentItem(commentAuthor, commentAvatarUrl,
                                commentText,
                                c.getLikeCount() > 0
                                    ? String.valueOf(c.getLikeCount()) : "0",
                                commentDate);
                            commentList.add(item);
                        }
                    }
                } catch (Exception ignored) {
                    // Comentarios no disponibles
                }

                // ── Videos relacionados ────────────────────────────────────────
                List<VideoItem> relatedList = new ArrayList<>();
                // Only stream items are kept; other related item types are skipped.
                if (info.getRelatedItems() != null) {
                    for (InfoItem item
                            : info.getRelatedItems()) {
                        if (item instanceof StreamInfoItem) {
                            StreamInfoItem si =
                                (StreamInfoItem) item;

                            // Thumbnail relacionado
                            String relThumb = "";
                            // The largest thumbnail by height is chosen; a failure leaves an empty
                            // URL.
                            try {
                                List<Image> thumbs = si.getThumbnails();
                                if (!thumbs.isEmpty()) {
                                    Image best = thumbs.get(0);
                                    for (Image img : thumbs) {
                                        if (img.getHeight() > best.getHeight()) best = img;
                                    }
                                    relThumb = best.getUrl();
                                }
                            } catch (Exception ignored) {}

                            // Avatar del canal relacionado
                            String relChannelUrl = "";
                            try {
                                List<Image> uploaderAvatars =
                                    si.getUploaderAvatars();
                                if (uploaderAvatars != null && !uploaderAvatars.isEmpty()) {
                                    relChannelUrl = uploaderAvatars.get(0).getUrl();
                                }
                            } catch (Exception ignored) {}

                            // Extraer videoId
                            String relVideoId = "";
                            try {
                                String url = si.getUrl();
                                // Takes the 11-character id after "v=" or "youtu.be/"; when there
                                // is no match, the whole URL stands in as the id.
                                Matcher m = Pattern.compile("(?:v=|youtu\\.be/)([\\w-]{11})")
                                    .matcher(url);
                                if (m.find()) relVideoId = m.group(1);
                                else relVideoId = url;
                            } catch (Exception ignored) {}

                            // La duración puede venir negativa: se normaliza a 0.
                            long streamDuration = si.getDuration();
                            // Negative or unknown durations become 0, and an empty label leaves
                            // resolveMissingRelatedDurations to fill them in later.
                            long safeDuration   = streamDuration > 0 ? streamDuration : 0;
                            String safeDurLabel = safeDuration > 0
                                ? YouTubeDataService.formatDuration(safeDuration) : "";

                            // The item URL is kept only when it starts with "http"; otherwise a
                            // watch URL is built from the extracted id.
                            VideoItem vi = new VideoItem.Builder()
                                .videoId(relVideoId)
                                .url(si.getUrl() != null && si.getUrl().startsWith("http")
                                    ? si.getUrl()
                                    : "https://www.youtube.com/watch?v=" + relVideoId)
                                .title(si.getName())
                                .channelName(si.getUploaderName() != null ? si.getUploaderName() : "")
                                .channelAvatarUrl(relChannelUrl)
                                .thumbnailUrl(relThumb)
                                .durationSeconds(safeDuration)
                                .duration(safeDurLabel)
                                .viewCount(si.getViewCount())
                                .viewCountText(si.getViewCount() > 0
                                    ? formatViews(si.getViewCount()) : "")
                                .publishedTimeText(si.getTextualUploadDate() != null
                                    ? si.getTextualUploadDate() : "")
                                .build();
                            Log.d(TAG, "Related item parsed: id=" + relVideoId
                                    + " rawDuration=" + streamDuration
                                    + " durationSecs=" + safeDuration
                                    + " durationText=" + safeDurLabel
                                    + " title=" + si.getName());
                            // Every stream item is collected, but only the first 10 are used,
                            // through the subList below.
                            relatedList.add(vi);
                        }
                    }
                }

                // Limitar relacionados
                final List<VideoItem> finalRelated = relatedList.size() > 10
                    ? relatedList.subList(0, 10) : relatedList;
                final String finalUploaderName = channelShort;

                // Posted back to the main thread, where the getActivity and isAdded checks skip
                // updates for a detached fragment.
                mainHandler.post(() -> {
                    if (getActivity() == null || !isAdded()) return;

                    if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.GONE);

                    // Info del video
                    if (!metaLine.isEmpty() && txtVideoMeta != null)
                        txtVideoMeta.setText(metaLine);

                    // The uploader line replaces the argument's channel name only when it is
                    // non-empty.
                    if (!finalUploaderName.isEmpty() && txtChannelName != null)
                        txtChannelName.setText(finalUploaderName);

                    // Descripción
                    if (!finalDesc.isEmpty() && txtDescription != null) {
                        // Leaves the view's current line limit, 3 after a reset, in place; the
                        // expand button becomes visible only once there is text.
                        txtDescription.setText(finalDesc);
                        if (btnExpandDescription != null)
                            btnExpandDescription.setVisibility(View.VISIBLE);
                    }

                    // Avatar canal
                    if (!channelAvatarFinal.isEmpty() && imgChannelAvatar != null) {
                        // Glide is tied to the activity's lifecycle; the placeholder shows until
                        // the avatar loads.
                        Glide.with(getActivity())
                            .load(channelAvatarFinal)
                            .circleCrop()
                            .placeholder(R.drawable.circle_avatar_bg)
                            .into(imgChannelAvatar);
                    }

                    // Comentarios
                    if (commentAdapter != null && !commentList.isEmpty()) {
                        // An empty result keeps whatever the adapter already shows;
                        // handleAutoplayChanged clears it beforehand for a new video.
                        commentAdapter.setComments(commentList);
                    }

                    // Relacionados
                    if (relatedAdapter != null && !finalRelated.isEmpty()) {
                        // The same list of at most 10 feeds the portrait list, the fullscreen
                        // panel, the duration lookups and the service's related queue.
                        relatedAdapter.setVideos(finalRelated);

                        // Alimenta el panel de "más videos" en fullscreen
                        fullscreenRelatedList.clear();
                        // The field copy gates the more-videos card, which is why the thumbnail
                        // and the card are refreshed right after it.
                        fullscreenRelatedList.addAll(finalRelated);
                        if (fullscreenRelatedAdapter != null) fullscreenRelatedAdapter.setVideos(finalRelated);
                        updateMoreCardThumbnail();
                        updateFullscreenMoreCard();

                        // Only items without a duration trigger lookups.
                        resolveMissingRelatedDurations(finalRelated);

                        // Each queue entry carries the id, title, channel and HD thumbnail for the
                        // service's autoplay.
                        List<MediaPlaybackService.QueueItem> qItems = new ArrayList<>();
                        for (VideoItem v : finalRelated) {
                            qItems.add(new MediaPlaybackService.QueueItem(
                                v.videoId, v.title, v.channelName, v.getThumbnailHd()));
                        }
                        MediaPlaybackService.setRelatedQueue(requireContext(), qItems);
                    }
                });

            } catch (Exception e) {
                // Any failure in the details path only hides the loading bar; the views keep what
                // they showed before.
                mainHandler.post(() -> {
                    if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.GONE);
                });
            }
        });
    }

    // ── Duraciones faltantes de relacionados ─────────────────────────────────

    /** Pide la duración de los primeros 10 relacionados que no la traen, una vez por video. */
    private void resolveMissingRelatedDurations(List<VideoItem> videos) {
        // A null or empty list does nothing.
        if (videos == null || videos.isEmpty()) return;
        // At most the first 10 items are checked.
        int limit = Math.min(10, videos.size());
        for (int i = 0; i < limit; i++) {
            VideoItem video = videos.get(i);
            // Skips ids with a cached value (including a cached 0, so those are not retried) and
            // ids already in flight; add returns false for an id that is already in the set.
            if (video != null && video.videoId != null && !video.videoId.isEmpty()
                    && video.durationSeconds <= 0
                    && !relatedDurationCache.containsKey(video.videoId)
                    && relatedDurationRequests.add(video.videoId)) {
                resolveRelatedDurationAsync(video);
            }
        }
    }

    /** Obtiene la duración con NewPipe y refresca la fila del video en ambos adaptadores. */
    private void resolveRelatedDurationAsync(VideoItem video) {
        // Lookups share the single-thread executor with loadVideoDetails, so they run one at a
        // time.
        executor.execute(() -> {
            try {
                // Spaces the lookups out: ten missing durations take at least 4 s in a row.
                Thread.sleep(400);
                String pageUrl = video.url != null && video.url.startsWith("http")
                    ? video.url
                    : "https://www.youtube.com/watch?v=" + video.videoId;
                // A full extraction per related video, only to read its duration.
                long seconds = StreamInfo.getInfo(NewPipe.getService(0), pageUrl).getDuration();
                if (seconds <= 0) seconds = 0;
                // Stored even when 0, so resolveMissingRelatedDurations does not request this id
                // again.
                relatedDurationCache.put(video.videoId, seconds);
                if (seconds > 0) {
                    String label = formatTime(seconds * 1000);
                    // The VideoItem is updated in place on the main thread, where both adapters
                    // read the same objects, before a row refresh. The label comes from
                    // formatTime: 215 s becomes "3:35".
                    final long known = seconds;
                    mainHandler.post(() -> {
                        video.setDurationSeconds(known);
                        video.setDuration(label);
                        // The position is looked up at post time because the list may have been
                        // replaced; -1 means the video is no longer shown.
                        int position = relatedAdapter.findVideoPositionById(video.videoId);
                        if (position >= 0) {
                            relatedAdapter.notifyItemChanged(position);
                        }
                        if (fullscreenRelatedAdapter != null) {
                            fullscreenRelatedAdapter.notifyVideoChanged(video.videoId);
                        }
                    });
                }
            } catch (Exception ignored) {
            } finally {
                // Runs on success and on failure; failures leave no cache entry, so a later call
                // may request the id again.
                relatedDurationRequests.remove(video.videoId);
            }
        });
    }

    // ── Acciones ─────────────────────────────────────────────────────────────

    private void setupActions(View v) {
        // Descargar
        LinearLayout btnDownload = v.findViewById(R.id.btnActionDownload);
        // The lambda reads videoId when clicked, so after an autoplay change it downloads the new
        // video.
        btnDownload.setOnClickListener(x -> {
            Intent intent = new Intent(requireContext(), DownloadActivity.class);
            intent.putExtra("link", "https://www.youtube.com/watch?v=" + videoId);
            startActivity(intent);
        });

        // Favorito
        LinearLayout btnFav = v.findViewById(R.id.btnActionFavorite);
        // The favorite state is read once here with the argument id; handleAutoplayChanged resets
        // it to false for later videos.
        isFavorite = isAlreadyFavorite(videoId);
        if (isFavorite) {
            imgFavorite.setColorFilter(
                ContextCompat.getColor(requireContext(), android.R.color.holo_red_light));
        }
        btnFav.setOnClickListener(x -> toggleFavorite());

        // Lyrics
        LinearLayout btnLyrics = v.findViewById(R.id.btnActionLyrics);
        // With no id, a toast is shown and nothing opens.
        btnLyrics.setOnClickListener(x -> {
            if (videoId == null || videoId.isEmpty()) {
                Toast.makeText(requireContext(),
                    getString(R.string.error_get_lyrics), Toast.LENGTH_SHORT).show();
                return;
            }
            // Pausar el reproductor antes de abrir las letras, solo si está reproduciendo.
            if (player != null && player.isPlaying()) {
                player.pause();
                // The flag makes onResume restart playback only when this action paused it.
                pausedForLyrics = true;
            }
            Intent lyricsIntent = new Intent(requireContext(), PlayerLyricsActivity.class);
            lyricsIntent.putExtra("video_id", videoId);
            lyricsIntent.putExtra("online_mode", true);
            startActivity(lyricsIntent);
        });

        // Ventana flotante (Popup)
        LinearLayout btnPopup = v.findViewById(R.id.btnActionPopup);
        // Asks for the overlay permission first when it is missing.
        btnPopup.setOnClickListener(x -> launchFloatingPlayer());

        // Compartir
        LinearLayout btnShare = v.findViewById(R.id.btnActionShare);
        // Shares the watch URL of the current videoId through the system chooser.
        btnShare.setOnClickListener(x -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
            startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
        });

        // Placeholder inicial del avatar hasta que Glide cargue el real.
        imgChannelAvatar.setImageResource(R.drawable.circle_avatar_bg);
    }

    private boolean isAlreadyFavorite(String videoIdCheck) {
        // A slot above 0 means the id is already stored; a null or empty id counts as not
        // favorite.
        if (videoIdCheck == null || videoIdCheck.isEmpty()) return false;
        return VideoItem.findFavoriteSlot(requireContext(), videoIdCheck) > 0;
    }

    private void toggleFavorite() {
        // One-way: an existing favorite only gets a toast, and this method never removes it.
        if (isFavorite) {
            // Si ya es favorito, avisar.
            Toast.makeText(requireContext(),
                getString(R.string.already_in_favorites), Toast.LENGTH_SHORT).show();
            return;
        }
        isFavorite = true;
        imgFavorite.setColorFilter(
            ContextCompat.getColor(requireContext(), android.R.color.holo_red_light));
        // Guardar en SharedPreferences
        SharedPreferences prefs = requireContext()
            .getSharedPreferences("ValoresUser", Context.MODE_PRIVATE);
        // The next slot is "nu" + 1. For example, nu=4 writes keys "5url0" to "5url4" and then
        // sets nu to 5. url1 and url3 both hold the thumbnail.
        int count = requireContext()
            .getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("nu", 0) + 1;
        String safeThumb = thumbnailUrl != null ? thumbnailUrl : "";
        prefs.edit()
            .putString(count + "url0", "https://www.youtube.com/watch?v=" + videoId)
            .putString(count + "url1", safeThumb)
            .putString(count + "url2", channelName != null ? channelName : "")
            .putString(count + "url3", safeThumb)
            .putString(count + "url4", videoTitle != null ? videoTitle : "")
            .apply();
        // Both edits use apply, which writes asynchronously; the counter is saved after the entry.
        requireContext()
            .getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
            .edit().putInt("nu", count).apply();
        // Notificar al FavoFragment si está activo
        if (FavoFragment.adapter != null) {
            // The static adapter is updated only when FavoFragment has set it.
            FavoFragment.adapter.add(
                "https://www.youtube.com/watch?v=" + videoId, safeThumb, channelName != null ? channelName : "", safeThumb, videoTitle != null ? videoTitle : ""
            );
            if (FavoFragment.VistaMain != null) FavoFragment.VistaMain.setVisibility(View.GONE);
        }
        // Toast de confirmación
        Toast.makeText(requireContext(),
            getString(R.string.added_fav_short, videoTitle), Toast.LENGTH_SHORT).show();
    }

    // ── Auto-hide de controles ────────────────────────────────────────────────

    private void toggleControls() {
        // Tapping the player flips the controls between visible and hidden.
        if (controlsVisible) {
            hideControlsAnimated();
        } else {
            showControlsAnimated();
        }
    }

    private void showControlsAnimated() {
        controlsVisible = true;
        // A fade in over 200 ms; the card is re-evaluated because controlsVisible is one of its
        // conditions.
        controlsOverlay.animate().alpha(1f).setDuration(200).start();
        // La card reaparece junto con los controles en fullscreen
        updateFullscreenMoreCard();
        // Starts the 3 s countdown, which only runs while playing.
        scheduleHideControls();
    }

    private void hideControlsAnimated() {
        controlsVisible = false;
        // Cancels any pending auto-hide so a later show is not cut short.
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        controlsOverlay.animate().alpha(0f).setDuration(300).start();
        // La card desaparece junto a los controles en fullscreen
        updateFullscreenMoreCard();
    }

    private void scheduleHideControls() {
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        // Paused playback keeps the controls visible; any earlier countdown is removed first so
        // only one is pending.
        if (player != null && player.isPlaying()) {
            controlsHideHandler.postDelayed(controlsHideRunnable, 3000);
        }
    }

    // ── Card "más videos" + panel lateral en fullscreen ──────────────────────

    /** Carga la miniatura del primer video relacionado en la card "más videos". */
    private void updateMoreCardThumbnail() {
        // Needs both the view and at least one related video.
        if (imgMoreVideosThumb == null || fullscreenRelatedList.isEmpty()) return;
        if (getActivity() == null) return;
        VideoItem first = fullscreenRelatedList.get(0);
        // Without a thumbnail URL, the standard hqdefault image URL is built from the video id.
        String thumb = (first.thumbnailUrl != null && !first.thumbnailUrl.isEmpty())
                ? first.thumbnailUrl
                : "https://i.ytimg.com/vi/" + first.videoId + "/hqdefault.jpg";
        Glide.with(getActivity()).load(thumb).centerCrop().into(imgMoreVideosThumb);
    }

    /** Muestra la card solo en fullscreen con controles visibles y el panel cerrado. */
    private void updateFullscreenMoreCard() {
        if (fullscreenMoreCard == null) return;
        // All four conditions must hold: fullscreen, controls visible, panel closed and related
        // videos present.
        boolean show = isFullscreen && controlsVisible && !fsPanelOpen
                && !fullscreenRelatedList.isEmpty();
        if (show) {
            // The slide-up fade runs only on the change from hidden, starting 16 dp lower at alpha
            // 0.
            if (fullscreenMoreCard.getVisibility() != View.VISIBLE) {
                float dp = getResources().getDisplayMetrics().density;
                fullscreenMoreCard.setAlpha(0f);
                fullscreenMoreCard.setTranslationY(16 * dp);
                fullscreenMoreCard.setVisibility(View.VISIBLE);
                fullscreenMoreCard.animate().alpha(1f).translationY(0f).setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .withEndAction(null).start();
            }
        } else if (fullscreenMoreCard.getVisibility() == View.VISIBLE) {
            // Fades out over 150 ms, then sets GONE so the hidden card takes no touches.
            fullscreenMoreCard.animate().alpha(0f).setDuration(150)
                    .withEndAction(() -> fullscreenMoreCard.setVisibility(View.GONE))
                    .start();
        }
    }

    /** Abre el panel lateral de relacionados (en fullscreen). */
    private void openFullscreenPanel() {
        // Does nothing outside fullscreen, when the panel is missing, or when it is already open.
        if (fsPanelOpen || fullscreenRelatedPanel == null || !isFullscreen) return;
        fsPanelOpen = true;
        updateFullscreenMoreCard();

        // A negative (MATCH_PARENT or WRAP_CONTENT) or zero width falls back to 320 dp, so 960 px
        // at density 3.
        int width = fullscreenRelatedPanel.getLayoutParams().width;
        if (width <= 0) width = (int) (320
                * getResources().getDisplayMetrics().density);

        // Starts off-screen by its own width and slides to 0 over 260 ms.
        fullscreenRelatedPanel.setTranslationX(width);
        fullscreenRelatedPanel.setVisibility(View.VISIBLE);
        fullscreenRelatedPanel.animate().translationX(0f).setDuration(260)
                .setInterpolator(new DecelerateInterpolator()).start();

        // Encoger el player de forma animada para dejar sitio al panel,
        // tomando el ancho de playerContainer como base.
        if (playerContainer != null && playerContainer.getWidth() > 0) {
            // The player shrinks by the panel width: a 2400 px container with a 960 px panel
            // animates to 1440 px.
            animatePlayerWidth(playerContainer.getWidth() - width);
        }
        // Resetear el scroll del panel al tope del contenido
        if (rvFullscreenRelated != null) {
            rvFullscreenRelated.scrollToPosition(0);
        }
    }

    /** Cierra el panel lateral. {@code animated=false} lo oculta al instante (p.ej. al salir de fullscreen). */
    private void closeFullscreenPanel(boolean animated) {
        // Returns early only when the panel is already both closed and not visible.
        if (fullscreenRelatedPanel == null
                || (!fsPanelOpen && fullscreenRelatedPanel.getVisibility() != View.VISIBLE)) return;
        fsPanelOpen = false;
        if (animated) {
            // Uses the measured width when known, otherwise 320 dp, and sets GONE after the
            // slide-out.
            float width = fullscreenRelatedPanel.getWidth() > 0
                    ? fullscreenRelatedPanel.getWidth() : 320
                    * getResources().getDisplayMetrics().density;
            fullscreenRelatedPanel.animate().translationX(width).setDuration(220)
                    .setInterpolator(new AccelerateInterpolator())
                    .withEndAction(() -> fullscreenRelatedPanel.setVisibility(View.GONE))
                    .start();
        } else {
            // Hides at once; the player still animates back to full width below.
            fullscreenRelatedPanel.setVisibility(View.GONE);
        }
        // Devolver el player a ancho completo (-1 = match_parent)
        animatePlayerWidth(-1);
        updateFullscreenMoreCard();
    }

    /**
     * Anima el ancho del player a {@code toWidth}, o regresa a
     * {@code match_parent} si {@code toWidth == -1}. Usa ValueAnimator +
     * setLayoutParams en cada frame; controlsOverlay sigue el mismo ancho.
     */
    private void animatePlayerWidth(int toWidth) {
        if (playerView == null) return;
        // -1 means "back to full width", so the target becomes the container's current width.
        boolean closing = toWidth == -1;
        if (closing) toWidth = playerContainer != null ? playerContainer.getWidth() : 0;
        int fromWidth = playerView.getWidth();
        // When widths are unknown or equal, the width is set at once without animation.
        if (toWidth <= 0 || fromWidth <= 0 || fromWidth == toWidth) {
            setPlayerWidth(closing ? -1 : toWidth);
            return;
        }
        ValueAnimator anim = ValueAnimator.ofInt(fromWidth, toWidth);
        anim.setDuration(260);
        anim.setInterpolator(new DecelerateInterpolator());
        // Each frame writes a fixed pixel width to both views through setPlayerWidth.
        anim.addUpdateListener(a -> setPlayerWidth((Integer) a.getAnimatedValue()));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // At the end MATCH_PARENT is restored so the player follows later size changes.
                if (closing) setPlayerWidth(-1); // recupera MATCH_PARENT
            }
        });
        anim.start();
    }

    /**
     * Aplica un ancho fijo en píxeles, o restaura {@code MATCH_PARENT} si es -1,
     * a playerView y controlsOverlay a la vez.
     */
    private void setPlayerWidth(int width) {
        // Both views take the same width so the overlay stays aligned with the video.
        if (playerView != null) {
            ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            lp.width = width;
            playerView.setLayoutParams(lp);
        }
        if (controlsOverlay != null) {
            ViewGroup.LayoutParams lp = controlsOverlay.getLayoutParams();
            lp.width = width;
            controlsOverlay.setLayoutParams(lp);
        }
    }

    // ── Calidad manual ────────────────────────────────────────────────────────

    /** Muestra la altura real si la tenemos, o la etiqueta de preferencia. */
    private void updateQualityLabel(int height) {
        // With a preference of 0 or less the label reads auto: height 720 gives "Auto (720p)". A
        // fixed 1080 preference shows "1080p", even before a stream sets the height.
        if (btnQuality == null || getContext() == null) return;
        boolean auto = StreamSelector.getPreferredQuality(requireContext()) <= 0;
        String label;
        if (height > 0) {
            label = auto ? "Auto (" + height + "p)" : height + "p";
        } else {
            label = auto ? "Auto" : StreamSelector.getPreferredQuality(requireContext()) + "p";
        }
        btnQuality.setText(label);
    }

    /** Menú con "Automática" + cada altura disponible. */
    private void showQualityMenu() {
        if (getContext() == null) return;
        // Stays empty until a stream has been resolved, and is cleared by an autoplay change.
        if (lastStreamInfo == null) {
            Toast.makeText(requireContext(), "Calidades aún no disponibles",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        List<Integer> heights = StreamSelector.availableHeights(lastStreamInfo);
        if (heights.isEmpty()) {
            // With no heights to offer, the menu is not shown.
            return;
        }
        PopupMenu popup = new PopupMenu(requireContext(), btnQuality);
        int current = StreamSelector.getPreferredQuality(requireContext());
        // Item id 0 is "automatic" and each height uses its own value as id, so the click stores
        // the id directly as the preference.
        popup.getMenu().add(0, 0, 0,
                (current <= 0 ? "✓ " : "") + "Automática (según tu red)");
        int order = 1;
        for (int h : heights) {
            String tag = "";
            // Tags by threshold: 1440 gets " Full HD", 2160 gets " 4K", and 480 gets none.
            if (h >= 2160) tag = " 4K";
            else if (h >= 1080) tag = " Full HD";
            else if (h >= 720) tag = " HD";
            popup.getMenu().add(0, h, order++, (current == h ? "✓ " : "") + h + "p" + tag);
        }
        popup.setOnMenuItemClickListener(item -> {
            // The new preference is saved before the reload, so StreamSelector.select picks it up.
            StreamSelector.setPreferredQuality(requireContext(), item.getItemId());
            // Recarga el stream en caliente conservando la posición.
            reloadStreamWithQuality();
            return true;
        });
        popup.show();
    }

    /** Vuelve a seleccionar y cargar el stream con la calidad nueva, sin reextraer info. */
    private void reloadStreamWithQuality() {
        // Reuses the stored StreamInfo, so the URLs come from the same extraction; a null
        // selection changes nothing.
        if (lastStreamInfo == null || getContext() == null) return;
        StreamSelector.Selection sel = StreamSelector.select(requireContext(), lastStreamInfo);
        if (sel == null) return;
        // The current position is passed as the start, so playback continues where it was.
        long pos = player != null ? player.getCurrentPosition() : 0;
        currentQualityHeight = sel.height;
        updateQualityLabel(sel.height);
        if (playerBuffering != null) playerBuffering.setVisibility(View.VISIBLE);

        streamUrl = sel.videoUrl;
        MediaPlaybackService instance = MediaPlaybackService.getInstance();
        if (instance != null) {
            instance.loadStreamDirect(videoId, sel.videoUrl, sel.audioUrl,
                    videoTitle, channelName, thumbnailUrl, pos);
        } else {
            MediaPlaybackService.play(requireContext(), videoId, sel.videoUrl,
                    sel.audioUrl, videoTitle, channelName, thumbnailUrl, pos);
        }
    }

    // ── Fullscreen ────────────────────────────────────────────────────────────

    /** Returns {@code true} when the player is in fullscreen mode. */
    public boolean isInFullscreen() { return isFullscreen; }

    /** Exits fullscreen mode if currently active. */
    public void exitFullscreen() {
        // Lets the host close fullscreen, for example on back.
        if (isFullscreen) toggleFullscreen();
    }

    /**
     * Permite o bloquea el arrastre del BottomSheet del reproductor.
     * En fullscreen se desactiva; al salir se reactiva.
     */
    private void setBottomSheetDraggable(boolean draggable) {
        // Failures in finding the sheet or its behavior are logged and otherwise ignored.
        try {
            if (getActivity() != null) {
                View bottomSheetContainer = getActivity().findViewById(R.id.bottom_sheet_player);
                if (bottomSheetContainer != null) {
                    BottomSheetBehavior.from(bottomSheetContainer).setDraggable(draggable);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "setBottomSheetDraggable: " + e.getMessage());
        }
    }

    private void toggleFullscreen() {
        // Requires an attached fragment, because it changes the activity's orientation and window.
        if (!isAdded() || getActivity() == null) return;

        isFullscreen = !isFullscreen;

        if (isFullscreen) {
            // Horizontal + fullscreen
            getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Ocultar el contenido y bloquear el arrastre.
            if (mainScrollView != null) mainScrollView.setVisibility(View.GONE);
            // Fondo raíz negro en fullscreen
            if (fragmentRoot != null) fragmentRoot.setBackgroundColor(Color.BLACK);
            // The bottom sheet cannot be dragged while in fullscreen.
            setBottomSheetDraggable(false);
            // El área sobrante (letterbox) debe ser negra
            if (playerView != null) playerView.setShutterBackgroundColor(Color.BLACK);
            updateFullscreenMoreCard();

            // The layout changes are posted so they run after the orientation request and
            // visibility changes above; the isAdded check covers a detach in between.
            playerView.post(() -> {
                if (!isAdded() || getActivity() == null) return;
                ViewGroup.LayoutParams lp = playerView.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(lp);

                ViewGroup.LayoutParams containerLp = playerContainer.getLayoutParams();
                containerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerContainer.setLayoutParams(containerLp);

                if (controlsOverlay != null) {
                    ViewGroup.LayoutParams overlayLp = controlsOverlay.getLayoutParams();
                    overlayLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    controlsOverlay.setLayoutParams(overlayLp);
                }

                // API 30 and later hide the system bars through the insets controller, which
                // brings them back temporarily on a swipe; older versions use immersive-sticky
                // flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsControllerCompat wic = ViewCompat.getWindowInsetsController(
                        getActivity().getWindow().getDecorView());
                    if (wic != null) {
                        wic.hide(WindowInsetsCompat.Type.systemBars());
                        wic.setSystemBarsBehavior(
                            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                } else {
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });

        } else {
            // Vertical + restore
            getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The details content comes back only when leaving fullscreen.
            if (mainScrollView != null) mainScrollView.setVisibility(View.VISIBLE);

            // Al salir de pantalla completa, volver a permitir desplazar el BottomSheet.
            startInFullscreen = false;
            // From here on, startInFullscreen no longer keeps the content hidden in
            // onBottomSheetSlide.
            setBottomSheetDraggable(true);
            // Restaura el color de fondo del tema en el root.
            if (fragmentRoot != null) {
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(
                        android.R.attr.colorBackground, tv, true);
                fragmentRoot.setBackgroundColor(tv.data);
            }
            // The panel closes without animation so it is gone before the layout shrinks back.
            closeFullscreenPanel(false);
            updateFullscreenMoreCard();

            // The portrait player is 220 dp high, so 605 px at density 2.75; the width also goes
            // back to MATCH_PARENT after any panel shrink.
            int heightPx = (int) (220 * getResources().getDisplayMetrics().density);
            ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            lp.height = heightPx;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(lp);

            ViewGroup.LayoutParams containerLp = playerContainer.getLayoutParams();
            // The container wraps the player's fixed height again.
            containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            playerContainer.setLayoutParams(containerLp);

            if (controlsOverlay != null) {
                ViewGroup.LayoutParams overlayLp = controlsOverlay.getLayoutParams();
                overlayLp.height = heightPx;
                overlayLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                controlsOverlay.setLayoutParams(overlayLp);
            }

            // The system bars are restored the same two ways they were hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat wic = ViewCompat.getWindowInsetsController(
                    getActivity().getWindow().getDecorView());
                if (wic != null) {
                    wic.show(WindowInsetsCompat.Type.systemBars());
                }
            } else {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    // ── Descripción expandible ───────────────────────────────────────────────

    private void toggleDescription() {
        // Collapsed text is limited to 3 lines, and expanding removes the limit.
        descriptionExpanded = !descriptionExpanded;
        txtDescription.setMaxLines(descriptionExpanded ? Integer.MAX_VALUE : 3);
        btnExpandDescription.setText(descriptionExpanded ? "Ver menos" : "Ver más");
    }

    // ── SeekBar ───────────────────────────────────────────────────────────────

    private void updateSeekBar() {
        // Skips until onPlayerReady has set the max; positions are milliseconds cast to int.
        if (player == null || !playerReady) return;
        long pos = player.getCurrentPosition();
        seekBar.setProgress((int) pos);
        txtCurrentTime.setText(formatTime(pos));
    }

    private void onPlayerReady() {
        // This runs once per video: the autoplay change resets playerReady for the next one.
        if (player == null || playerReady) return;
        playerReady = true;
        // Media3 reports an unknown duration (for example, live) as a negative value, in which
        // case the max and total label stay as they were.
        long durationMs = player.getDuration();

        if (durationMs > 0) {
            seekBar.setMax((int) durationMs);
            txtTotalTime.setText(formatTime(durationMs));
        }

        updateSeekBar();
        // Starts the 500 ms refresh loop.
        seekHandler.post(seekUpdater);
    }

    // ── Abrir video relacionado ───────────────────────────────────────────────

    private void openVideo(VideoItem item) {
        // Only an AppActivity host can open a video; any other host ignores the click.
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity())
                .playVideo(item.videoId, item.url, item.title,
                           item.channelName, item.getThumbnailHd(), isFullscreen);
        }
    }

    // ── Ventana flotante local ──────────────────────────────────────────────

    private void launchFloatingPlayer() {
        // Without the permission, the settings screen opens for this package and onActivityResult
        // continues the flow.
        if (!Settings.canDrawOverlays(requireContext())) {
            Toast.makeText(requireContext(),
                "Habilita permiso de superposición para la ventana flotante",
                Toast.LENGTH_LONG).show();
            startActivityForResult(
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())),
                OVERLAY_PERMISSION_REQ);
            return;
        }
        startFloatingPlayerService();
    }

    private void startFloatingPlayerService() {
        // PlayerService recibe el videoId limpio en el extra "VID_ID".
        Intent intent = new Intent(requireContext(), PlayerService.class);
        intent.putExtra("VID_ID", videoId);                    // Clean ID
        // The extra is explicitly null.
        intent.putExtra("PLAYLIST_ID", (String) null);
        intent.setAction("com.shapps.ytube.action.playingweb");
        requireContext().startService(intent);

        // Pausar el reproductor del fragment mientras la ventana flotante reproduce
        if (player != null && player.isPlaying()) {
            // Only the fragment's player is paused; the floating service plays separately.
            player.pause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts the floating player only if the permission was actually granted on return.
        if (requestCode == OVERLAY_PERMISSION_REQ) {
            if (Settings.canDrawOverlays(requireContext())) {
                startFloatingPlayerService();
            } else {
                Toast.makeText(requireContext(),
                    "Permiso de superposición necesario para el reproductor flotante",
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    // ── API pública ───────────────────────────────────────────────────────────

    public String getVideoTitle()   { return videoTitle != null ? videoTitle : ""; }
    /**
     * Each getter returns "" instead of null.
     */
    public String getChannelName()  { return channelName != null ? channelName : ""; }
    public String getThumbnailUrl() { return thumbnailUrl != null ? thumbnailUrl : ""; }
    public String getStreamUrl()    { return streamUrl != null ? streamUrl : ""; }
    /**
     * Returns 0 before a controller is connected.
     */
    public long   getCurrentPosition() { return player != null ? player.getCurrentPosition() : 0; }
    public boolean isVideoPlaying() { return player != null && player.isPlaying(); }

    /**
     * Pauses only while playing, and updates the mini-player icon.
     */
    public void pausePlayer() {
        if (player != null && player.isPlaying()) {
            player.pause();
            syncMiniPlayerIcon();
        }
    }

    /**
     * A position of 0 or less plays on from the current position.
     */
    public void resumePlayerFrom(long positionMs) {
        if (player != null) {
            if (positionMs > 0) player.seekTo(positionMs);
            player.play();
            syncMiniPlayerIcon();
        }
    }

    /**
     * Unlike the play button, IDLE here only calls prepare on the current item and does not fetch
     * a new URL.
     */
    public void togglePlayPause() {
        if (player == null) return;
        int st = player.getPlaybackState();
        if (st == Player.STATE_IDLE) {
            player.prepare();
            player.setPlayWhenReady(true);
        } else if (st == Player.STATE_BUFFERING) {
            player.setPlayWhenReady(true);
        } else {
            if (player.isPlaying()) player.pause();
            else player.play();
        }
        if (btnPlayPause != null)
            btnPlayPause.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        syncMiniPlayerIcon();
    }

    /**
     * The seek loop stops first, then the player stops, the service is stopped and the controller
     * future is released, so the fragment needs a new connectToService to play again.
     */
    public void stopAndRelease() {
        seekHandler.removeCallbacks(seekUpdater);
        if (player != null) { player.stop(); player = null; }
        // Detener también el servicio de reproducción para que libere sus recursos.
        if (getContext() != null) {
            getContext().stopService(new Intent(getContext(), MediaPlaybackService.class));
        }
        if (controllerFuture != null) {
            MediaController.releaseFuture(controllerFuture);
            controllerFuture = null;
        }
    }

    /** Sincroniza el icono del mini player en AppActivity. */
    private void syncMiniPlayerIcon() {
        // Only an AppActivity host has a mini player to refresh.
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).refreshMiniPlayerPlayIcon();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String formatTime(long ms) {
        // 0 or less gives "". 215000 ms gives "3:35", and 3725000 ms (62 min) gives "1:02:05".
        if (ms <= 0) return "";
        long s = ms / 1000, m = s / 60; s %= 60;
        if (m < 60) return String.format("%d:%02d", m, s);
        return String.format("%d:%02d:%02d", m / 60, m % 60, s);
    }

    private static String formatViews(long n) {
        // One decimal in the default locale: 1500 gives "1.5K" and 999 gives "999".
        if (n >= 1_000_000_000) return String.format("%.1fB", n / 1e9);
        if (n >= 1_000_000)     return String.format("%.1fM", n / 1e6);
        if (n >= 1_000)         return String.format("%.1fK", n / 1e3);
        return String.valueOf(n);
    }

    /**
     * Same thresholds as formatViews with a " subscribers" suffix.
     */
    private static String formatSubs(long n) {
        if (n >= 1_000_000_000) return String.format("%.1fB subscribers", n / 1e9);
        if (n >= 1_000_000)     return String.format("%.1fM subscribers", n / 1e6);
        if (n >= 1_000)         return String.format("%.1fK subscribers", n / 1e3);
        return n + " subscribers";
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onStart() {
        // onViewCreated has already started a connection, so this reconnects only when no future
        // exists or it was cancelled, as after stopAndRelease.
        super.onStart();
        // Reconectar al service si no hay conexión activa
        if (controllerFuture == null || controllerFuture.isCancelled()) {
            connectToService();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No se detiene el player al salir: la reproducción sigue en el servicio
    }

    @Override
    public void onDestroy() {
        // Callbacks are removed first so no delayed hide or seek refresh runs on a destroyed
        // fragment.
        super.onDestroy();
        seekHandler.removeCallbacks(seekUpdater);
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(autoplayReceiver);
        } catch (Exception ignored) {}
        // shutdown lets queued jobs finish but accepts no new ones; their posted results check
        // isAdded before touching views.
        executor.shutdown();
        streamExecutor.shutdown();  // liberar hilo en background
        fragmentDestroyed = true;
        // The future is released, which disconnects the controller from the service while playback
        // goes on there.
        ListenableFuture<MediaController> future = controllerFuture;
        if (future != null) {
            MediaController.releaseFuture(future);
            controllerFuture = null;
        }
        player = null;  // limpiar referencia
    }

    /**
     * Actualiza la UI del video actual con los datos recibidos del autoplay.
     * Se llama desde el BroadcastReceiver de AUTOPLAY_CHANGED.
     * No solicita stream: solo refresca la UI y los detalles.
     *
     * @param newVideoId  ID del nuevo video
     * @param newTitle    Título del nuevo video
     * @param newArtist   Artista/Canal del nuevo video
     * @param newThumb    URL del thumb del nuevo video
     */
    private void handleAutoplayChanged(String newVideoId, String newTitle,
                                       String newArtist, String newThumb) {
        // An empty id or a detached fragment ignores the broadcast.
        if (newVideoId == null || newVideoId.isEmpty()) return;
        if (!isAdded() || getActivity() == null) return;

        // Actualizar los datos internos; the new video's READY sets the seek bar again.
        this.videoId       = newVideoId;
        // Cleared so the next READY runs onPlayerReady again for the new duration; the seek loop
        // skips updates in the meantime.
        playerReady = false;
        this.videoUrl      = "https://www.youtube.com/watch?v=" + newVideoId;
        this.videoTitle    = newTitle;
        this.channelName   = newArtist;
        this.thumbnailUrl  = newThumb;

        // Actualizar UI
        if (txtVideoTitle != null) txtVideoTitle.setText(newTitle != null ? newTitle : "");
        if (txtChannelName != null) txtChannelName.setText(newArtist != null ? newArtist : "");
        // The meta line stays empty until loadVideoDetails fills it in.
        if (txtVideoMeta != null) txtVideoMeta.setText("");

        // Limpiar descripción mientras carga
        if (txtDescription != null) {
            // The description collapses to 3 lines for the new video.
            txtDescription.setText("");
            txtDescription.setMaxLines(3);
            descriptionExpanded = false;
        }
        if (btnExpandDescription != null) {
            btnExpandDescription.setVisibility(View.GONE);
        }

        // Volver el scroll al inicio para el nuevo video
        if (mainScrollView instanceof NestedScrollView) {
            ((NestedScrollView) mainScrollView).scrollTo(0, 0);
        }

        // Limpiar comentarios y relacionados mientras carga el nuevo set
        if (commentAdapter != null) commentAdapter.setComments(new ArrayList<>());
        // The lists are emptied so the previous video's items do not show while loading.
        if (relatedAdapter != null) relatedAdapter.setVideos(new ArrayList<>());
        // También limpia el panel de "más videos" de fullscreen
        if (fullscreenRelatedAdapter != null) fullscreenRelatedAdapter.setVideos(new ArrayList<>());
        fullscreenRelatedList.clear();
        // The previous video's streams cannot be reused for this one.
        lastStreamInfo = null;          // la calidad del stream anterior ya no aplica
        currentQualityHeight = 0;
        // With the list empty, the card is hidden.
        updateFullscreenMoreCard();     // oculta la card hasta cargar el nuevo set de relacionados

        // Actualizar estado favorito
        isFavorite = false;
        // The favorite highlight is cleared without checking the store for the new id.
        if (imgFavorite != null) imgFavorite.clearColorFilter();

        // Cargar metadatos completos via NewPipeExtractor
        loadVideoDetails();

        Log.i(TAG, "[AUTOPLAY-UI] UI actualizada para: " + newVideoId);
    }

    // ── Menú contextual para videos relacionados ─────────────────────────────

    /**
     * Abre el menú contextual para un video relacionado.
     * Ofrece Descargar, Favoritos, Ver Letras, ventana flotante y Compartir.
     */
    private void showRelatedVideoMenu(VideoItem video, View anchor) {
        // The AppCompat popup inflates the shared video context menu anchored to the row.
        androidx.appcompat.widget.PopupMenu popup =
                new androidx.appcompat.widget.PopupMenu(requireContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.video_context_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();

            if (id == R.id.action_download) {
                // Abrir DownloadActivity con el link del video relacionado
                Intent downloadIntent = new Intent(requireContext(), DownloadActivity.class);
                // The download link is built from the related video's id.
                downloadIntent.putExtra("link", "https://www.youtube.com/watch?v=" + video.videoId);
                startActivity(downloadIntent);
                return true;

            } else if (id == R.id.action_favorite) {
                // The favorite is added with the duplicate check in addRelatedToFavorites.
                addRelatedToFavorites(video);
                return true;

            } else if (id == R.id.action_lyrics) {
                // With no id, the item is consumed without opening anything.
                if (video.videoId != null && !video.videoId.isEmpty()) {
                    Intent lyricsIntent = new Intent(requireContext(), PlayerLyricsActivity.class);
                    lyricsIntent.putExtra("video_id", video.videoId);
                    lyricsIntent.putExtra("online_mode", true);
                    startActivity(lyricsIntent);
                }
                return true;

            } else if (id == R.id.action_popup) {
                // Abrir OpcionesD en modo ventana flotante
                Intent opcIntent = new Intent(requireContext(), OpcionesD.class);
                // Passes the item's url as stored, which may be null.
                opcIntent.putExtra("link", video.url);
                opcIntent.putExtra("popup_mode", true);
                startActivity(opcIntent);
                return true;

            } else if (id == R.id.action_share) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        video.url != null ? video.url : "https://www.youtube.com/watch?v=" + video.videoId);
                startActivity(Intent.createChooser(shareIntent,
                        getString(R.string.menu_share)));
                return true;
            }

            // Unknown items are left unconsumed.
            return false;
        });

        popup.show();
    }

    /**
     * Agrega un video relacionado a la lista de favoritos directamente
     * desde los SharedPreferences, sin abrir OpcionesD.
     */
    private void addRelatedToFavorites(VideoItem video) {
        Context ctx = requireContext();
        SharedPreferences prefs =
                ctx.getSharedPreferences("ValoresUser", Context.MODE_PRIVATE);
        // "nu" holds how many favorite slots exist; slots are numbered from 1.
        int count = ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                       .getInt("nu", 0);

        // Verificar si ya existe en favoritos
        for (int i = 1; i <= count; i++) {
            String storedUrl = prefs.getString(i + "url3", "");
            // The duplicate check compares each slot's "url3" (the thumbnail) with this video's HD
            // thumbnail or its id.
            if (video.getThumbnailHd().equals(storedUrl)
                    || video.videoId.equals(storedUrl)) {
                Toast.makeText(ctx,
                        getString(R.string.already_in_favorites), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Agregar como nuevo favorito
        int newCount = count + 1;
        // Written to both url1 and url3, as toggleFavorite does with its thumbnail.
        String thumbHd = video.getThumbnailHd();
        String videoUrl = video.url != null ? video.url
                : "https://www.youtube.com/watch?v=" + video.videoId;

        // Uses the same key layout as toggleFavorite: count + 1 as the prefix for url0 to url4.
        prefs.edit()
            .putString(newCount + "url0", videoUrl)
            .putString(newCount + "url1", thumbHd)
            .putString(newCount + "url2", video.channelName)
            .putString(newCount + "url3", thumbHd)
            .putString(newCount + "url4", video.title)
            .apply();

        // The counter moves to the new slot after the entry is written.
        ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
           .edit().putInt("nu", newCount).apply();

        // Notificar al FavoFragment si está activo
        if (FavoFragment.adapter != null) {
            // The open favorites list is updated in place when its static adapter is set.
            FavoFragment.adapter.add(
                videoUrl, thumbHd, video.channelName, thumbHd, video.title);
            if (FavoFragment.VistaMain != null) {
                FavoFragment.VistaMain
                    .setVisibility(View.GONE);
            }
        }
        // Confirms with the related video's title.
        Toast.makeText(ctx, getString(R.string.added_fav_short, video.title),
                Toast.LENGTH_SHORT).show();
    }

    // ── onResume: reanudar si se pausó por las letras ─────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        // Si se pausó el player al abrir las letras, reanudarlo aquí
        if (pausedForLyrics && player != null) {
            // Restarts only when the lyrics action paused playback, then clears the flag.
            player.play();
            pausedForLyrics = false;
        }
    }

    // ── Mini player ───────────────────────────────────────────────────────────

    /**
     * Expande el BottomSheet al presionar el overlay del mini player.
     * Delega en AppActivity.
     */
    private void expandBottomSheet() {
        // Expanding is left to AppActivity, which owns the sheet.
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).expandPlayer();
        }
    }

    // ── Animación BottomSheet (SlideUp) ───────────────────────────────────────────

    /**
     * Llamado desde AppActivity cuando el BottomSheet se desliza.
     * Controla visibilidad y opacidad del reproductor y del contenido:
     *   slideOffset <= 0    → BS colapsado (contenido y controles ocultos)
     *   slideOffset >= 0.95 → BS expandido (reproductor y contenido visibles)
     */
    public void onBottomSheetSlide(float slideOffset) {
        // Called by AppActivity before the views may exist; it does nothing until both are bound.
        if (playerContainer == null || mainScrollView == null) return;

        // At 0.95 and above, the player and controls are fully shown, and the details too unless
        // fullscreen keeps them hidden.
        if (slideOffset >= 0.95f) {
            // BS casi expandido: mostrar reproductor completo
            playerContainer.setVisibility(View.VISIBLE);
            playerContainer.setAlpha(1f);
            // The controls hidden on collapse come back with the expanded sheet.
            if (controlsOverlay != null) controlsOverlay.setVisibility(View.VISIBLE);
            if (!isFullscreen && !startInFullscreen) {
                mainScrollView.setVisibility(View.VISIBLE);
                mainScrollView.setAlpha(1f);
            }
        } else if (slideOffset <= 0f) {
            // BS colapsado: ocultar contenido
            playerContainer.setVisibility(View.VISIBLE);
            // Between -1 and 0 the alpha is offset + 1: -0.5 gives 0.5, and 0 gives full opacity
            // at the collapsed height.
            playerContainer.setAlpha(Math.max(0f, slideOffset + 1f)); // fade-out
            mainScrollView.setVisibility(View.GONE);
            // Ocultar también los controles al colapsar
            if (controlsOverlay != null) controlsOverlay.setVisibility(View.GONE);
        } else {
            // Deslizamiento en curso: animar fade del player
            float playerAlpha = Math.min(slideOffset * 2f, 1f);
            // While sliding, the alpha is min(offset × 2, 1): 0.3 gives 0.6, and 0.5 or more gives
            // 1.
            playerContainer.setVisibility(View.VISIBLE);
            playerContainer.setAlpha(playerAlpha);
            if (!isFullscreen && !startInFullscreen) {
                mainScrollView.setVisibility(View.VISIBLE);
                mainScrollView.setAlpha(playerAlpha);
            }
        }
    }
}
