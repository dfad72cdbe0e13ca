/*
 * Shows a feed of YouTube videos picked by category chip or text search, fetched on a single
 * background executor and applied on the main thread. Each load, cache hit and page request
 * carries a number from loadGeneration, and a result is applied only while its number is still
 * current, so the newest list wins. Category lists and their paging cursors stay in memory until
 * the day of year changes. After a list is shown, a second executor looks up missing durations
 * through NewPipe and patches the adapter. Row taps open players, and the row menu starts
 * download, favorite, lyrics, popup or share actions.
 */
package com.prironia.app.dtfix.App;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prironia.app.dtfix.App.youtube.ShortPlayerActivity;
import com.prironia.app.dtfix.App.youtube.VideoAdapter;
import com.prironia.app.dtfix.App.youtube.VideoItem;
import com.prironia.app.dtfix.App.youtube.YouTubeDataService;
import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.download.OpcionesD;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * Muestra videos de YouTube por categorías.
 * Soporta búsqueda, categorías, scroll infinito, y acciones por video
 * (compartir, descargar, favoritos, popup, lyrics).
 */
public class HomeFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page position.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    // ─── UI Components ───
    private RecyclerView rvVideos;
    /**
     * Created in setupRecyclerView; showResults, loadMoreVideos and applyHomeDuration write into
     * it, all from the main thread.
     */
    private VideoAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout layoutLoading;
    private LinearLayout layoutError;
    private TextView txtErrorMsg;
    private LinearLayout chipGroup;

    // ─── State ───
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Carries background results back to the UI thread, where views and the category caches are
     * touched. Because executor has a single thread, fetches and cursor restores run strictly in
     * the order they were queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Cada carga de categoría o búsqueda (y cada lista sacada de la caché)
    // recibe un número y al terminar SOLO se aplica si sigue siendo la más
    // reciente. Evita que una carga vieja pise al resultado actual si tarda más.
    private final AtomicInteger loadGeneration = new AtomicInteger(0);

    /**
     * currentQuery is non-null only while a search is shown; loadCategory resets it, and
     * loadContent uses it to choose what to reload.
     */
    private String currentCategory = "trending";
    private String currentQuery = null;
    /**
     * Set on the main thread before a page task is queued and cleared when its result is posted,
     * so scrolling queues at most one page request at a time.
     */
    private boolean isLoadingMore = false;

    // Cache de categorías para no hacer request si ya se cargó hoy
    private Map<String, List<VideoItem>> categoryCache = new HashMap<>();
    // Cursor de paginación de cada lista cacheada, para seguirla desde donde quedó
    private final Map<String, YouTubeDataService.Cursor> categoryCursors = new HashMap<>();
    /**
     * -1 never equals a real DAY_OF_YEAR (1 to 366), so the first loadCategory clears the empty
     * cache and records today.
     */
    private int cacheDayOfYear = -1;

    // Resolución en segundo plano de duraciones que faltan en el feed
    private final ExecutorService durationExecutor = Executors.newSingleThreadExecutor();
    /**
     * Seconds per videoId, written on the duration thread and read on the main thread. A stored 0
     * means the lookup gave no duration, and that id is not asked again.
     */
    private final Map<String, Long> homeDurationCache = new ConcurrentHashMap<>();
    /**
     * Ids whose lookup is queued or running. add returning false skips a duplicate, and each task
     * removes its id in finally, so an id whose fetch threw can be scheduled again later.
     */
    private final Set<String> homeDurationRequests = Collections.synchronizedSet(new HashSet<>());

    // ─── Fabrica ───
    public static HomeFragment newInstance(int page) {
        // Keeping the position in the arguments lets it survive recreation by the fragment
        // manager.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_native, container, false);

        rvVideos = view.findViewById(R.id.rvVideos);
        swipeRefresh = view.findViewById(R.id.swipeRefreshNative);
        layoutLoading = view.findViewById(R.id.layoutLoading);
        layoutError = view.findViewById(R.id.layoutError);
        txtErrorMsg = view.findViewById(R.id.txtErrorMsg);
        chipGroup = view.findViewById(R.id.chipGroup);

        // Order matters: the adapter and chips must exist before loadContent, because a cache hit
        // calls showResults into the adapter synchronously.
        setupRecyclerView();
        setupChips(view);
        setupSwipeRefresh();
        setupRetryButton(view);

        // Cargar feed inicial
        loadContent(false);

        return view;
    }

    // ═══════════════════════════════════════════════════════════════
    //  SETUP
    // ═══════════════════════════════════════════════════════════════

    private void setupRecyclerView() {
        adapter = new VideoAdapter(new VideoAdapter.OnVideoClickListener() {
            @Override
            public void onVideoClick(VideoItem video) {
                openVideoDetail(video);
            }

            @Override
            public void onMenuClick(VideoItem video, View anchor) {
                showVideoMenu(video, anchor);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rvVideos.setLayoutManager(layoutManager);
        rvVideos.setAdapter(adapter);
        rvVideos.setHasFixedSize(false);

        // Scroll infinito
        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls trigger paging, and none while a page request is pending.
                if (dy <= 0 || isLoadingMore) return;

                int totalItems = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Cargar más cuando queden 4 items antes del final
                if (lastVisible >= totalItems - 4) {
                    // With 20 items loaded, reaching position 16 (20 - 4) asks for the next page;
                    // later scroll events are ignored until isLoadingMore clears.
                    loadMoreVideos();
                }
            }
        });
    }

    // TextView que actúa de "chip" de categoría
    private TextView selectedButton;

    private void setupChips(View root) {
        setupCategoryButton(root, R.id.chipAll, "trending");
        setupCategoryButton(root, R.id.chipMusic, "music");
        setupCategoryButton(root, R.id.chipShorts, "shorts");
        setupCategoryButton(root, R.id.chipLive, "live");
        setupCategoryButton(root, R.id.chipSports, "sports");
        setupCategoryButton(root, R.id.chipKids, "kids");
        setupCategoryButton(root, R.id.chipGaming, "gaming");

        // Trending starts highlighted to match the initial currentCategory.
        selectedButton = root.findViewById(R.id.chipAll);
        highlightButton(selectedButton, true);
    }

    private void setupCategoryButton(View root, int id, String category) {
        TextView btn = root.findViewById(id);
        btn.setOnClickListener(v -> {
            // The previous chip is unhighlighted before this one is marked, so only one chip looks
            // selected.
            if (selectedButton != null) highlightButton(selectedButton, false);
            selectedButton = btn;
            highlightButton(btn, true);
            // forceRefresh is false, so returning to a chip already loaded today reuses its cached
            // list; it also ends any search.
            loadCategory(category, false);
        });
    }

    // Resalta el botón seleccionado en rojo o lo deselecciona.
    private void highlightButton(TextView btn, boolean selected) {
        if (selected) {
            btn.setBackgroundResource(R.drawable.bg_chip_selected);
            // The red tint goes over the selected background; the other branch passes null to
            // remove the tint so the unselected drawable shows its own colour.
            btn.setBackgroundTintList(android.content.res.ColorStateList.valueOf(0xFFFF0000));
            btn.setTextColor(0xFFFFFFFF);
        } else {
            btn.setBackgroundResource(R.drawable.bg_chip_unselected);
            btn.setBackgroundTintList(null);
            btn.setTextColor(androidx.core.content.ContextCompat.getColor(
                    requireContext(), R.color.chipTextColor));
        }
    }

    private void setupSwipeRefresh() {
        swipeRefresh.setColorSchemeColors(requireContext().getColor(R.color.colorPrimary));
        // Pull-to-refresh and the retry button both force a reload of what is current, the search
        // when one is active.
        swipeRefresh.setOnRefreshListener(() -> loadContent(true));
    }

    private void setupRetryButton(View root) {
        root.findViewById(R.id.btnRetry).setOnClickListener(v -> loadContent(true));
    }

    // ═══════════════════════════════════════════════════════════════
    //  DATA LOADING
    // ═══════════════════════════════════════════════════════════════

    /**
     * Carga la categoría actual (o el último resultado de búsqueda si hay una).
     * NO pisa currentQuery: así el pull-to-refresh refresca una búsqueda en vez
     * de volver al trending por defecto.
     */
    private void loadContent(boolean forceRefresh) {
        if (currentQuery != null) {
            searchVideos(currentQuery);
        } else {
            loadCategory(currentCategory, forceRefresh);
        }
    }

    private void loadCategory(String category, boolean forceRefresh) {
        // Picking a category ends any search, so a later refresh reloads this category.
        currentCategory = category;
        currentQuery = null;

        // The whole cache is dropped when the day of year changes: a list cached on day 45 is
        // fetched again by the first load on day 46.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (cacheDayOfYear != today) {
            categoryCache.clear();
            cacheDayOfYear = today;
        }

        // Cache: si no pidió refresh forzado y ya hay resultado, lo reutiliza
        if (!forceRefresh && categoryCache.containsKey(category)) {
            // A newer generation, so a load still running for another list is not applied.
            loadGeneration.incrementAndGet();
            // The cursor lives on the executor's thread, so it is put back there.
            YouTubeDataService.Cursor cursor = categoryCursors.get(category);
            // Queued behind any running fetch on the single-thread executor, so a page request
            // made after this hit continues from the cached list's cursor.
            executor.execute(() -> YouTubeDataService.getInstance().setCursor(cursor));
            // Shown at once without a loading state; showResults also scrolls to the top and
            // schedules duration lookups for the cached items.
            showResults(categoryCache.get(category));
            return;
        }

        // The list is hidden until this fetch returns; on a forced refresh the swipe spinner also
        // keeps spinning until then.
        showLoading();

        // Generación de esta carga: si al volver ya hubo otra más nueva, ignora.
        final int generation = loadGeneration.incrementAndGet();

        // The fetch and the cursor read share one task, so the cursor stored with the list is the
        // one this fetch left, not one from a later task.
        executor.execute(() -> {
            List<VideoItem> videos = YouTubeDataService.getInstance()
                    .getByCategory(category);
            YouTubeDataService.Cursor cursor = YouTubeDataService.getInstance().getCursor();
            mainHandler.post(() -> {
                // Descarta si ya se lanzó una carga de categoría más reciente,
                // si el fragment no está adjunto o ya no tiene contexto.
                if (generation != loadGeneration.get() || !isAdded() || getContext() == null) return;

                // Only the current generation stops the spinner; a superseded load leaves that to
                // the newer one.
                swipeRefresh.setRefreshing(false);
                // An empty list shows the error view and is not cached, so the next selection of
                // this category fetches again.
                if (videos.isEmpty()) {
                    showError(getString(R.string.home_no_results));
                    return;
                }
                // A later cache hit restores this list and cursor; loadMoreVideos appends its
                // pages to this list and replaces the cursor.
                categoryCache.put(category, videos);
                categoryCursors.put(category, cursor);
                showResults(videos);
            });
        });
    }

    /**
     * Búsqueda por texto.
     */
    public void searchVideos(String query) {
        // A null or blank query returns to trending, using today's cached list if there is one.
        if (query == null || query.trim().isEmpty()) {
            loadCategory("trending", false);
            return;
        }

        // Set before the fetch so a refresh during the wait reruns the search; search results are
        // never stored in categoryCache, so each search goes to the network.
        currentQuery = query;
        showLoading();
        // A search is a load like a category's: only the newest one is applied.
        final int generation = loadGeneration.incrementAndGet();

        executor.execute(() -> {
            List<VideoItem> results = YouTubeDataService.getInstance().search(query);
            mainHandler.post(() -> {
                // Si ya hubo otra carga más nueva o el fragment se cerró, no aplicar resultados.
                if (generation != loadGeneration.get() || !isAdded() || getContext() == null) return;

                swipeRefresh.setRefreshing(false);
                // Same rules as a category load: stale results are dropped before the spinner is
                // touched, and an empty result shows the error view.
                if (results.isEmpty()) {
                    showError(getString(R.string.home_no_results));
                    return;
                }
                showResults(results);
            });
        });
    }

    // Pide a NewPipe la duración de hasta 8 videos que aún no la tienen
    private void resolveMissingHomeDurations(List<VideoItem> videos) {
        if (videos == null || videos.isEmpty()) return;

        int scheduled = 0;
        for (VideoItem video : videos) {
            // At most 8 lookups are queued per call; videos skipped for a cache hit or a pending
            // request don't count toward the 8.
            if (scheduled >= 8) break;
            // Videos without an id, with a known duration, or marked live are never looked up.
            if (video == null || video.videoId == null || video.videoId.isEmpty()
                    || video.durationSeconds > 0 || video.isLive) continue;

            Long cached = homeDurationCache.get(video.videoId);
            if (cached != null) {
                // A cached positive value is applied at once without a request; a cached 0 is
                // skipped.
                if (cached > 0L) applyHomeDuration(video.videoId, cached);
                continue;
            }
            // add checks and claims the id in one step, so the same id is never queued twice while
            // pending.
            if (!homeDurationRequests.add(video.videoId)) continue;

            scheduled++;
            String videoId = video.videoId;
            // Scheduling stops once onDestroy has shut the executor down, since a shut-down
            // executor rejects new tasks.
            if (durationExecutor.isShutdown()) return;
            durationExecutor.execute(() -> {
                try {
                    // The one duration thread runs tasks back to back, and each waits 500 ms
                    // first, so 8 lookups take at least 4 seconds.
                    Thread.sleep(500);
                    // Negative durations are clamped to 0, so every cached value is at least 0 and
                    // only positive ones reach the adapter.
                    long sec = Math.max(StreamInfo.getInfo(
                            NewPipe.getService(0),
                            "https://www.youtube.com/watch?v=" + videoId
                    ).getDuration(), 0L);
                    homeDurationCache.put(videoId, sec);
                    // Posted to the main handler because the adapter is updated only on the UI
                    // thread.
                    if (sec > 0L) mainHandler.post(() -> applyHomeDuration(videoId, sec));
                } catch (Exception ignored) {
                } finally {
                    homeDurationRequests.remove(videoId);
                }
            });
        }
    }

    private void applyHomeDuration(String videoId, long seconds) {
        if (adapter == null) return;
        // Passes both the text from formatDuration and the raw seconds, addressed by videoId
        // rather than by row position.
        adapter.updateVideoDuration(videoId, YouTubeDataService.formatDuration(seconds), seconds);
    }

    // ═══════════════════════════════════════════════════════════════
    //  UI STATES
    // ═══════════════════════════════════════════════════════════════

    private void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
        layoutError.setVisibility(View.GONE);
        rvVideos.setVisibility(View.GONE);
    }

    private void showResults(List<VideoItem> videos) {
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        rvVideos.setVisibility(View.VISIBLE);
        adapter.setVideos(videos);
        // Each new list starts at the top, then its missing durations are scheduled.
        rvVideos.scrollToPosition(0);
        resolveMissingHomeDurations(videos);
    }

    private void showError(String message) {
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        rvVideos.setVisibility(View.GONE);
        if (txtErrorMsg != null) {
            txtErrorMsg.setText(message);
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  SCROLL INFINITO
    // ═══════════════════════════════════════════════════════════════

    private void loadMoreVideos() {
        // Set before the task is queued so the scroll listener can't queue a second one meanwhile.
        isLoadingMore = true;
        // The page belongs to the list shown now; a list shown later doesn't take it.
        final int generation = loadGeneration.get();
        // Trending without a search asks for a filtered page with the arguments true and 8;
        // everything else, searches included, uses plain fetchNextPage.
        executor.execute(() -> {
            List<VideoItem> more = "trending".equals(currentCategory) && currentQuery == null
                    ? YouTubeDataService.getInstance().fetchNextPageFiltered(true, 8)
                    : YouTubeDataService.getInstance().fetchNextPage();
            // Read in the same task right after the fetch, so the cursor belongs to this page.
            YouTubeDataService.Cursor cursor = YouTubeDataService.getInstance().getCursor();
            mainHandler.post(() -> {
                // Cleared before the generation check, so a stale page never leaves paging
                // blocked.
                isLoadingMore = false;
                // A page requested under generation 5 is dropped if a chip tap or search moved the
                // counter to 6 while it loaded.
                if (generation != loadGeneration.get()) return;
                if (more != null && !more.isEmpty()) {
                    adapter.appendVideos(more);
                    resolveMissingHomeDurations(more);
                    // Actualizar cache: acumula la página nueva en la lista cacheada.
                    String cacheKey = (currentQuery != null) ? currentQuery : currentCategory;
                    List<VideoItem> cached = categoryCache.get(cacheKey);
                    // Only lists already in categoryCache grow; when cacheKey finds no list, the
                    // page is shown but neither list nor cursor is stored.
                    if (cached != null) {
                        cached.addAll(more);
                        categoryCursors.put(cacheKey, cursor);
                    }
                }
            });
        });
    }

    // ═══════════════════════════════════════════════════════════════
    //  ACTIONS
    // ═══════════════════════════════════════════════════════════════

    /**
     * Abre el video dentro de la app.
     *
     * Shorts → ShortPlayerActivity con la lista de shorts del feed.
     *
     * Videos normales → AppActivity.playVideo().
     */
    private void openVideoDetail(VideoItem video) {
        // Set before branching, so VID records every opened video, shorts included.
        VID = video.videoId;

        if (video.isShort) {
            // Construir lista de shorts visibles en el feed para el swipe vertical
            List<VideoItem> allVideos = adapter.getVideos();
            ArrayList<String> ids    = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> chans  = new ArrayList<>();
            ArrayList<String> thumbs = new ArrayList<>();
            // The index within the shorts-only list, not the whole feed: for a feed of video,
            // short A, video, short B, tapping B gives 1.
            int startIndex = 0;

            for (VideoItem v : allVideos) {
                if (!v.isShort) continue;
                if (v.videoId.equals(video.videoId)) startIndex = ids.size();
                ids.add(v.videoId);
                // Null titles and channels become empty strings, so the four lists stay the same
                // length and aligned by index.
                titles.add(v.title != null ? v.title : "");
                chans.add(v.channelName != null ? v.channelName : "");
                thumbs.add(v.getThumbnailHd());
            }

            // The four parallel lists and the start index travel as extras to the shorts player.
            Intent intent = new Intent(requireContext(), ShortPlayerActivity.class);
            intent.putStringArrayListExtra(ShortPlayerActivity.EXTRA_SHORTS_IDS,      ids);
            intent.putStringArrayListExtra(ShortPlayerActivity.EXTRA_SHORTS_TITLES,   titles);
            intent.putStringArrayListExtra(ShortPlayerActivity.EXTRA_SHORTS_CHANNELS, chans);
            intent.putStringArrayListExtra(ShortPlayerActivity.EXTRA_SHORTS_THUMBS,   thumbs);
            intent.putExtra(ShortPlayerActivity.EXTRA_START_INDEX, startIndex);
            startActivity(intent);
            return;
        }

        // Video normal → delegar al AppActivity
        if (getActivity() instanceof AppActivity) {
            ((AppActivity) getActivity()).playVideo(
                    video.videoId,
                    video.url,
                    video.title,
                    video.channelName,
                    video.getThumbnailHd());
        }
    }

    private void showVideoMenu(VideoItem video, View anchor) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.video_context_menu, popup.getMenu());

        // Handled items return true; an id not listed returns false so the menu reports it
        // unhandled.
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_download) {
                Intent i = new Intent(requireContext(), DownloadActivity.class);
                // Download gets a watch URL rebuilt from the id, while popup and share use
                // video.url as is.
                i.putExtra("link", "https://www.youtube.com/watch?v=" + video.videoId);
                startActivity(i);
                return true;
            } else if (id == R.id.action_favorite) {
                addToFavorites(video);
                return true;
            } else if (id == R.id.action_lyrics) {
                String videoId = video.videoId;
                // Lyrics open only for a non-empty id, yet the click still counts as handled.
                if (!videoId.isEmpty()) {
                    Intent i = new Intent(requireContext(), PlayerLyricsActivity.class);
                    i.putExtra("video_id", videoId);
                    i.putExtra("online_mode", true);
                    startActivity(i);
                }
                return true;
            } else if (id == R.id.action_popup) {
                Intent i = new Intent(requireContext(), OpcionesD.class);
                i.putExtra("link", video.url);
                i.putExtra("popup_mode", true);
                startActivity(i);
                return true;
            } else if (id == R.id.action_share) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, video.url);
                startActivity(Intent.createChooser(share, getString(R.string.menu_share)));
                return true;
            }
            return false;
        });

        popup.show();
    }

    private void addToFavorites(VideoItem video) {
        Context ctx = requireContext();
        SharedPreferences valores = ctx.getSharedPreferences("ValoresUser",
                Context.MODE_PRIVATE);
        // Favorites are numbered slots: the count nu lives in the PREFERENCE file, and each slot
        // holds five strings in ValoresUser under its number plus url0 to url4.
        int nu = ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("nu", 0);

        // Verificar duplicados
        for (int i = 1; i <= nu; i++) {
            // Slots run from 1 to nu; with nu = 3 the keys 1url3, 2url3 and 3url3 are checked.
            String url = valores.getString(i + "url3", "");
            // url3 holds the thumbnail, so a match on the HD thumbnail or on the bare id counts as
            // a duplicate.
            if (video.getThumbnailHd().equals(url) || video.videoId.equals(url)) {
                Toast.makeText(ctx, getString(R.string.already_in_favorites),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The new entry takes the next slot: with nu = 3 it writes keys 4url0 to 4url4 and then
        // stores 4 as the count.
        nu++;
        String urlVideo = video.url;
        String thumb = video.getThumbnailHd();
        String channel = video.channelName;

        // url0 is the video URL, url1 and url3 both the thumbnail, url2 the channel and url4 the
        // title.
        valores.edit()
                .putString(nu + "url0", urlVideo)
                .putString(nu + "url1", thumb)
                .putString(nu + "url2", channel)
                .putString(nu + "url3", thumb)
                .putString(nu + "url4", video.title)
                .apply();

        // Saving the new count makes the next duplicate scan include this slot.
        ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putInt("nu", nu).apply();

        // Actualizar tab de favoritos si existe
        if (FavoFragment.adapter != null) {
            // When the favorites tab's static adapter exists, the row is added live with the same
            // five values in slot order, and the static VistaMain view is hidden.
            FavoFragment.adapter.add(urlVideo, thumb, channel, thumb, video.title);
            if (FavoFragment.VistaMain != null) {
                FavoFragment.VistaMain.setVisibility(View.GONE);
            }
        }

        Toast.makeText(ctx, getString(R.string.added_fav_short, video.title),
                Toast.LENGTH_SHORT).show();
    }

    // ═══════════════════════════════════════════════════════════════
    //  LIFECYCLE
    // ═══════════════════════════════════════════════════════════════

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the load and duration executors from accepting new tasks. Tasks already queued
        // still run.
        executor.shutdown();
        durationExecutor.shutdown();
    }

    // ═══════════════════════════════════════════════════════════════
    //  COMPAT
    // ═══════════════════════════════════════════════════════════════

    /**
     * Siempre devuelve false.
     */
    @SuppressWarnings("unused")
    public static boolean isServiceRunning(Class<?> serviceClass) {
        return false;
    }

    /** Id del último vídeo abierto */
    public static String VID = "";

    public static String PID = "";
}
