/*
 * Robolectric tests for the home feed: category chips, search, paging on scroll, a late load for a
 * list the user has left not replacing the list shown, and playing a tapped video with its
 * details, a quality switch and autoplay of the next video. Before each test the playback service
 * is hosted, the activity is built and the test waits for the first feed page. After each test the
 * service is destroyed. Rows are read by laying the feed out by hand and taking a child view by
 * index, with results from the stub video site started once for the class.
 */
package com.prironia.app.dtfix.App;

import static com.prironia.app.dtfix.App.AppActivityTest.hostPlaybackService;
import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

import com.prironia.app.dtfix.App.youtube.MediaPlaybackService;
import com.prironia.app.dtfix.App.youtube.VideoAdapter;
import com.prironia.app.dtfix.App.youtube.VideoItem;
import com.prironia.app.dtfix.App.youtube.VideoPlayerFragment;
import com.prironia.app.dtfix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private AppActivity activity;
    private RecyclerView feed;
    private ServiceController<MediaPlaybackService> service;

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @Before
    public void launch() throws Exception {
        service = hostPlaybackService();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        feed = activity.findViewById(R.id.rvVideos);
        // Every test starts from a feed that already holds items.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
    }

    @After
    public void stop() {
        service.destroy();
    }

    /**
     * Lays the feed out 20000 px tall so the row at position is a child, since getChildAt sees
     * only laid-out rows. A row with no txtTitle is read through txtShortTitle.
     */
    private String title(int position) {
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 20000);
        View row = feed.getChildAt(position);
        TextView t = row.findViewById(R.id.txtTitle);
        return (t != null ? t : (TextView) row.findViewById(R.id.txtShortTitle)).getText().toString();
    }

    /** Shows a chip's list and waits until it is led by one of the titles given. */
    private void showChip(int chip, String... leaders) throws Exception {
        activity.findViewById(chip).performClick();
        // Any one of the leaders passes, and the visibility check keeps a hidden feed from
        // counting.
        waitFor(() -> feed.getVisibility() == View.VISIBLE && feed.getAdapter().getItemCount() > 0
                && Arrays.asList(leaders).contains(title(0)));
    }

    @Test
    public void eachChipListsItsCategory() throws Exception {
        // Each chip searches one of its own queries, chosen by the day of the year.
        showChip(R.id.chipMusic, "Luna de Papel - Canción oficial", "Río Abajo - Ritmo del Sur", "Noches de Verano - Los Faros");
        showChip(R.id.chipSports, "Goles de la jornada - Resumen", "Mejores clavadas de basket");
        showChip(R.id.chipKids, "Aprende los colores con Tito", "La canción de los animales");
        showChip(R.id.chipGaming, "Partida épica en Castillo Pixel", "Speedrun de Nave Estelar en 9 minutos");
        activity.findViewById(R.id.chipShorts).performClick();
        // The shorts list has no fixed leader, so this waits for at least four items and then
        // requires #shorts in every title.
        waitFor(() -> feed.getVisibility() == View.VISIBLE && feed.getAdapter().getItemCount() >= 4);
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) assertTrue(title(i).contains("#shorts"));
    }

    @Test
    public void searchListsMatchesOrTheEmptyState() throws Exception {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // this finds the page at position 0.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":0");
        home.searchVideos("clavadas de basket");
        waitFor(() -> feed.getVisibility() == View.VISIBLE && title(0).equals("Mejores clavadas de basket"));
        home.searchVideos("Tito colores");
        waitFor(() -> feed.getVisibility() == View.VISIBLE && title(0).equals("Aprende los colores con Tito"));
        // A query with no match shows the error layout with the no-results text instead of a list.
        home.searchVideos("zzzz");
        TextView error = activity.findViewById(R.id.txtErrorMsg);
        waitFor(() -> activity.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.home_no_results), error.getText().toString());
    }

    @Test
    public void scrollingAppendsTheNextPageOfTheSameList() throws Exception {
        // The live chip lists live streams, the most watched first.
        showChip(R.id.chipLive, "Noticias en vivo 24 horas");
        // The first page of the live list holds exactly six streams, and assertTrue names the
        // title of any stream that isn't live.
        assertEquals(6, feed.getAdapter().getItemCount());
        for (VideoItem video : ((VideoAdapter) feed.getAdapter()).getVideos()) assertTrue(video.title, video.isLive);
        // Shown again from the day's cache after another list was fetched, the list pages on
        // through its own next page.
        showChip(R.id.chipMusic, "Luna de Papel - Canción oficial", "Río Abajo - Ritmo del Sur", "Noches de Verano - Los Faros");
        showChip(R.id.chipLive, "Noticias en vivo 24 horas");
        scrollToEnd();
        // More than six items means a next page was appended, and its first row sits at index 6.
        waitFor(() -> feed.getAdapter().getItemCount() > 6);
        assertEquals("Radio Montaña en vivo", title(6));
        Set<String> ids = new HashSet<>();
        // HashSet.add returns false on a repeat, so a video listed twice fails the test with its
        // id.
        for (VideoItem video : ((VideoAdapter) feed.getAdapter()).getVideos()) assertTrue(video.videoId, ids.add(video.videoId));
    }

    /**
     * Lays the feed out 1800 px tall and scrolls 20000 px, far past its last row, so that the next
     * page loads.
     */
    private void scrollToEnd() {
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 1800);
        feed.scrollBy(0, 20000);
    }

    /** Lets every load already started come back. */
    private static void settle() throws InterruptedException {
        // Runs 100 passes of 20 ms each, about two seconds, running the main looper each time,
        // with no condition to stop early.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void aLoadForAListLeftBehindDoesNotChangeTheListShown() throws Exception {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":0");
        // Holds the ids of the list shown at launch, which each step below must leave unchanged.
        String shown = shownIds();
        // A chip not fetched yet, then the one shown at the start, from the cache.
        activity.findViewById(R.id.chipMusic).performClick();
        activity.findViewById(R.id.chipAll).performClick();
        settle();
        assertEquals(shown, shownIds());
        // A search, then that chip.
        home.searchVideos("Truco cartas");
        activity.findViewById(R.id.chipAll).performClick();
        settle();
        assertEquals(shown, shownIds());
        // A search's next page still loading when that chip is tapped.
        home.searchVideos("videos populares");
        // The results must show before scrolling, so that the scroll starts loading the search's
        // next page.
        waitFor(() -> feed.getVisibility() == View.VISIBLE);
        scrollToEnd();
        activity.findViewById(R.id.chipAll).performClick();
        settle();
        assertEquals(shown, shownIds());
    }

    private String shownIds() {
        // Ids are joined in order with spaces, so a reordering also counts as a change.
        StringBuilder ids = new StringBuilder();
        for (VideoItem video : ((VideoAdapter) feed.getAdapter()).getVideos()) ids.append(video.videoId).append(' ');
        return ids.toString();
    }

    @Test
    public void tappingAVideoPlaysItWithItsDetailsAndAutoplaysTheNext() throws Exception {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewPager + ":0");
        home.searchVideos("Luna de Papel");
        waitFor(() -> feed.getVisibility() == View.VISIBLE && title(0).equals("Luna de Papel - Canción oficial"));
        // Tapping the first row plays that video in the fragment tagged player.
        feed.getChildAt(0).performClick();
        VideoPlayerFragment player = (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player");
        View page = player.getView();
        waitFor(player::isVideoPlaying);
        RecyclerView comments = page.findViewById(R.id.rvComments);
        RecyclerView related = page.findViewById(R.id.rvRelated);
        waitFor(() -> comments.getAdapter().getItemCount() > 0 && related.getAdapter().getItemCount() > 0);
        assertTrue(((TextView) page.findViewById(R.id.txtChannelName)).getText().toString().startsWith("Luna de Papel"));

        // The quality menu reloads the stream at the height chosen.
        page.findViewById(R.id.btnQuality).performClick();
        // The test calls the popup menu's click listener directly with the item whose id is 240,
        // the height chosen.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(240));
        // The player of the service's first session is the one whose media item is checked below.
        Player exo = MediaPlaybackService.getInstance().getSessions().get(0).getPlayer();
        waitFor(() -> exo.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("video-240.mp4"));

        // At the end, the first related video starts.
        waitFor(() -> exo.getPlaybackState() == Player.STATE_READY);
        // Seeks to 100 ms before the end so playback finishes almost at once.
        exo.seekTo(exo.getDuration() - 100);
        waitFor(() -> {
            // Idles the main looper with its clock advanced 200 ms per pass, so delayed callbacks
            // posted there fire while the video ends.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // mus00000002 is the id of the first related video, whose title the page must then
            // show.
            return "mus00000002".equals(exo.getCurrentMediaItem().mediaId);
        });
        waitFor(() -> ((TextView) page.findViewById(R.id.txtVideoTitle)).getText().toString().equals("Río Abajo - Ritmo del Sur"));
    }
}
