/*
 * Fetches YouTube listings through the NewPipe Extractor library and turns them into VideoItem
 * lists for trending, search, category and Shorts feeds. A lazily created singleton sets up the
 * extractor once with an OkHttp-backed downloader. Each list-producing call then stores its
 * extractor and next Page in per-thread state, so fetchNextPage continues whichever list that
 * thread loaded last. Category feeds pick a search phrase by day of year and move dated older
 * uploads to the end. Shorts come from channel tabs, with a duration-filtered search as fallback.
 * Raw StreamInfoItems are turned into VideoItems with normalized thumbnails, durations and view
 * counts.
 */
package com.prironia.app.dtfix.App.youtube;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.channel.ChannelExtractor;
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabExtractor;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.kiosk.KioskExtractor;
import org.schabi.newpipe.extractor.kiosk.KioskList;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

/**
 * Apart from the two ThreadLocal fields it keeps no per-call state, so one shared instance serves
 * every thread. The extractor setup done by init is static and applies to the whole process.
 */
public class YouTubeDataService {

    private static final String TAG = "YouTubeDataService";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile YouTubeDataService instance;
    /**
     * Set only after NewPipe.init returns without throwing. A failed init leaves it false, so the
     * next getTrending or search call tries again.
     */
    private static volatile boolean initialized = false;

    /**
     * Paging cursor of the list fetched last, kept per calling thread: the home feed's executor and
     * the recommendation worker each page through their own lists.
     */
    private final ThreadLocal<ListExtractor> lastExtractor = new ThreadLocal<>();
    /**
     * Page token paired with lastExtractor; null means nothing was loaded on this thread or the
     * last page was reached.
     */
    private final ThreadLocal<Page> nextPage = new ThreadLocal<>();

    /**
     * Each category array holds seven phrases. pickDailyQuery chooses one by day of year and
     * appends the current year, so within a year a phrase recurs every seventh day.
     */
    private static final String[] TRENDING_QUERIES = {
        "trending videos populares hoy",
        "videos virales nuevos",
        "mejores videos de la semana",
        "lo más visto hoy YouTube",
        "videos recomendados populares",
        "tendencias viral hoy",
        "videos destacados esta semana"
    };

    private static final String[] MUSIC_QUERIES = {
        "música popular nuevas canciones",
        "top hits música",
        "canciones nuevas éxitos",
        "música trending reggaetón pop",
        "mejores canciones esta semana",
        "nuevos lanzamientos música",
        "playlist éxitos del momento"
    };

    private static final String[] GAMING_QUERIES = {
        "gaming gameplay mejores momentos",
        "juegos nuevos gameplay",
        "top gaming momentos épicos",
        "mejores jugadas videojuegos",
        "gaming clips virales",
        "streamer highlights gaming",
        "juegos populares hoy"
    };

    private static final String[] SPORTS_QUERIES = {
        "deportes highlights mejores jugadas",
        "resumen deportes hoy",
        "goles y jugadas deportivas",
        "mejores momentos deportivos",
        "highlights fútbol basket",
        "deportes virales increíbles",
        "top jugadas deportes esta semana"
    };

    private static final String[] KIDS_QUERIES = {
        "videos infantiles educativos",
        "dibujos animados para niños",
        "canciones infantiles divertidas",
        "videos para niños aprender jugando",
        "dibujos animados educativos",
        "videos niños entretenimiento",
        "canciones y cuentos infantiles"
    };

    private static final String[] LIVE_QUERIES = {
        "en vivo live stream ahora",
        "directo live streaming hoy",
        "transmisión en vivo ahora",
        "live streams populares",
        "en vivo ahora YouTube",
        "streaming directo trending",
        "live ahora populares"
    };

    /**
     * Keys accepted by getByCategory. Trending, live and shorts have their own branches; music,
     * gaming, sports and kids map to query arrays; any other string is searched as given.
     */
    public static final String CAT_TRENDING = "trending";
    public static final String CAT_MUSIC    = "music";
    public static final String CAT_GAMING   = "gaming";
    public static final String CAT_SPORTS   = "sports";
    public static final String CAT_KIDS     = "kids";
    public static final String CAT_LIVE     = "live";
    public static final String CAT_SHORTS   = "shorts";

    /**
     * Private so getInstance is the only way to obtain the service.
     */
    private YouTubeDataService() {}

    public static YouTubeDataService getInstance() {
        if (instance == null) {
            synchronized (YouTubeDataService.class) {
                if (instance == null) {
                    instance = new YouTubeDataService();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls run NewPipe.init only once. The content country comes
     * from the default locale and falls back to US when the locale has no country; for example, a
     * bare language locale such as es gives Spanish localization with country US.
     */
    public static synchronized void init() {
        if (initialized) return;
        try {
            Locale locale = Locale.getDefault();
            String countryCode = locale.getCountry().isEmpty() ? "US" : locale.getCountry();

            NewPipe.init(
                    new OkHttpDownloader(),
                    Localization.fromLocale(locale),
                    new ContentCountry(countryCode)
            );
            initialized = true;
            Log.i(TAG, "NewPipe inicializado | locale=" + locale + " | country=" + countryCode);
        } catch (Exception e) {
            Log.e(TAG, "Error al inicializar NewPipe Extractor: " + e.getMessage(), e);
        }
    }

    // region ─── Home / Trending ───

    public List<VideoItem> getTrending() {
        // Lazy setup, so callers that never called init still get a configured extractor.
        if (!initialized) init();
        try {
            Log.d(TAG, "[getTrending] Obteniendo kiosks disponibles...");
            StreamingService service = ServiceList.YouTube;
            KioskList kioskList = service.getKioskList();

            for (String kiosk : kioskList.getAvailableKiosks()) {
                Log.d(TAG, "[getTrending] Kiosk disponible: " + kiosk);
            }

            String defaultKioskId = kioskList.getDefaultKioskId();
            Log.d(TAG, "[getTrending] Kiosk default: " + defaultKioskId);

            KioskExtractor kioskExtractor = kioskList.getDefaultKioskExtractor();
            // fetchPage downloads the kiosk content; getInitialPage below reads from it and would
            // fail without this call.
            kioskExtractor.fetchPage();
            // Scrolling a list that came from the kiosk pages on through the kiosk.
            lastExtractor.set(kioskExtractor);
            nextPage.set(kioskExtractor.getInitialPage().getNextPage());

            List<InfoItem> rawItems = kioskExtractor.getInitialPage().getItems();
            Log.d(TAG, "[getTrending] Items recibidos del kiosk '" + defaultKioskId + "': "
                    + (rawItems != null ? rawItems.size() : "null"));

            List<VideoItem> parsed = parseInfoItems(rawItems);
            Log.i(TAG, "[getTrending] Videos parseados: " + parsed.size());

            // An empty kiosk, or any exception above, falls through to the search fallback.
            if (!parsed.isEmpty()) {
                return parsed;
            }

            Log.w(TAG, "[getTrending] Kiosk vacío, usando fallback de búsqueda...");
        } catch (Exception e) {
            Log.e(TAG, "[getTrending] ERROR kiosk: " + e.getClass().getSimpleName()
                    + " - " + e.getMessage() + " | Usando fallback...");
        }
        // The fallback search also replaces this thread's cursor, so paging continues the search
        // rather than the kiosk.
        return search("videos populares trending " + Calendar.getInstance().get(Calendar.YEAR));
    }

    // endregion

    // region ─── Load More ───

    /** This thread's paging cursor, saved with a list so that showing it again pages on from it. */
    public static final class Cursor {
        /**
         * Either field may be null when nothing was loaded on the capturing thread or that list
         * had no further page.
         */
        private final ListExtractor extractor;
        private final Page page;

        private Cursor(ListExtractor extractor, Page page) {
            this.extractor = extractor;
            this.page = page;
        }
    }

    /**
     * Captures the extractor and next page together. Restoring a cursor whose fields are null
     * makes fetchNextPage return an empty list.
     */
    public Cursor getCursor() {
        return new Cursor(lastExtractor.get(), nextPage.get());
    }

    /**
     * Overwrites this thread's state with a cursor from getCursor, possibly taken on another
     * thread. The cursor itself must not be null, because its fields are read directly.
     */
    public void setCursor(Cursor cursor) {
        lastExtractor.set(cursor.extractor);
        nextPage.set(cursor.page);
    }

    /**
     * Requests the stored page from the stored extractor and moves nextPage to that response's
     * next page. Repeated calls walk the list forward until it reports no further page.
     */
    public List<VideoItem> fetchNextPage() {
        // search(), the kiosk and the Shorts tabs set this state. Before any of them, or once the
        // last page is reached, this returns an empty list without a network call.
        if (lastExtractor.get() == null || nextPage.get() == null) {
            return new ArrayList<>();
        }
        try {
            Log.d(TAG, "[fetchNextPage] Cargando siguiente página...");
            ListExtractor.InfoItemsPage page = lastExtractor.get().getPage(nextPage.get());
            // Advanced only after getPage succeeds, so a failed request leaves the cursor pointing
            // at the same page for the next attempt.
            nextPage.set(page.getNextPage());
            List<VideoItem> items = parseInfoItems(page.getItems());
            Log.d(TAG, "[fetchNextPage] Nuevos videos: " + items.size());
            return items;
        } catch (Exception e) {
            Log.e(TAG, "[fetchNextPage] Error cargando más: " + e.getMessage());
            // Failure looks the same as the end of the list to callers; fetchNextPageFiltered, for
            // one, stops paging on an empty result.
            return new ArrayList<>();
        }
    }

    /**
     * Siguiente página; si {@code excludeShorts} es true, omite ítems marcados como Short.
     * Sigue pidiendo páginas (máximo 3) hasta reunir {@code targetCount} nuevos ítems o agotar la paginación.
     */
    public List<VideoItem> fetchNextPageFiltered(boolean excludeShorts, int targetCount) {
        List<VideoItem> out = new ArrayList<>();
        int pageLoops = 0;
        // The three-page cap bounds network calls when most items are filtered out. For example, a
        // targetCount of 10 against pages that are mostly Shorts can return fewer than 10 items
        // after three pages.
        while (out.size() < targetCount && pageLoops < 3) {
            List<VideoItem> batch = fetchNextPage();
            // An empty batch means there is no cursor, the last page was reached or the request
            // failed, so no further page is tried.
            if (batch == null || batch.isEmpty()) {
                break;
            }
            // A whole batch is taken at once, so the result can exceed targetCount.
            for (VideoItem item : batch) {
                if (excludeShorts && item.isShort) {
                    continue;
                }
                boolean dup = false;
                // Duplicates are checked only against items gathered in this call, not against
                // lists the caller already holds.
                for (VideoItem existing : out) {
                    if (existing.videoId.equals(item.videoId)) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    out.add(item);
                }
            }
            pageLoops++;
        }
        return out;
    }

    // endregion

    // region ─── Search ───

    public List<VideoItem> search(String query) {
        // Lazy setup, as in getTrending.
        if (!initialized) init();
        try {
            Log.d(TAG, "[search] Buscando: " + query);
            StreamingService service = ServiceList.YouTube;
            SearchExtractor extractor = service.getSearchExtractor(query);
            // If this throws, the catch returns before the cursor is touched, so the previous list
            // stays pageable.
            extractor.fetchPage();

            // Every search replaces this thread's pagination state, so fetchNextPage continues the
            // most recent search. That includes searches made internally by getTrending's
            // fallback, searchShorts and the trending category.
            lastExtractor.set(extractor);
            nextPage.set(extractor.getInitialPage().getNextPage());

            List<InfoItem> rawItems = extractor.getInitialPage().getItems();
            Log.d(TAG, "[search] Items recibidos: " + (rawItems != null ? rawItems.size() : "null"));

            List<VideoItem> parsed = parseInfoItems(rawItems);
            Log.i(TAG, "[search] Videos parseados: " + parsed.size());
            return parsed;
        } catch (Exception e) {
            Log.e(TAG, "[search] ERROR con query='" + query + "'"
                    + ": " + e.getClass().getSimpleName() + " - " + e.getMessage(), e);
            // The empty list returned here is immutable, unlike the ArrayLists returned on
            // success.
            return Collections.emptyList();
        }
    }

    // endregion

    // region ─── Category ───

    public List<VideoItem> getByCategory(String category) {
        // Trending here is a daily search, not the kiosk. Shorts are removed, the list is topped
        // up toward 10 from following pages, recent uploads are moved first, and at most 12 items
        // are kept.
        if (CAT_TRENDING.equals(category)) {
            List<VideoItem> raw = search(pickDailyQuery(TRENDING_QUERIES));
            List<VideoItem> filtered = new ArrayList<>();
            for (VideoItem v : raw) {
                if (!v.isShort) {
                    filtered.add(v);
                }
            }
            if (filtered.size() < 10) {
                // For example, 6 non-Short results give need = 4. fetchNextPageFiltered then pages
                // on through the search just made, because search set this thread's cursor.
                int need = 10 - filtered.size();
                List<VideoItem> more = fetchNextPageFiltered(true, need);
                for (VideoItem v : more) {
                    boolean dup = false;
                    for (VideoItem e : filtered) {
                        if (e.videoId.equals(v.videoId)) {
                            dup = true;
                            break;
                        }
                    }
                    if (!dup) {
                        filtered.add(v);
                    }
                }
            }
            List<VideoItem> sorted = preferRecent(filtered);
            // Trims after the recent-first reordering, so the 12 kept favour uploads from the last
            // 180 days or of unknown date.
            return sorted.size() > 12 ? sorted.subList(0, 12) : sorted;
        }
        if (CAT_LIVE.equals(category)) {
            // The live category returns the live query's results whenever they are non-empty. The
            // trending results are used only when those come back empty.
            List<VideoItem> live = search(pickDailyQuery(LIVE_QUERIES));
            if (!live.isEmpty()) {
                return live;
            }
            // getTrending may itself fall back to a search; either way, the cursor follows the
            // list that is returned.
            return getTrending();
        }
        if (CAT_SHORTS.equals(category)) {
            return searchShorts();
        }
        // Rebuilt on every call. When a category has no entry, the category string itself becomes
        // the search query.
        Map<String, String[]> categoryMap = new HashMap<>();
        categoryMap.put(CAT_MUSIC,  MUSIC_QUERIES);
        categoryMap.put(CAT_GAMING, GAMING_QUERIES);
        categoryMap.put(CAT_SPORTS, SPORTS_QUERIES);
        categoryMap.put(CAT_KIDS,   KIDS_QUERIES);

        String[] queries = categoryMap.get(category);
        return preferRecent(search(queries != null ? pickDailyQuery(queries) : category));
    }

    /**
     * For example, day of year 45 with seven phrases gives index 45 % 7 = 3, the fourth phrase,
     * followed by a space and the current year. The array must be non-empty, since the modulo
     * divides by its length.
     */
    private static String pickDailyQuery(String[] queries) {
        Calendar cal = Calendar.getInstance();
        int idx = cal.get(Calendar.DAY_OF_YEAR) % queries.length;
        int year = cal.get(Calendar.YEAR);
        return queries[idx] + " " + year;
    }

    /**
     * Stable partition: items dated more than 180 days ago move to the end, and every other item
     * keeps its order at the front. An uploadedAtMillis of 0 means the date is unknown, and such
     * items count as recent. Null or empty input is returned as is; otherwise a new list is
     * returned.
     */
    private static List<VideoItem> preferRecent(List<VideoItem> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }
        // 180 × 24 × 60 × 60 × 1000 = 15,552,000,000 ms, which exceeds int range; the L suffixes
        // keep the product in long arithmetic.
        long recentCutoff = System.currentTimeMillis() - (180L * 24L * 60L * 60L * 1000L);
        List<VideoItem> recent = new ArrayList<>();
        List<VideoItem> old = new ArrayList<>();
        for (VideoItem item : items) {
            if (item.uploadedAtMillis > 0L && item.uploadedAtMillis < recentCutoff) {
                old.add(item);
            } else {
                recent.add(item);
            }
        }
        recent.addAll(old);
        return recent;
    }

    // endregion

    // region ─── Shorts ───

    public List<VideoItem> searchShorts() {
        // seen is shared with fetchShortsFromChannels, so the search fallback skips videos already
        // taken from channel tabs.
        List<VideoItem> shorts = new ArrayList<>();
        Set<String> seen = new HashSet<>();

        // Estrategia 1: obtener Shorts reales desde las pestañas /shorts de canales populares
        try {
            shorts = fetchShortsFromChannels(seen);
        } catch (Exception e) {
            Log.e(TAG, "[searchShorts] Error en estrategia de canales: " + e.getMessage());
        }

        // Ten or more channel Shorts are enough; below that, the channel results are kept and the
        // fallback searches add to them.
        if (shorts.size() >= 10) {
            Log.i(TAG, "[searchShorts] Shorts reales obtenidos de canales: " + shorts.size());
            return shorts;
        }

        Log.i(TAG, "[searchShorts] Canales devolvieron pocos (" + shorts.size() + "), usando fallback de búsqueda...");

        // Estrategia 2 (fallback): búsqueda global con filtrado de duración
        String[] fallbackQueries = {
            "#shorts",
            "shorts viral",
            "shorts trending"
        };

        for (String query : fallbackQueries) {
            List<VideoItem> results = search(query);
            for (VideoItem item : results) {
                // A duration of 0 means unknown in parseInfoItems, so items without a duration
                // also pass the 180-second limit.
                if (!item.isLive && !isLikelyLiveStream(item.title)
                        && item.durationSeconds <= 180) {
                    // Search results are not marked as Shorts by the parser, so every item that
                    // passes the filters is flagged here.
                    item.isShort = true;
                    if (!seen.contains(item.videoId)) {
                        seen.add(item.videoId);
                        shorts.add(item);
                    }
                }
            }
            Log.i(TAG, "[searchShorts] fallback query='" + query + "' total=" + results.size()
                    + " shorts_acumulados=" + shorts.size());
            // Checked only after a whole query is processed, so the total can pass 15 by up to one
            // query's worth of items.
            if (shorts.size() >= 15) break;
        }

        Log.i(TAG, "[searchShorts] Shorts finales (con fallback): " + shorts.size());
        return shorts;
    }

    /**
     * Navega pestañas {@code /shorts} de canales trending y de una lista fija rotada por día.
     * Devuelve los StreamInfoItems de esas pestañas marcados como Short, en orden aleatorio.
     */
    private List<VideoItem> fetchShortsFromChannels(Set<String> seen) {
        // Each fallback search in searchShorts, and each tab read here, replaces this thread's
        // cursor.
        List<VideoItem> result = new ArrayList<>();
        StreamingService service = ServiceList.YouTube;

        // A LinkedHashSet keeps trending channels first, in order, and drops a rotating channel
        // that trending already supplied.
        Set<String> channelUrls = new LinkedHashSet<>();
        // Canales de los videos trending (máximo 6)
        try {
            // getTrending also replaces this thread's cursor; the Shorts tabs read below overwrite
            // it again.
            List<VideoItem> trending = getTrending();
            for (VideoItem v : trending) {
                // In parseInfoItems output, channelId holds the uploader URL, so only absolute
                // URLs that getChannelExtractor can open are kept.
                if (v.channelId != null && !v.channelId.isEmpty()
                        && v.channelId.startsWith("http")) {
                    channelUrls.add(v.channelId);
                    if (channelUrls.size() >= 6) break;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "[fetchShortsFromChannels] Error obteniendo trending: " + e.getMessage());
        }

        // Canales manuales de Shorts populares (rotación diaria)
        String[][] rotatingChannels = {
            {"https://www.youtube.com/@MrBeast",   "https://www.youtube.com/@LADbible"},
            {"https://www.youtube.com/@LikeNastya", "https://www.youtube.com/@Dude-Perfect"},
            {"https://www.youtube.com/@CrazyFrog",  "https://www.youtube.com/@5MinuteCrafts"}
        };
        // For example, day of year 100 gives 100 % 3 = 1, the second pair. At most 8 channels are
        // processed in total: up to 6 from trending plus 2 rotating.
        int dayIdx = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % rotatingChannels.length;
        for (String ch : rotatingChannels[dayIdx]) {
            channelUrls.add(ch);
        }

        Log.i(TAG, "[fetchShortsFromChannels] Canales a procesar: " + channelUrls.size());

        for (String channelUrl : channelUrls) {
            // Checked only before each channel, so one channel can take the result past 15, up to
            // the 20-item stop inside.
            if (result.size() >= 15) break;
            try {
                Log.d(TAG, "[fetchShortsFromChannels] Procesando canal: " + channelUrl);
                ChannelExtractor channelExtractor = service.getChannelExtractor(channelUrl);
                channelExtractor.fetchPage();

                // Buscar el tab con contentFilter "shorts"
                ListLinkHandler shortsTab = null;
                for (ListLinkHandler tab : channelExtractor.getTabs()) {
                    List<String> filters = tab.getContentFilters();
                    Log.d(TAG, "[fetchShortsFromChannels] Tab URL=" + tab.getUrl()
                            + " filters=" + filters);
                    // The Shorts tab is recognised by its content filter rather than by URL;
                    // channels without one are skipped.
                    if (filters != null && filters.contains("shorts")) {
                        shortsTab = tab;
                        break;
                    }
                }

                if (shortsTab == null) {
                    Log.d(TAG, "[fetchShortsFromChannels] Canal sin pestaña Shorts: " + channelUrl);
                    continue;
                }

                ChannelTabExtractor shortsExtractor =
                        service.getChannelTabExtractor(shortsTab);
                shortsExtractor.fetchPage();
                // Scrolling the Shorts list pages on through the last Shorts tab read.
                lastExtractor.set(shortsExtractor);
                nextPage.set(shortsExtractor.getInitialPage().getNextPage());

                List<InfoItem> tabItems = shortsExtractor.getInitialPage().getItems();
                Log.d(TAG, "[fetchShortsFromChannels] Items en pestaña Shorts: "
                        + (tabItems != null ? tabItems.size() : 0));

                if (tabItems == null) continue;

                for (InfoItem item : tabItems) {
                    if (!(item instanceof StreamInfoItem)) continue;
                    StreamInfoItem si = (StreamInfoItem) item;

                    try {
                        String id = VideoItem.extractVideoId(si.getUrl());
                        // Items without an extractable id, or already collected, are skipped. seen
                        // is updated below, so the search fallback in searchShorts skips these ids
                        // too.
                        if (id.isEmpty() || seen.contains(id)) continue;

                        long durationSecs = si.getDuration();
                        // Negative durations are clamped to 0, which yields an empty duration
                        // text.
                        if (durationSecs <= 0) durationSecs = 0;

                        String thumbUrl = bestThumbnail(si);
                        String durationStr = durationSecs > 0
                                ? formatDuration(durationSecs) : "";
                        long viewCount = si.getViewCount();
                        // Construir VideoItem con URL correcta de Short
                        com.prironia.app.dtfix.App.youtube.VideoItem videoItem =
                                new VideoItem.Builder()
                                .videoId(id)
                                .url(si.getUrl() != null && si.getUrl().startsWith("http")
                                        ? si.getUrl()
                                        : "https://www.youtube.com/shorts/" + id)
                                .title(si.getName())
                                .channelName(si.getUploaderName() != null ? si.getUploaderName() : "")
                                .channelId(si.getUploaderUrl() != null ? si.getUploaderUrl() : "")
                                .channelAvatarUrl(bestUploaderAvatar(si))
                                .thumbnailUrl(thumbUrl)
                                .duration(durationStr)
                                .durationSeconds(durationSecs)
                                .viewCount(viewCount)
                                .viewCountText(formatViews(viewCount))
                                .publishedTimeText(si.getTextualUploadDate() != null
                                        ? si.getTextualUploadDate() : "")
                                .isLive(false)
                                .build();
                        // Flagged after build, because the builder calls here do not set it.
                        // uploadedAtMillis is also not passed, so preferRecent would treat these
                        // items as recent.
                        videoItem.isShort = true;

                        seen.add(id);
                        result.add(videoItem);

                        // Ends only this channel's item loop; the outer check then stops before
                        // the next channel.
                        if (result.size() >= 20) break;

                    } catch (Exception e) {
                        Log.w(TAG, "[fetchShortsFromChannels] Error parseando item: " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                Log.w(TAG, "[fetchShortsFromChannels] Error con canal "
                        + channelUrl + ": " + e.getMessage());
            }
        }

        // Shuffled so Shorts from different channels are mixed rather than grouped in processing
        // order.
        Collections.shuffle(result);
        return result;
    }

    /**
     * Lower-cases the title and looks for English and Spanish live markers, round-the-clock
     * markers and the red circle emoji. For example, "Concierto en vivo" matches " en vivo", while
     * "Alive" matches nothing, because " live " and its variants need a space or the title edge
     * around the word.
     */
    private static boolean isLikelyLiveStream(String title) {
        if (title == null) return false;
        String lower = title.toLowerCase();
        return lower.contains(" live ")
                || lower.contains(" live:")
                || lower.contains(" en vivo")
                || lower.startsWith("live ")
                || lower.endsWith(" live")
                || lower.contains("livestream")
                || lower.contains("live stream")
                || lower.contains("24/7")
                || lower.contains("🔴");
    }

    // endregion

    // region ─── Parser ───

    private List<VideoItem> parseInfoItems(List<InfoItem> items) {
        // Returns a new mutable list, empty when items is null.
        List<VideoItem> result = new ArrayList<>();
        if (items == null) return result;

        for (InfoItem item : items) {
            // Channels, playlists and other non-stream items are dropped.
            if (!(item instanceof StreamInfoItem)) continue;
            StreamInfoItem si = (StreamInfoItem) item;
            try {
                String videoId = VideoItem.extractVideoId(si.getUrl());
                String thumbUrl = bestThumbnail(si);

                long durationSecs = si.getDuration();
                // Negative durations are clamped to 0, which later means unknown and produces an
                // empty duration string.
                if (durationSecs <= 0) durationSecs = 0;

                String durationStr = durationSecs > 0
                        ? formatDuration(durationSecs) : "";

                long viewCount = si.getViewCount();
                boolean isLive = false;
                // If the stream type cannot be read, the item stays marked as not live.
                try {
                    org.schabi.newpipe.extractor.stream.StreamType st = si.getStreamType();
                    isLive = st == org.schabi.newpipe.extractor.stream.StreamType.LIVE_STREAM
                            || st == org.schabi.newpipe.extractor.stream.StreamType.AUDIO_LIVE_STREAM;
                } catch (Exception ignored) {}

                VideoItem video = new VideoItem.Builder()
                        .videoId(videoId)
                        .url(si.getUrl() != null && si.getUrl().startsWith("http")
                                ? si.getUrl()
                                : "https://www.youtube.com/watch?v=" + videoId)
                        .title(si.getName())
                        .channelName(si.getUploaderName() != null ? si.getUploaderName() : "")
                        .channelId(si.getUploaderUrl() != null ? si.getUploaderUrl() : "")
                        .channelAvatarUrl(bestUploaderAvatar(si))
                        .thumbnailUrl(thumbUrl)
                        .duration(durationStr)
                        .durationSeconds(durationSecs)
                        .viewCount(viewCount)
                        .viewCountText(formatViews(viewCount))
                        .publishedTimeText(
                                si.getTextualUploadDate() != null
                                        ? si.getTextualUploadDate() : "")
                        .uploadedAtMillis(extractUploadMillis(si))
                        .isLive(isLive)
                        .build();

                Log.d(TAG, "Home item parsed: id=" + videoId
                        + " durationSecs=" + durationSecs
                        + " durationText=" + durationStr
                        + " title=" + si.getName());

                result.add(video);

            } catch (Exception e) {
                Log.w(TAG, "Error parseando item: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Converts the extractor's upload date to epoch milliseconds. It returns 0 when the date is
     * absent or fails to convert, and preferRecent keeps such items at the front.
     */
    private static long extractUploadMillis(StreamInfoItem si) {
        try {
            if (si.getUploadDate() != null) {
                return si.getUploadDate().offsetDateTime().toInstant().toEpochMilli();
            }
        } catch (Exception ignored) {}
        return 0L;
    }

    /**
     * Picks the tallest image, keeping the earlier one on ties. With no images or an error, it
     * builds the hqdefault thumbnail URL from the video id, or returns an empty string when no id
     * is found.
     */
    private String bestThumbnail(StreamInfoItem si) {
        try {
            List<org.schabi.newpipe.extractor.Image> images = si.getThumbnails();
            if (images != null && !images.isEmpty()) {
                org.schabi.newpipe.extractor.Image best = images.get(0);
                for (org.schabi.newpipe.extractor.Image img : images) {
                    if (img.getHeight() > best.getHeight()) best = img;
                }
                return best.getUrl();
            }
        } catch (Exception ignored) {}
        String videoId = VideoItem.extractVideoId(si.getUrl());
        return videoId.isEmpty() ? "" : "https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";
    }

    /**
     * Starts from the first avatar and switches only to a taller one whose height is between 48
     * and 240 pixels. For example, heights 32, 88, 176, 900 give 176, because 900 is out of range.
     * With no avatars or an error, it returns an empty string.
     */
    private String bestUploaderAvatar(StreamInfoItem si) {
        try {
            List<org.schabi.newpipe.extractor.Image> images = si.getUploaderAvatars();
            if (images != null && !images.isEmpty()) {
                org.schabi.newpipe.extractor.Image best = images.get(0);
                for (org.schabi.newpipe.extractor.Image img : images) {
                    int h = img.getHeight();
                    if (h >= 48 && h <= 240 && h > best.getHeight()) best = img;
                }
                return best.getUrl();
            }
        } catch (Exception ignored) {}
        return "";
    }

    // endregion

    // region ─── Formatters ───

    public static String formatDuration(long totalSeconds) {
        // Zero or negative input gives an empty string, which callers use for unknown durations.
        if (totalSeconds <= 0) return "";
        long h = totalSeconds / 3600;
        long m = (totalSeconds % 3600) / 60;
        long s = totalSeconds % 60;
        // For example, 3725 s gives h=1, m=2, s=5, so "1:02:05"; 125 s gives "2:05", with minutes
        // unpadded when there is no hour.
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%d:%02d", m, s);
    }

    /**
     * Scales to one decimal with a B, M or K suffix. For example, 1,500,000 gives "1.5M", 12,345
     * gives "12.3K" and 999 gives "999"; zero or negative input gives an empty string.
     * String.format uses the default locale, so the decimal separator follows it.
     */
    public static String formatViews(long count) {
        if (count <= 0) return "";
        if (count >= 1_000_000_000L) {
            return String.format("%.1fB", count / 1_000_000_000.0);
        } else if (count >= 1_000_000L) {
            return String.format("%.1fM", count / 1_000_000.0);
        } else if (count >= 1_000L) {
            return String.format("%.1fK", count / 1_000.0);
        }
        return String.valueOf(count);
    }

    // endregion

    // region ─── OkHttp Downloader ───

    public static class OkHttpDownloader extends Downloader {

        /**
         * The interceptor replaces the User-Agent on every outgoing request, including one passed
         * in by NewPipe, since it runs after execute builds the request.
         */
        private final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(
                        chain.request().newBuilder()
                                .header("User-Agent",
                                        "Mozilla/5.0 (Android 11; Mobile; rv:109.0) "
                                        + "Gecko/109.0 Firefox/109.0")
                                .build()
                ))
                .build();

        /**
         * Bridges NewPipe's Downloader contract to OkHttp by copying the URL, headers and optional
         * body, running the call synchronously and copying back the status, headers and full body.
         */
        @Override
        public org.schabi.newpipe.extractor.downloader.Response execute(
                org.schabi.newpipe.extractor.downloader.Request request)
                throws IOException, org.schabi.newpipe.extractor.exceptions.ReCaptchaException {

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(request.url());

            // A header with several values is sent as several header lines.
            if (request.headers() != null) {
                for (Map.Entry<String, List<String>> entry : request.headers().entrySet()) {
                    for (String value : entry.getValue()) {
                        builder.addHeader(entry.getKey(), value);
                    }
                }
            }

            // Any payload makes this a POST labelled application/json; without one, the builder's
            // default GET is used.
            if (request.dataToSend() != null) {
                MediaType mt = MediaType.parse("application/json");
                builder.post(RequestBody.create(mt, request.dataToSend()));
            }

            okhttp3.Response response = client.newCall(builder.build()).execute();

            // HTTP 429 is surfaced as ReCaptchaException so NewPipe reports a block rather than a
            // parse failure. The response is closed first to release the connection.
            if (response.code() == 429) {
                response.close();
                throw new org.schabi.newpipe.extractor.exceptions.ReCaptchaException(
                        "Blocked by YouTube (429)", request.url());
            }

            // Copied into a mutable HashMap from OkHttp's header multimap.
            Map<String, List<String>> headers = new HashMap<>(response.headers().toMultimap());
            // string() reads the whole body into memory, and it must be called before close, which
            // releases the stream.
            String body = response.body() != null ? response.body().string() : "";
            response.close();

            return new org.schabi.newpipe.extractor.downloader.Response(
                    response.code(), response.message(), headers, body, request.url());
        }
    }

    // endregion
}
