/*
 * Plays a vertical, swipeable pager of YouTube Shorts through one shared ExoPlayer, which is moved
 * to whichever page is selected. Ids, titles, channels and thumbnails arrive as parallel lists in
 * the launching Intent, or as a single video. On each page change, a worker pool resolves stream
 * URLs with the NewPipe extractor, stores them in an in-memory map, and writes the first bytes of
 * each stream into a disk cache. It does this for the selected Short and the next three, so that
 * later swipes can start from cache. Each page also has actions to favourite, download, show
 * lyrics and share, with favourites kept in numbered SharedPreferences slots.
 */
package com.prironia.app.dtfix.App.youtube;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

public class ShortPlayerActivity extends AppCompatActivity {

    private static final String TAG = "ShortsPlayer";
    /**
     * Intent keys for the parallel lists; entry i of every list describes the page at adapter
     * position i, and the id list alone decides the page count.
     */
    public static final String EXTRA_SHORTS_IDS = "shorts_ids";
    public static final String EXTRA_SHORTS_TITLES = "shorts_titles";
    public static final String EXTRA_SHORTS_CHANNELS = "shorts_channels";
    public static final String EXTRA_START_INDEX = "start_index";
    public static final String EXTRA_SHORTS_THUMBS = "shorts_thumbs";

    private ViewPager2 viewPager;
    private ExoPlayer player;
    /**
     * Stays -1 until a page is selected, so onResume does not start playback before any page has
     * been shown.
     */
    private int currentPage = -1;

    private ArrayList<String> shortIds = new ArrayList<>();
    private ArrayList<String> shortTitles = new ArrayList<>();
    private ArrayList<String> shortChannels = new ArrayList<>();
    private ArrayList<String> shortThumbs = new ArrayList<>();

    /**
     * Static so that every instance in the process shares one cache; media3 allows only one
     * SimpleCache per directory at a time.
     */
    private static SimpleCache videoCache;
    private CacheDataSource.Factory cacheDataSourceFactory;

    /**
     * Four workers shared by the on-demand loads and the preloads; each task blocks on network
     * I/O.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Video id to {videoUrl, audioUrl}, where audioUrl is null for a stream that already carries
     * audio; worker threads write it and the main thread reads it.
     */
    private final ConcurrentHashMap<String, String[]> urlCache = new ConcurrentHashMap<>();

    /**
     * Page holder that currently owns the player surface; the player listener updates only this
     * holder's spinner, overlay and thumbnail.
     */
    private ShortVH currentVH = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Draws content under the system bars and hides them; a swipe from the edge shows them
        // briefly.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        setContentView(R.layout.activity_shorts_pager);

        viewPager = findViewById(R.id.shortsViewPager);
        findViewById(R.id.btnBackShorts).setOnClickListener(v -> finish());

        loadShortsData();

        // Returning here leaves player null, which every later method checks before using it.
        if (shortIds.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_shorts_available), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        initVideoCache();

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        // Every media source and every prebuffer writer reads through this factory, so bytes
        // prefetched by preloads are reused at playback; if reading the cache fails, reads go
        // straight to the network.
        cacheDataSourceFactory = new CacheDataSource.Factory()
                .setCache(videoCache)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        player = new ExoPlayer.Builder(this).build();
        // Loops the current Short until the page changes.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.addListener(playerListener);

        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Keeps one neighbouring page laid out on each side, so its holder already exists when the
        // user swipes to it.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new ShortsViewAdapter());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Set before playShort, because its retries and the async load callbacks compare
                // against currentPage to drop work for a page that is no longer shown.
                currentPage = position;
                playShort(position);
                preloadNext(position, 3);
            }
        });

        // An index of 0 or out of range leaves the pager on its first page. preloadNext still
        // receives the raw index, and its bounds check skips positions that do not exist: with 5
        // ids and startIndex 10, positions 11 to 13 are all skipped.
        int startIndex = getIntent().getIntExtra(EXTRA_START_INDEX, 0);
        if (startIndex > 0 && startIndex < shortIds.size()) {
            viewPager.setCurrentItem(startIndex, false);
        }
        preloadNext(startIndex, 3);
    }

    private void playShort(int position) {
        if (player == null || position < 0 || position >= shortIds.size()) return;

        // Detaches the player from the old page and shows its thumbnail again, so the old page
        // shows its thumbnail instead of a frozen last frame.
        if (currentVH != null) {
            currentVH.playerView.setPlayer(null);
            currentVH.imgThumbnail.setVisibility(View.VISIBLE);
        }

        // Clears the previous Short's source before a new one is attached, so a stale video cannot
        // keep playing while the new URLs resolve.
        player.stop();
        player.clearMediaItems();

        String videoId = shortIds.get(position);
        Log.i(TAG, "▶ playShort pos=" + position + " id=" + videoId + " cached=" + urlCache.containsKey(videoId));

        // Usar RecyclerView directamente
        RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
        // ViewPager2's first child is its internal RecyclerView; it can be absent before the first
        // layout, so the call retries in 150 ms, and only if the page is still selected.
        if (rv == null) {
            Log.w(TAG, "  RecyclerView es null, reintentando...");
            mainHandler.postDelayed(() -> { if (currentPage == position) playShort(position); }, 150);
            return;
        }

        // Right after a page change, the holder for that position may not be bound yet; a 200 ms
        // retry follows, and a newer selection cancels it through the currentPage check.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (!(holder instanceof ShortVH)) {
            Log.w(TAG, "  ViewHolder null para pos=" + position + ", reintentando...");
            mainHandler.postDelayed(() -> { if (currentPage == position) playShort(position); }, 200);
            return;
        }

        currentVH = (ShortVH) holder;
        currentVH.playerView.setPlayer(player);
        currentVH.buffering.setVisibility(View.VISIBLE);

        // A hit comes from an earlier load or a preload and plays at once; a miss shows the
        // spinner while the URLs are resolved off the main thread.
        String[] cached = urlCache.get(videoId);
        if (cached != null) {
            Log.i(TAG, "  ✓ Cache hit! Reproduciendo directo");
            applyStream(cached[0], cached[1]);
        } else {
            Log.i(TAG, "  ✗ Cache miss, cargando async...");
            loadStreamAsync(videoId);
        }
    }

    private void applyStream(String videoUrl, String audioUrl) {
        if (player == null) return;
        Log.i(TAG, "  🎬 applyStream merged=" + (audioUrl != null));
        // A non-null audio URL means resolveUrls picked a video-only stream, which needs a
        // separate audio track.
        if (audioUrl != null) {
            MediaSource vs = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(videoUrl));
            MediaSource as = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(audioUrl));
            // Plays the video-only and audio sources as one item; the two flags make media3 align
            // their period offsets and clip both to the shorter duration.
            player.setMediaSource(new MergingMediaSource(true, true, vs, as));
        } else {
            MediaSource src = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(videoUrl));
            player.setMediaSource(src);
        }
        // Must run after setMediaSource; play() then starts as soon as enough data is buffered.
        player.prepare();
        player.play();
    }

    private void loadStreamAsync(String videoId) {
        executor.execute(() -> {
            try {
                Log.i(TAG, "  ⏳ Resolviendo URLs para " + videoId + "...");
                // Runs on a worker thread because resolveUrls does network requests.
                String[] urls = resolveUrls(videoId);
                // A Short with no playable stream takes the spinner down and says so.
                if (urls == null) {
                    Log.e(TAG, "  ✗ resolveUrls devolvió null para " + videoId);
                    mainHandler.post(this::showLoadError);
                    return;
                }
                // Stored before prebuffering, so a swipe back to this Short during the byte
                // download already gets a cache hit.
                urlCache.put(videoId, urls);
                Log.i(TAG, "  ✓ URLs resueltas para " + videoId);
                // Pre-descargar bytes en cache
                prebufferVideo(urls[0], urls[1]);
                mainHandler.post(() -> {
                    // Plays the result only if the selected page still shows this id; otherwise
                    // the URLs stay in urlCache for a later visit.
                    if (currentPage >= 0 && currentPage < shortIds.size() &&
                        shortIds.get(currentPage).equals(videoId) && player != null) {
                        applyStream(urls[0], urls[1]);
                    } else {
                        Log.d(TAG, "  Página cambió, URLs cacheadas para " + videoId);
                    }
                });
            } catch (Exception e) {
                // Also catches the extractor's exceptions; the page then gets the same error
                // message as a null result.
                Log.e(TAG, "  ✗ Error resolviendo " + videoId + ": " + e.getMessage());
                mainHandler.post(this::showLoadError);
            }
        });
    }

    /** Takes the current page's spinner down and says the Short could not be loaded. */
    private void showLoadError() {
        if (currentVH != null) currentVH.buffering.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.error_loading_short), Toast.LENGTH_SHORT).show();
    }

    /**
     * Schedules URL resolution for the count positions after currentPos. For example, currentPos 5
     * with count 3 checks positions 6, 7 and 8, skipping any past the end of the list or already
     * in urlCache.
     */
    private void preloadNext(int currentPos, int count) {
        for (int i = currentPos + 1; i <= currentPos + count; i++) {
            if (i < 0 || i >= shortIds.size()) continue;
            String id = shortIds.get(i);
            if (urlCache.containsKey(id)) {
                Log.d(TAG, "📦 Ya cacheado pos=" + i + " id=" + id);
                continue;
            }
            Log.d(TAG, "📦 Precargando pos=" + i + " id=" + id);
            // A failed preload only logs; the id stays out of urlCache, so playShort will try it
            // again on a miss.
            executor.execute(() -> {
                try {
                    String[] urls = resolveUrls(id);
                    if (urls != null) {
                        urlCache.put(id, urls);
                        Log.d(TAG, "📦 ✓ URLs OK: " + id + " → pre-descargando bytes...");
                        // Pre-buffer: descargar primeros bytes del video al cache
                        prebufferVideo(urls[0], urls[1]);
                        Log.d(TAG, "📦 ✓ Bytes pre-cacheados: " + id);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "📦 ✗ Precarga falló: " + id + " - " + e.getMessage());
                }
            });
        }
    }

    /**
     * Pre-descarga los primeros bytes del video (y del audio) al cache
     */
    private void prebufferVideo(String videoUrl, String audioUrl) {
        try {
            // Precargar ~2MB del video
            androidx.media3.datasource.cache.CacheWriter writer =
                    new androidx.media3.datasource.cache.CacheWriter(
                            cacheDataSourceFactory.createDataSource(),
                            new androidx.media3.datasource.DataSpec.Builder()
                                    .setUri(Uri.parse(videoUrl))
                                    .setLength(2 * 1024 * 1024)
                                    .build(),
                            null, null);
            // cache() blocks until the requested range is in the cache, which is why this runs
            // only on executor threads. The length caps the fetch at 2,097,152 bytes of video.
            writer.cache();

            // Precargar ~500KB del audio
            if (audioUrl != null) {
                androidx.media3.datasource.cache.CacheWriter audioWriter =
                        new androidx.media3.datasource.cache.CacheWriter(
                                cacheDataSourceFactory.createDataSource(),
                                new androidx.media3.datasource.DataSpec.Builder()
                                        .setUri(Uri.parse(audioUrl))
                                        .setLength(512 * 1024)
                                        .build(),
                                null, null);
                audioWriter.cache();
            }
        } catch (Exception e) {
            // A failure here leaves at most a partly filled cache; the already resolved URLs stay
            // valid, and playback downloads the rest.
            Log.w(TAG, "Pre-buffer parcial: " + e.getMessage());
        }
    }

    /**
     * Creates the shared cache on first use only; later instances reuse the same static cache.
     */
    private void initVideoCache() {
        if (videoCache == null) {
            File cacheDir = new File(getCacheDir(), "shorts_cache");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            // Evicts the least recently used entries once the cache exceeds 50 × 1024 × 1024 =
            // 52,428,800 bytes.
            videoCache = new SimpleCache(cacheDir,
                    new LeastRecentlyUsedCacheEvictor(50 * 1024 * 1024),
                    new StandaloneDatabaseProvider(this));
        }
    }

    /**
     * Returns {videoUrl, audioUrl} or {videoUrl, null}, or null when no stream qualifies. Heights
     * above 1920 are ignored, and for each kind of stream the tallest remaining one wins.
     */
    private static String[] resolveUrls(String videoId) throws Exception {
        StreamInfo info = StreamInfo.getInfo(NewPipe.getService(0),
                "https://www.youtube.com/watch?v=" + videoId);

        String bestMerged = null, bestAudio = null;
        long maxRes = 0, maxBitrate = 0;

        // Streams with audio included: for heights 360 and 720, bestMerged becomes the 720 one.
        for (VideoStream s : info.getVideoStreams()) {
            long h = s.getHeight();
            if (h <= 1920 && h > maxRes) { maxRes = h; bestMerged = s.getContent(); }
        }
        String bestOnlyVideo = null;
        long maxOnlyRes = 0;
        for (VideoStream s : info.getVideoOnlyStreams()) {
            long h = s.getHeight();
            if (h <= 1920 && h > maxOnlyRes) { maxOnlyRes = h; bestOnlyVideo = s.getContent(); }
        }
        // Picks the audio stream with the highest average bitrate; streams with a bitrate of 0 or
        // less never win.
        for (AudioStream s : info.getAudioStreams()) {
            if (s.getAverageBitrate() > maxBitrate) {
                maxBitrate = s.getAverageBitrate(); bestAudio = s.getContent();
            }
        }
        // A video-only stream wins only if it is strictly taller than the best stream with audio
        // and some audio exists. For example, video-only 1080 against merged 720 returns {1080
        // url, audio url}, while 720 against 720 falls back to the merged stream.
        if (bestOnlyVideo != null && bestAudio != null && maxOnlyRes > maxRes) {
            return new String[]{bestOnlyVideo, bestAudio};
        }
        if (bestMerged != null) return new String[]{bestMerged, null};
        return null;
    }

    // ═══════ ViewPager Adapter ═══════
    class ShortsViewAdapter extends RecyclerView.Adapter<ShortVH> {
        @Override
        public ShortVH onCreateViewHolder(ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_short_player, parent, false);
            return new ShortVH(v);
        }
        @Override public void onBindViewHolder(ShortVH h, int pos) { h.bind(pos); }
        /**
         * One page per id; the title, channel and thumbnail lists may be shorter, and bind guards
         * for that.
         */
        @Override public int getItemCount() { return shortIds.size(); }
    }

    /**
     * Holds one page's views; pages never own a player, and playShort attaches the shared one to
     * the selected holder.
     */
    class ShortVH extends RecyclerView.ViewHolder {
        PlayerView playerView;
        ProgressBar buffering;
        ImageView playOverlay, imgThumbnail, btnFav;
        TextView txtTitle, txtChannel;
        int boundPosition = -1;

        ShortVH(View v) {
            super(v);
            playerView = v.findViewById(R.id.shortPlayerView);
            buffering = v.findViewById(R.id.shortBuffering);
            playOverlay = v.findViewById(R.id.imgPlayOverlay);
            imgThumbnail = v.findViewById(R.id.imgThumbnailPlaceholder);
            txtTitle = v.findViewById(R.id.txtVideoTitle);
            txtChannel = v.findViewById(R.id.txtChannelName);
            btnFav = v.findViewById(R.id.action_favorite);

            // Ocultar botón atrás (ya está en el container)
            View btnBack = v.findViewById(R.id.btnBack);
            if (btnBack != null) btnBack.setVisibility(View.GONE);

            // A tap toggles the shared player, which only the selected page displays.
            playerView.setOnClickListener(vw -> {
                if (player != null) {
                    if (player.isPlaying()) player.pause(); else player.play();
                }
            });
        }

        /**
         * Called on every (re)bind, so each view and click listener is reset for the new position.
         */
        void bind(int position) {
            boundPosition = position;
            // A missing entry in a shorter parallel list becomes an empty string instead of an
            // IndexOutOfBoundsException.
            String title = position < shortTitles.size() ? shortTitles.get(position) : "";
            String channel = position < shortChannels.size() ? shortChannels.get(position) : "";
            String videoId = shortIds.get(position);
            String thumbUrl = position < shortThumbs.size() ? shortThumbs.get(position) : "";

            // A recycled page gets this page's texts, empty ones included.
            txtTitle.setText(title != null ? title : "");
            // A null or empty channel shows nothing; otherwise the name is prefixed with "@".
            txtChannel.setText(channel != null && !channel.isEmpty() ? "@" + channel : "");

            // Resets the spinner and overlay, which the player listener may have changed while
            // this recycled view showed another page.
            buffering.setVisibility(View.GONE);
            playOverlay.setVisibility(View.GONE); // Ocultar icono
            imgThumbnail.setVisibility(View.VISIBLE);
            
            // Cargar thumbnail con Glide
            if (thumbUrl != null && !thumbUrl.isEmpty()) {
                // Glide loads the image into the placeholder asynchronously; the listener hides
                // the placeholder once playback is ready or running.
                Glide.with(itemView.getContext())
                        .load(thumbUrl)
                        .centerCrop()
                        .into(imgThumbnail);
            }

            // Botón Favorito
            final String finalTitle = title;
            final String finalChannel = channel;
            // Toggles first and then recolours the icon, so the icon reflects the slot state after
            // the change.
            btnFav.setOnClickListener(vw -> {
                toggleFavorite(videoId, thumbUrl, finalChannel, finalTitle);
                updateFavIcon(btnFav, videoId, thumbUrl);
            });
            // Colours the icon for the current favourite state as soon as the page is bound.
            updateFavIcon(btnFav, videoId, thumbUrl);

            // Botón Descarga
            itemView.findViewById(R.id.action_download).setOnClickListener(vw -> {
                // DownloadActivity receives the full watch URL under the "link" key.
                Intent intent = new Intent(ShortPlayerActivity.this, DownloadActivity.class);
                intent.putExtra("link", "https://www.youtube.com/watch?v=" + videoId);
                startActivity(intent);
            });

            // Botón Letras
            itemView.findViewById(R.id.action_lyrics).setOnClickListener(vw -> {
                // Opens lyrics for this id with online_mode set to true.
                Intent intent = new Intent(ShortPlayerActivity.this, PlayerLyricsActivity.class);
                intent.putExtra("video_id", videoId);
                intent.putExtra("online_mode", true);
                startActivity(intent);
            });

            // Botón Compartir
            itemView.findViewById(R.id.action_share).setOnClickListener(vw -> {
                // Shares the short youtu.be form of the link as plain text through the system
                // chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/" + videoId);
                startActivity(Intent.createChooser(sendIntent, "Compartir Short"));
            });
        }
    }

    // ═══════ Player Listener ═══════
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            Log.d(TAG, "[Player] state=" + state + " page=" + currentPage);
            if (currentVH != null) {
                // The spinner shows only while buffering; in READY, ENDED and IDLE it is hidden.
                currentVH.buffering.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                if (state == Player.STATE_READY) currentVH.imgThumbnail.setVisibility(View.GONE);
            }
        }
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (currentVH != null) {
                // The play overlay appears whenever playback stops, including after a
                // tap-to-pause, and disappears when it resumes.
                currentVH.playOverlay.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                if (isPlaying) currentVH.imgThumbnail.setVisibility(View.GONE);
            }
        }
    };

    // ═══════ Lifecycle ═══════
    private void loadShortsData() {
        // A non-empty id list wins; otherwise a single video_id is turned into a one-item list,
        // and an empty result makes onCreate finish the activity.
        ArrayList<String> ids = getIntent().getStringArrayListExtra(EXTRA_SHORTS_IDS);
        if (ids != null && !ids.isEmpty()) {
            shortIds = ids;
            shortTitles = getIntent().getStringArrayListExtra(EXTRA_SHORTS_TITLES);
            shortChannels = getIntent().getStringArrayListExtra(EXTRA_SHORTS_CHANNELS);
            shortThumbs = getIntent().getStringArrayListExtra(EXTRA_SHORTS_THUMBS);
            // A missing list extra becomes an empty list, so bind's size checks cover every case.
            if (shortTitles == null) shortTitles = new ArrayList<>();
            if (shortChannels == null) shortChannels = new ArrayList<>();
            if (shortThumbs == null) shortThumbs = new ArrayList<>();
        } else {
            // In single-video mode, null title, channel or thumbnail values are stored as-is, and
            // bind turns them into empty text.
            String vid = getIntent().getStringExtra("video_id");
            if (vid != null && !vid.isEmpty()) {
                shortIds.add(vid);
                shortTitles.add(getIntent().getStringExtra("video_title"));
                shortChannels.add(getIntent().getStringExtra("channel"));
                shortThumbs.add(getIntent().getStringExtra("thumbnail"));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses without releasing, so onResume can continue the same item.
        if (player != null) player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after a page has been selected.
        if (player != null && currentPage >= 0) player.play();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts running loads and drops queued ones; any callbacks already posted check
        // player, which becomes null on the next line.
        executor.shutdownNow();
        if (player != null) { player.release(); player = null; }
        // The in-memory URLs are dropped, but the bytes stay in the static disk cache.
        urlCache.clear();
    }

    // ═══════ Favoritos ═══════
    private void toggleFavorite(String videoId, String thumbnail, String channel, String title) {
        // Favourites are numbered slots 1..nu in "ValoresUser" with keys such as "3url0".."3url4";
        // the count nu lives in "PREFERENCE".
        SharedPreferences prefs = getSharedPreferences("ValoresUser", MODE_PRIVATE);
        SharedPreferences prefCount = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // nu is the highest slot number handed out so far; a new favourite takes nu + 1.
        int nu = prefCount.getInt("nu", 0);
        // A positive slot number means the video is already saved and the tap removes it.
        int targetKey = VideoItem.findFavoriteSlot(this, videoId);

        if (targetKey > 0) {
            // Deletes all five keys of that slot; nu stays unchanged.
            prefs.edit()
                .remove(targetKey + "url0").remove(targetKey + "url1").remove(targetKey + "url2")
                .remove(targetKey + "url3").remove(targetKey + "url4")
                .apply();
            Toast.makeText(ShortPlayerActivity.this, getString(R.string.removed_from_favorites), Toast.LENGTH_SHORT).show();
        } else {
            // With nu 4, the entry is written to keys "5url0" to "5url4" and nu becomes 5; url1
            // and url3 both hold the thumbnail.
            nu++;
            prefs.edit()
                .putString(nu + "url0", "https://www.youtube.com/watch?v=" + videoId)
                .putString(nu + "url1", thumbnail)
                .putString(nu + "url2", channel)
                .putString(nu + "url3", thumbnail)
                .putString(nu + "url4", title)
                .apply();
            prefCount.edit().putInt("nu", nu).apply();
            Toast.makeText(ShortPlayerActivity.this, getString(R.string.added_to_favorites), Toast.LENGTH_SHORT).show();
            
            // Update UI in FavoFragment if its adapter exists
            if (FavoFragment.adapter != null) {
                // Adds the same five values to the open favourites list and hides the view that
                // FavoFragment.VistaMain refers to.
                FavoFragment.adapter.add("https://www.youtube.com/watch?v=" + videoId, thumbnail, channel, thumbnail, title);
                if (FavoFragment.VistaMain != null) FavoFragment.VistaMain.setVisibility(View.GONE);
            }
        }
    }

    private void updateFavIcon(ImageView imgFav, String videoId, String thumbnail) {
        // Uses the same slot lookup as toggleFavorite: red while a slot exists, untinted
        // otherwise.
        if (VideoItem.findFavoriteSlot(this, videoId) > 0) {
            imgFav.setColorFilter(getColor(android.R.color.holo_red_light));
        } else {
            imgFav.clearColorFilter();
        }
    }
}
