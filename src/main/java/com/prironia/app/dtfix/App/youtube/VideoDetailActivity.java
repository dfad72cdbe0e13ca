/*
 * Shows one video with an in-app player, its details, comments and related videos. onCreate reads
 * the id and display strings from the launching Intent and then wires views, player and action
 * buttons. Two jobs on a two-thread pool each fetch the video's StreamInfo: one picks a playable
 * URL and starts the ExoPlayer, the other fills description, meta line, avatar, comments and up to
 * ten related items. Each job posts its result to the main thread and drops it if the activity is
 * already destroyed. Related items without a duration get one more fetch each, kept from repeating
 * by an in-flight set and a cache. A 500 ms loop drives the seek bar once playback is first ready,
 * and the custom overlay hides itself three seconds after playback starts.
 */
package com.prironia.app.dtfix.App.youtube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.PlayerService;
import com.prironia.app.dtfix.download.DownloadActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.comments.CommentsInfo;
import org.schabi.newpipe.extractor.comments.CommentsInfoItem;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Vista de detalles de un video de YouTube con reproductor in-app.
 */
public class VideoDetailActivity extends AppCompatActivity {

    private static final String TAG = "VideoDetailActivity";
    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches it to
     * decide whether to start the floating player.
     */
    private static final int OVERLAY_PERMISSION_REQ = 9001;

    // ─── Reproductor ─────────────────────────────────────────────────────────
    private ExoPlayer player;
    private PlayerView playerView;
    private View playerContainer;
    private View controlsOverlay;
    private ImageView btnPlayPause;
    private SeekBar seekBar;
    private TextView txtCurrentTime;
    private TextView txtTotalTime;
    private ProgressBar playerBuffering;
    /**
     * Mirrors the player's playing state as reported by onIsPlayingChanged; the play/pause button
     * asks the player directly instead of reading this.
     */
    private boolean isPlaying = false;
    private NestedScrollView mainScrollView;
    /**
     * Flipped by every toggleFullscreen call and decides which branch (enter or leave) runs.
     */
    private boolean isFullscreen = false;
private ProgressBar detailLoadingBar;

    /**
     * Tracks the overlay's intended state, not its current alpha during a fade; initViews sets it
     * to false to match the transparent overlay.
     */
    private boolean controlsVisible = true;
    /**
     * Posting controlsHideRunnable here hides the overlay; scheduleHideControls removes any
     * pending copy before posting, so at most one is queued at a time.
     */
    private final Handler controlsHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable controlsHideRunnable = this::hideControlsAnimated;

private TextView btnQuality;

    // ─── UI ──────────────────────────────────────────────────────────────────
    private TextView txtVideoTitle;
    private TextView txtVideoMeta;
    private TextView txtChannelName;
    private TextView txtDescription;
    private TextView btnExpandDescription;
    private boolean descriptionExpanded = false;

    private ImageView imgChannelAvatar;
    private ImageView imgFavorite;
    private boolean isFavorite = false;

    private RecyclerView rvComments;
    private CommentAdapter commentAdapter;

    private RecyclerView rvRelated;
    private VideoAdapter relatedAdapter;

    /**
     * Two threads let fetchStreamUrl and loadVideoDetails run at the same time; duration lookups
     * for related items queue behind them. onDestroy shuts the pool down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Worker threads use this to touch views, which may only be changed on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ─── Datos del video ─────────────────────────────────────────────────────
    private String videoId;
    private String videoUrl;
    private String videoTitle;
    private String channelName;
    private String thumbnailUrl;
    private String streamUrl;
    /**
     * Set once, on the first STATE_READY; it keeps the seek bar max from being set again and stops
     * updateSeekBar from reading the player before a duration is known.
     */
    private boolean playerReady = false;
    /**
     * Video id to resolved duration in seconds; a stored 0 means the lookup found no positive
     * duration. Any entry, even 0, stops another lookup for that id. Written on worker threads and
     * read on the main thread, so it is concurrent.
     */
    private final Map<String, Long> relatedDurationCache = new ConcurrentHashMap<>();
    /**
     * Ids whose duration lookup is in flight; add returns false for an id already present, which
     * skips the duplicate. Each entry is removed when its lookup ends, whether it succeeded or
     * failed.
     */
    private final Set<String> relatedDurationRequests = ConcurrentHashMap.newKeySet();

    // ─── Seek bar ────────────────────────────────────────────────────────────
    private final Handler seekHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 500 ms, so once started it runs until removed: seek-bar dragging pauses
     * it and onDestroy removes it.
     */
    private final Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            updateSeekBar();
            seekHandler.postDelayed(this, 500);
        }
    };

    // ─────────────────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        Intent intent = getIntent();
        videoId = intent.getStringExtra("video_id");
        videoUrl = intent.getStringExtra("video_url");
        videoTitle = intent.getStringExtra("video_title");
        channelName = intent.getStringExtra("channel");
        thumbnailUrl = intent.getStringExtra("thumbnail");

        // Without an id there is nothing to fetch, so the activity closes before any view or
        // player is created.
        if (videoId == null || videoId.isEmpty()) {
            finish();
            return;
        }

        // The order matters: initPlayer uses views bound in initViews and itself starts
        // fetchStreamUrl, and setupActions needs imgFavorite and imgChannelAvatar.
        initViews();
        initPlayer();
        setupActions();
        loadVideoDetails();
    }

    // ─── Inicialización ──────────────────────────────────────────────────────

    private void initViews() {
        playerView = findViewById(R.id.playerView);
        playerContainer = findViewById(R.id.playerContainer);
        controlsOverlay = findViewById(R.id.playerControlsOverlay);
        btnPlayPause = findViewById(R.id.btnPlayPause);
       seekBar = findViewById(R.id.playerSeekBar);
        txtCurrentTime = findViewById(R.id.txtCurrentTime);
        txtTotalTime = findViewById(R.id.txtTotalTime);
        playerBuffering = findViewById(R.id.playerBuffering);
btnQuality = findViewById(R.id.btnQuality);
mainScrollView = findViewById(R.id.mainScrollView);
// Any finger-down on the scrolling details area fades the player overlay out if it is showing.
mainScrollView.setOnTouchListener((v, event) -> {
                                  if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                                  if (controlsVisible) hideControlsAnimated();
                                  }
                                  return false; // false = dejar que el scroll funcione normalmente
                                  });
        txtVideoTitle = findViewById(R.id.txtVideoTitle);
        txtVideoMeta = findViewById(R.id.txtVideoMeta);
        txtChannelName = findViewById(R.id.txtChannelName);
        txtDescription = findViewById(R.id.txtDescription);
        btnExpandDescription = findViewById(R.id.btnExpandDescription);
        imgChannelAvatar = findViewById(R.id.imgChannelAvatar);
        imgFavorite = findViewById(R.id.imgFavorite);
detailLoadingBar = findViewById(R.id.detailLoadingBar);

        rvComments = findViewById(R.id.rvComments);
        rvRelated = findViewById(R.id.rvRelated);

        // Intent values fill the header right away; loadVideoDetails later replaces the channel
        // line with the uploader name plus subscriber count when that text is non-empty.
        if (videoTitle != null) txtVideoTitle.setText(videoTitle);
        if (channelName != null) txtChannelName.setText(channelName);

        View btnFullscreen = findViewById(R.id.btnFullscreen);
        if (btnFullscreen != null) {
            btnFullscreen.setOnClickListener(v -> toggleFullscreen());
        }
        btnExpandDescription.setOnClickListener(v -> toggleDescription());

        // Comentarios RecyclerView
        commentAdapter = new CommentAdapter();
        rvComments.setLayoutManager(new LinearLayoutManager(this));
        rvComments.setAdapter(commentAdapter);
        rvComments.setNestedScrollingEnabled(false);

        // Videos relacionados
        relatedAdapter = new VideoAdapter(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoItem item) {
                openVideo(item);
            }

            @Override
            public void onMenuClick(VideoItem item, View anchor) {
            }
        });
        rvRelated.setLayoutManager(new LinearLayoutManager(this));
        rvRelated.setAdapter(relatedAdapter);
        rvRelated.setNestedScrollingEnabled(false);

        // Ocultar controles al inicio
        controlsOverlay.setAlpha(0f);
        controlsVisible = false;
    }

    private void initPlayer() {
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        playerView.setUseController(false); // usamos nuestros propios controles

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Listener callbacks are posted to the main handler before views are changed.
                mainHandler.post(() -> {
                    playerBuffering.setVisibility(
                            playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                    // Only the first READY sets up the seek bar. For example, a duration of 215000
                    // ms gives a max of 215000 and a total of "3:35", and starts the 500 ms
                    // updater.
                    if (playbackState == Player.STATE_READY && !playerReady) {
                        playerReady = true;
                        long dur = player.getDuration();
                        seekBar.setMax((int) dur);
                        txtTotalTime.setText(formatTime(dur));
                        seekHandler.post(seekUpdater);
                    }
                });
            }

            @Override
            public void onIsPlayingChanged(boolean playing) {
                mainHandler.post(() -> {
                    isPlaying = playing;
                    btnPlayPause.setImageResource(
                            playing ? android.R.drawable.ic_media_pause
                                    : android.R.drawable.ic_media_play);
                    // Starting playback arms the 3-second auto-hide; pausing does not arm it, so
                    // the overlay stays up while paused.
                    if (playing) scheduleHideControls();
                });
            }
        });

        // Play/Pause
        btnPlayPause.setOnClickListener(v -> {
            // Reads the player's live state rather than the isPlaying field, which is updated
            // through a posted callback and can lag.
            if (player.isPlaying()) player.pause();
            else player.play();
        });

        // Tap en el reproductor muestra/oculta controles
        playerView.setOnClickListener(v -> toggleControls());

        // SeekBar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // Only user drags seek; the updater's setProgress calls arrive with fromUser
                // false, so they never feed back into seekTo.
                if (fromUser) {
                    player.seekTo(progress);
                    txtCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
                // Stops the 500 ms updater while the thumb is held so it does not jump back to the
                // playback position under the finger.
                seekHandler.removeCallbacks(seekUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
                seekHandler.post(seekUpdater);
            }
        });

        // Stream resolution starts only after the player and its listener exist, because its
        // result calls setMediaItem and play.
        fetchStreamUrl();
    }

    /**
     * Obtiene la URL de stream del video usando NewPipe.
     */
    private void fetchStreamUrl() {
        // The buffering spinner covers the network fetch; both the success and failure posts hide
        // it again.
        playerBuffering.setVisibility(View.VISIBLE);
        executor.execute(() -> {
            try {
                StreamingService service = NewPipe.getService(0); // YouTube
                String url = "https://www.youtube.com/watch?v=" + videoId;
                StreamInfo streamInfo = StreamInfo.getInfo(service, url);

                // Prioridad: stream de video de hasta 720p con la mayor altura
                String bestUrl = null;
                long bestRes = 0;

                // Picks the tallest video stream no taller than 720. Heights 360, 720 and 1080
                // give 720. Because bestRes starts at 0, a stream reporting height 0 is never
                // picked here.
                for (VideoStream vs : streamInfo.getVideoStreams()) {
                    long height = vs.getHeight();
                    if (height <= 720 && height > bestRes) {
                        bestRes = height;
                        bestUrl = vs.getContent();
                    }
                }

                // Fallback: cualquier stream de video
                if (bestUrl == null && !streamInfo.getVideoStreams().isEmpty()) {
                    bestUrl = streamInfo.getVideoStreams().get(0).getContent();
                }

                if (bestUrl == null && !streamInfo.getAudioStreams().isEmpty()) {
                    bestUrl = streamInfo.getAudioStreams().get(0).getContent();
                }

                String finalUrl = bestUrl;

                mainHandler.post(() -> {
                    // The page may have closed while the stream was resolved.
                    if (isDestroyed()) return;
                    playerBuffering.setVisibility(View.GONE);
                    // A null URL here means the extractor returned neither video nor audio
                    // streams.
                    if (finalUrl != null) {
                        streamUrl = finalUrl;
                        MediaItem mediaItem = MediaItem.fromUri(finalUrl);
                        player.setMediaItem(mediaItem);
                        player.prepare();
                        player.play();
                        // This page plays with its own player only: the background service is
                        // not started beside it, which would play the audio a second time.
                    } else {
                        Toast.makeText(this, getString(R.string.error_stream_not_found), Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                mainHandler.post(() -> {
                    // The page may have closed while the stream was resolved.
                    if (isDestroyed()) return;
                    playerBuffering.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.error_loading_video, e.getMessage()), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

/**
 * Runs its own StreamInfo request for the same URL, separate from fetchStreamUrl's, and fills
 * everything on the page except the player.
 */
private void loadVideoDetails() {
    if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.VISIBLE);
    executor.execute(() -> {
        try {
            StreamingService service = NewPipe.getService(0);
            String url = "https://www.youtube.com/watch?v=" + videoId;
            StreamInfo info = StreamInfo.getInfo(service, url);

            // Descripción
            String description = "";
            if (info.getDescription() != null) {
                description = info.getDescription().getContent();
            }
            // Text with both angle brackets is treated as HTML and reduced to plain text; other
            // text is only trimmed.
            if (description.contains("<") && description.contains(">")) {
                description = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT).toString().trim();
            } else {
                description = description.trim();
            }

            // Meta: vistas + fecha
            final long viewCount = info.getViewCount();
            String uploadDate;
            // The site's own textual date comes first; otherwise the parsed date is shown as an
            // ISO yyyy-MM-dd string; otherwise no date.
            if (info.getTextualUploadDate() != null && !info.getTextualUploadDate().isEmpty()) {
                uploadDate = info.getTextualUploadDate();
            } else if (info.getUploadDate() != null) {
                uploadDate = info.getUploadDate().offsetDateTime().toLocalDate().toString();
            } else {
                uploadDate = "";
            }
            // For example, 1,500,000 views and a date give "1.5M vistas  ·  " followed by the
            // date, where the decimal mark follows the default locale. The separator is added only
            // when both parts exist; with zero views the meta is just the date.
            String meta = viewCount > 0 ? formatViews(viewCount) + " vistas" : "";
            if (!uploadDate.isEmpty()) meta += (meta.isEmpty() ? "" : "  ·  ") + uploadDate;

            // Avatar — la imagen de mayor altura entre 48 y 240 px
            String avatarUrl = "";
            try {
                List<org.schabi.newpipe.extractor.Image> avatars = info.getUploaderAvatars();
                if (avatars != null && !avatars.isEmpty()) {
                    org.schabi.newpipe.extractor.Image best = avatars.get(0);
                    for (org.schabi.newpipe.extractor.Image img : avatars) {
                        if (img.getHeight() >= 48 && img.getHeight() <= 240) {
                            if (img.getHeight() > best.getHeight()) best = img;
                        }
                    }
                    avatarUrl = best.getUrl();
                }
            } catch (Exception ignored) {}

            // Suscriptores
            String channelSubs = info.getUploaderName() != null ? info.getUploaderName() : "";
            long subs = info.getUploaderSubscriberCount();
            if (subs > 0) channelSubs += " · " + formatSubs(subs);

            // Comentarios
            List<CommentItem> comments = new ArrayList<>();
            // Comments come from a separate request, and only its first page of items is read; any
            // failure leaves the list empty while the rest of the page still loads.
            try {
                CommentsInfo commentsInfo = CommentsInfo.getInfo("https://www.youtube.com/watch?v=" + videoId);
                if (commentsInfo != null && commentsInfo.getRelatedItems() != null) {
                    for (CommentsInfoItem ci : commentsInfo.getRelatedItems()) {
                        String text = ci.getCommentText() != null ? ci.getCommentText().getContent() : "";
                        if (text.contains("<")) {
                                text = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT).toString();
                        }
                        String commentAvatar = "";
                        try {
                            List<org.schabi.newpipe.extractor.Image> comAvatars = ci.getUploaderAvatars();
                            if (comAvatars != null && !comAvatars.isEmpty()) {
                                commentAvatar = comAvatars.get(0).getUrl();
                            }
                        } catch (Exception ignored) {}
                        // Missing names and dates become empty strings, and a like count of zero
                        // or less is shown as "0".
                        comments.add(new CommentItem(
                                ci.getUploaderName() != null ? ci.getUploaderName() : "",
                                commentAvatar,
                                text,
                                ci.getLikeCount() > 0 ? String.valueOf(ci.getLikeCount()) : "0",
                                ci.getTextualUploadDate() != null ? ci.getTextualUploadDate() : ""));
                    }
                }
            } catch (Exception ignored) {}

            // Videos relacionados
            List<VideoItem> related = new ArrayList<>();
            // Only stream items are kept; other kinds of related item are skipped.
            if (info.getRelatedItems() != null) {
                for (org.schabi.newpipe.extractor.InfoItem item : info.getRelatedItems()) {
                    if (item instanceof org.schabi.newpipe.extractor.stream.StreamInfoItem) {
                        org.schabi.newpipe.extractor.stream.StreamInfoItem si =
                                (org.schabi.newpipe.extractor.stream.StreamInfoItem) item;

                        String thumb = "";
                        try {
                            List<org.schabi.newpipe.extractor.Image> thumbs = si.getThumbnails();
                            if (!thumbs.isEmpty()) {
                                org.schabi.newpipe.extractor.Image best = thumbs.get(0);
                                for (org.schabi.newpipe.extractor.Image img : thumbs) {
                                    // The thumbnail is the tallest image offered, with no upper
                                    // limit, unlike the avatar rule above.
                                    if (img.getHeight() > best.getHeight()) best = img;
                                }
                                thumb = best.getUrl();
                            }
                        } catch (Exception ignored) {}

                        // Avatar del canal del video relacionado
                        String itemAvatarUrl = "";
                        try {
                            List<org.schabi.newpipe.extractor.Image> itemAvatars = si.getUploaderAvatars();
                            if (itemAvatars != null && !itemAvatars.isEmpty()) {
                                itemAvatarUrl = itemAvatars.get(0).getUrl();
                            }
                        } catch (Exception ignored) {}

                        String rId = "";
                        try {
                            rId = si.getUrl();
                            // Pulls the 11-character id after "v=" or "youtu.be/". If nothing
                            // matches, rId keeps the whole URL; if getUrl throws, rId is empty and
                            // resolveMissingRelatedDurations later skips the item.
                            Matcher m = Pattern.compile("(?:v=|youtu\\.be/)([\\w-]{11})").matcher(rId);
                            if (m.find()) rId = m.group(1);
                        } catch (Exception ignored) {
                            rId = "";
                        }

                        // A non-positive duration is stored as 0 with empty text, which marks the
                        // item for resolveMissingRelatedDurations after it is shown.
                        long durationSeconds = si.getDuration();
                        if (durationSeconds <= 0) durationSeconds = 0;
                        String durationText = durationSeconds > 0
                            ? YouTubeDataService.formatDuration(durationSeconds)
                            : "";

                    VideoItem.Builder builder = new VideoItem.Builder()
                        .videoId(rId)
                        .url(si.getUrl() != null && si.getUrl().startsWith("http") ? si.getUrl() 
                            : "https://www.youtube.com/watch?v=" + rId)
                        .title(si.getName())
                        .channelName(si.getUploaderName() != null ? si.getUploaderName() : "")
                        .channelAvatarUrl(itemAvatarUrl)
                        .thumbnailUrl(thumb)
                        .durationSeconds(durationSeconds)
                        .duration(durationText)
                        .viewCountText(si.getViewCount() > 0
                            ? formatViews(si.getViewCount()) : "")
                        .publishedTimeText(si.getTextualUploadDate() != null
                            ? si.getTextualUploadDate() : "");
                    VideoItem relatedItem = builder.build();

                    Log.d("VideoDetailActivity", "Related item parsed: id=" + rId +
                        " durationSecs=" + durationSeconds +
                        " durationText=" + durationText +
                        " title=" + si.getName());

                    related.add(relatedItem);
                    }
                }
            }

            // At most ten related items are shown; subList returns a view over the first ten, not
            // a copy.
            List<VideoItem> limitedRelated = related.size() > 10 ? related.subList(0, 10) : related;

            // Effectively final copies so the posted lambda can capture them.
            final String finalMeta = meta;
            final String finalDesc = description;
            final String finalChannel = channelSubs;
            final String finalAvatar = avatarUrl;
            final List<CommentItem> finalComments = comments;
            final List<VideoItem> finalRelated = limitedRelated;

            // The activity may have been destroyed while the fetch ran; posting to it then would
            // touch released views. Empty values leave what onCreate already showed.
            mainHandler.post(() -> {
                if (isDestroyed()) return;
                if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.GONE);
                if (!finalMeta.isEmpty()) txtVideoMeta.setText(finalMeta);
                if (!finalChannel.isEmpty()) txtChannelName.setText(finalChannel);
                if (!finalDesc.isEmpty()) {
                    txtDescription.setText(finalDesc);
                    btnExpandDescription.setVisibility(View.VISIBLE);
                }
                // Cargar avatar con Glide + circleCrop
                if (!finalAvatar.isEmpty()) {
                    Glide.with(this)
                        .load(finalAvatar)
                        .circleCrop()
                        .placeholder(R.drawable.circle_avatar_bg)
                        .into(imgChannelAvatar);
                }
                if (!finalComments.isEmpty()) commentAdapter.setComments(finalComments);
                // Durations are resolved only after the adapter holds the list, because each
                // lookup finds its row again by id through the adapter.
                if (!finalRelated.isEmpty()) {
                    relatedAdapter.setVideos(finalRelated);
                    resolveMissingRelatedDurations(finalRelated);
                }
            });

        } catch (Exception e) {
            // On failure only the loading bar is hidden; the title and channel from the Intent
            // stay on screen.
            mainHandler.post(() -> {
                if (isDestroyed()) return;
                if (detailLoadingBar != null) detailLoadingBar.setVisibility(View.GONE);
            });
        }
    });
}

/**
 * Checks at most the first ten items and starts a lookup only for one that has an id, has no
 * positive duration, has no cached result and is not already in flight.
 */
private void resolveMissingRelatedDurations(List<VideoItem> relatedItems) {
    if (relatedItems == null || relatedItems.isEmpty()) return;
    int maxResolve = Math.min(10, relatedItems.size());
    for (int i = 0; i < maxResolve; i++) {
        VideoItem item = relatedItems.get(i);
        if (item == null || item.videoId == null || item.videoId.isEmpty()) continue;
        if (item.durationSeconds > 0) continue;
        if (relatedDurationCache.containsKey(item.videoId)) continue;
        // add both tests and claims the id in one step, so two passes over the same list start
        // only one lookup per id.
        if (!relatedDurationRequests.add(item.videoId)) continue;
        resolveRelatedDurationAsync(item);
    }
}

/**
 * Fetches the related video's full StreamInfo just to read its duration; the result is cached even
 * when it is 0, so that id is not looked up again.
 */
private void resolveRelatedDurationAsync(VideoItem item) {
    executor.execute(() -> {
        try {
            StreamingService service = NewPipe.getService(0);
            String relatedUrl = (item.url != null && item.url.startsWith("http"))
                ? item.url
                : "https://www.youtube.com/watch?v=" + item.videoId;
            StreamInfo relatedInfo = StreamInfo.getInfo(service, relatedUrl);
            long duration = relatedInfo.getDuration();
            if (duration <= 0) duration = 0;
            relatedDurationCache.put(item.videoId, duration);
            if (duration > 0) {
                // formatTime expects milliseconds, so seconds are scaled first: 245 s becomes
                // 245000 ms and "4:05".
                String durationText = formatTime(duration * 1000L);
                // The item is changed on the main thread, where the adapter reads it. The position
                // is looked up again by id there because the list may have been replaced since.
                final long seconds = duration;
                mainHandler.post(() -> {
                    item.setDurationSeconds(seconds);
                    item.setDuration(durationText);
                    int position = relatedAdapter.findVideoPositionById(item.videoId);
                    if (position >= 0) relatedAdapter.notifyItemChanged(position);
                });
            }
        } catch (Exception ignored) {
        } finally {
            // Clears the in-flight mark on every path; after a failure no cache entry exists, so a
            // later pass could try that id again.
            relatedDurationRequests.remove(item.videoId);
        }
    });
}


    // ─── Acciones ────────────────────────────────────────────────────────────

    private void setupActions() {
        // Descargar → abre DownloadActivity con el link de YouTube
        LinearLayout btnDownload = findViewById(R.id.btnActionDownload);
        // Hands the download page a watch link built from the id under the "link" extra.
        btnDownload.setOnClickListener(v -> {
            Intent i = new Intent(this, DownloadActivity.class);
            i.putExtra("link", "https://www.youtube.com/watch?v=" + videoId);
            startActivity(i);
        });

        // Favorito
        LinearLayout btnFav = findViewById(R.id.btnActionFavorite);
        // Favorite state is read once here; after that, toggleFavorite keeps the field and the red
        // tint in sync.
        isFavorite = isAlreadyFavorite(videoId);
        if (isFavorite) imgFavorite.setColorFilter(getColor(android.R.color.holo_red_light));
        btnFav.setOnClickListener(v -> toggleFavorite());

        // Letras
        LinearLayout btnLyrics = findViewById(R.id.btnActionLyrics);
        // Opens the lyrics page in online mode for this id; the else branch shows an error toast.
        btnLyrics.setOnClickListener(v -> {
            if (videoId != null && !videoId.isEmpty()) {
                Intent intent = new Intent(this, com.prironia.app.dtfix.player.PlayerLyricsActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("online_mode", true);
                startActivity(intent);
            } else {
                Toast.makeText(this, getString(R.string.error_get_lyrics), Toast.LENGTH_SHORT).show();
            }
        });

        // Ventana flotante
        LinearLayout btnPopup = findViewById(R.id.btnActionPopup);
        // Needs overlay permission first; see launchFloatingPlayer.
        btnPopup.setOnClickListener(v -> launchFloatingPlayer());

        // Compartir
        LinearLayout btnShare = findViewById(R.id.btnActionShare);
        // Shares the plain watch URL through the system chooser.
        btnShare.setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + videoId);
            startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
        });

        // Placeholder avatar
        imgChannelAvatar.setImageResource(R.drawable.circle_avatar_bg);
    }

    /**
     * A positive slot number from VideoItem.findFavoriteSlot counts as already saved.
     */
    private boolean isAlreadyFavorite(String id) {
        if (id == null || id.isEmpty()) return false;
        return VideoItem.findFavoriteSlot(this, id) > 0;
    }

    /**
     * Adding is one-way: once favorited, tapping again only shows a toast. Entries go into
     * numbered slots, with the slot one past the stored counter "nu". A counter of 4 writes keys
     * "5url0" to "5url4" and then stores 5, so the next favorite uses slot 6.
     */
    private void toggleFavorite() {
        if (isFavorite) {
            Toast.makeText(this, getString(R.string.already_in_favorites), Toast.LENGTH_SHORT).show();
            return;
        }
        isFavorite = true;
        imgFavorite.setColorFilter(getColor(android.R.color.holo_red_light));

        SharedPreferences sp = getSharedPreferences("ValoresUser", MODE_PRIVATE);
        SharedPreferences prefCount = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        int n = prefCount.getInt("nu", 0) + 1;
        String thumb = thumbnailUrl != null ? thumbnailUrl : "";
        // The thumbnail is written twice, under url1 and url3, so each slot holds five strings.
        sp.edit()
                .putString(n + "url0", "https://www.youtube.com/watch?v=" + videoId)
                .putString(n + "url1", thumb)
                .putString(n + "url2", channelName != null ? channelName : "")
                .putString(n + "url3", thumb)
                .putString(n + "url4", videoTitle != null ? videoTitle : "")
                .apply();
        prefCount.edit().putInt("nu", n).apply();

        // If the favorites list's static adapter exists, the new entry is added there too so that
        // list is current without reloading; VistaMain is then hidden.
        if (com.prironia.app.dtfix.Favoritos.FavoFragment.adapter != null) {
            com.prironia.app.dtfix.Favoritos.FavoFragment.adapter.add(
                    "https://www.youtube.com/watch?v=" + videoId, thumb,
                    channelName != null ? channelName : "", thumb,
                    videoTitle != null ? videoTitle : "");
            if (com.prironia.app.dtfix.Favoritos.FavoFragment.VistaMain != null)
                com.prironia.app.dtfix.Favoritos.FavoFragment.VistaMain.setVisibility(View.GONE);
        }

        Toast.makeText(this, getString(R.string.added_fav_short, videoTitle), Toast.LENGTH_SHORT).show();
    }

    // ─── Controles del reproductor ────────────────────────────────────────────

    private void toggleControls() {
        if (controlsVisible) hideControlsAnimated();
        else showControlsAnimated();
    }

    /**
     * Fades in over 200 ms and then arms the auto-hide, which only takes effect while playing.
     */
    private void showControlsAnimated() {
        controlsVisible = true;
        controlsOverlay.animate().alpha(1f).setDuration(200).start();
        scheduleHideControls();
    }

    /**
     * Cancels any pending auto-hide first so a queued runnable does not run again after a manual
     * hide.
     */
    private void hideControlsAnimated() {
        controlsVisible = false;
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        controlsOverlay.animate().alpha(0f).setDuration(300).start();
    }

    /**
     * Replaces any earlier pending hide, so each call restarts the 3-second countdown from now.
     */
    private void scheduleHideControls() {
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        if (player != null && player.isPlaying())
            controlsHideHandler.postDelayed(controlsHideRunnable, 3000);
    }

/**
 * Entering fullscreen switches to landscape, hides the details area, stretches player, container
 * and overlay to full height and hides the system bars. Leaving restores portrait, a 220 dp player
 * and visible bars.
 */
private void toggleFullscreen() {
    isFullscreen = !isFullscreen;

    if (isFullscreen) {
        // Entrar en fullscreen
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (mainScrollView != null) mainScrollView.setVisibility(View.GONE);

        // Esperar a que Android aplique la rotación antes de cambiar tamaños
        playerView.post(() -> {
            // The posted runnable can run after the activity has started closing, when its views
            // should no longer be touched.
            if (isFinishing() || isDestroyed()) return;
            
            android.view.ViewGroup.LayoutParams lp = playerView.getLayoutParams();
            lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(lp);

            android.view.ViewGroup.LayoutParams cp = playerContainer.getLayoutParams();
            cp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            playerContainer.setLayoutParams(cp);

            if (controlsOverlay != null) {
                android.view.ViewGroup.LayoutParams op = controlsOverlay.getLayoutParams();
                op.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                controlsOverlay.setLayoutParams(op);
            }

            // Ocultar barras de sistema
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat controller =
                    ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                if (controller != null) {
                    controller.hide(WindowInsetsCompat.Type.systemBars());
                    controller.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });

    } else {
        // Salir de fullscreen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mainScrollView != null) mainScrollView.setVisibility(View.VISIBLE);

        // 220 dp in pixels: at a density of 2.75 this is 605 px. The overlay gets the same height
        // so it covers the player exactly.
        int heightPx = (int)(220 * getResources().getDisplayMetrics().density);

        android.view.ViewGroup.LayoutParams lp = playerView.getLayoutParams();
        lp.height = heightPx;
        playerView.setLayoutParams(lp);

        android.view.ViewGroup.LayoutParams cp = playerContainer.getLayoutParams();
        cp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        playerContainer.setLayoutParams(cp);

        if (controlsOverlay != null) {
            android.view.ViewGroup.LayoutParams op = controlsOverlay.getLayoutParams();
            op.height = heightPx;
            controlsOverlay.setLayoutParams(op);
        }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                WindowInsetsControllerCompat controller =
                    ViewCompat.getWindowInsetsController(getWindow().getDecorView());
                if (controller != null) {
                    controller.show(WindowInsetsCompat.Type.systemBars());
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE
                );
            }
    }
}


    // ─── Descripción expandible ───────────────────────────────────────────────

    private void toggleDescription() {
        // Collapsed text shows three lines; expanded removes the limit, and the button label
        // switches to match.
        descriptionExpanded = !descriptionExpanded;
        txtDescription.setMaxLines(descriptionExpanded ? Integer.MAX_VALUE : 3);
        btnExpandDescription.setText(descriptionExpanded ? "Ver menos" : "Ver más");
    }

    // ─── SeekBar ─────────────────────────────────────────────────────────────

    private void updateSeekBar() {
        // Skips the read before the first READY and after onDestroy has released and cleared the
        // player.
        if (player == null || !playerReady) return;
        long pos = player.getCurrentPosition();
        // The position is cast to int, the same scale as the max set on first READY.
        seekBar.setProgress((int) pos);
        txtCurrentTime.setText(formatTime(pos));
    }

    // ─── Navegación ──────────────────────────────────────────────────────────

    private void openVideo(VideoItem item) {
        // Starts another instance of this activity on top, so this one reaches onStop and its
        // player pauses.
        Intent intent = new Intent(this, VideoDetailActivity.class);
        intent.putExtra("video_id", item.videoId);
        intent.putExtra("video_url", item.url);
        intent.putExtra("video_title", item.title);
        intent.putExtra("channel", item.channelName);
        intent.putExtra("thumbnail", item.getThumbnailHd());
        startActivity(intent);
    }

    // ─── Ventana flotante ────────────────────────────────────────────────────

    private void launchFloatingPlayer() {
        // Without overlay permission the user is sent to this app's settings page, and the result
        // comes back through onActivityResult.
        if (!Settings.canDrawOverlays(this)) {
            Toast.makeText(this,
                    "Habilita permiso de superposición para la ventana flotante",
                    Toast.LENGTH_LONG).show();
            Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(i, OVERLAY_PERMISSION_REQ);
        } else {
            startFloatingPlayerService();
        }
    }

    private void startFloatingPlayerService() {
        // The service gets the video id, a null playlist id and a fixed action string; the local
        // player is then paused so it does not play alongside the floating one.
        Intent svc = new Intent(this, PlayerService.class);
        svc.putExtra("VID_ID", videoId);
        svc.putExtra("PLAYLIST_ID", (String) null);
        svc.setAction("com.shapps.ytube.action.playingweb");
        startService(svc);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // The permission is checked again directly; the result code is not used.
        if (req == OVERLAY_PERMISSION_REQ) {
            if (Settings.canDrawOverlays(this)) startFloatingPlayerService();
            else Toast.makeText(this, "Permiso de superposición necesario para el reproductor flotante", Toast.LENGTH_LONG).show();
        }
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private static String formatTime(long ms) {
        // Takes milliseconds and returns "" for zero or less. 215000 gives "3:35"; 3725000 ms is
        // 3725 s, 62 min and 5 s, which gives "1:02:05".
        if (ms <= 0) return "";
        long s = ms / 1000, m = s / 60, sec = s % 60;
        if (m < 60) return String.format("%d:%02d", m, sec);
        return String.format("%d:%02d:%02d", m / 60, m % 60, sec);
    }

    /**
     * One decimal with the default locale's decimal mark and a K, M or B suffix: 1500 gives
     * "1.5K"; below 1000 the plain number is returned.
     */
    private static String formatViews(long v) {
        if (v >= 1_000_000_000L) return String.format("%.1fB", v / 1e9);
        if (v >= 1_000_000L) return String.format("%.1fM", v / 1e6);
        if (v >= 1_000L) return String.format("%.1fK", v / 1e3);
        return String.valueOf(v);
    }

    /**
     * Same thresholds as formatViews, with the word "subscribers" added: 2300 gives "2.3K
     * subscribers", and 12 gives "12 subscribers".
     */
    private static String formatSubs(long s) {
        if (s >= 1_000_000_000L) return String.format("%.1fB subscribers", s / 1e9);
        if (s >= 1_000_000L) return String.format("%.1fM subscribers", s / 1e6);
        if (s >= 1_000L) return String.format("%.1fK subscribers", s / 1e3);
        return s + " subscribers";
    }

    // ─── Ciclo de vida ───────────────────────────────────────────────────────

    @Override
    protected void onStop() {
        super.onStop();
        // El reproductor local se pausa al salir; el MediaPlaybackService no se detiene aquí.
        if (player != null) {
            // Pausing here also covers opening another detail page or the download page from this
            // one.
            player.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending seek and auto-hide runnables are removed so none runs after the activity is
        // gone.
        seekHandler.removeCallbacks(seekUpdater);
        controlsHideHandler.removeCallbacks(controlsHideRunnable);
        // shutdown lets queued fetches finish, but their posted results return early because the
        // activity is destroyed.
        executor.shutdown();
        if (player != null) {
            // The player is nulled after release, so scheduleHideControls and updateSeekBar skip
            // it from then on.
            player.release();
            player = null;
        }
        // Se detiene el MediaPlaybackService al destruir la actividad
        Intent stopIntent = new Intent(this, MediaPlaybackService.class);
        stopService(stopIntent);
    }
}
