/*
 * Tests favourites and shared links across the app's screens against the local video site: the
 * Shorts pager, saving favourites from four different screens, the options sheet opened from
 * shared or viewed links, and the standalone video page with the web player. Polling and hosting
 * the playback service use waitFor and hostPlaybackService from AppActivityTest. The test that
 * hosts MediaPlaybackService keeps its controller in a field, and the @After method destroys it
 * after each test.
 */
package com.prironia.app.dtfix.Favoritos;

import static com.prironia.app.dtfix.App.AppActivityTest.hostPlaybackService;
import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.App.youtube.MediaPlaybackService;
import com.prironia.app.dtfix.App.youtube.ShortPlayerActivity;
import com.prironia.app.dtfix.App.youtube.VideoDetailActivity;
import com.prironia.app.dtfix.App.youtube.VideoPlayerFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.VideoUp.PlayerService;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.download.OpcionesD;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesAndLinksTest {
    private ServiceController<MediaPlaybackService> service;

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
    }

    /**
     * Builds the intent ShortPlayerActivity reads: four parallel lists, where the same index
     * refers to the same Short, plus the page to open first. Index 0 is the card trick and index 1
     * is the goal.
     */
    private static Intent shorts(int start) {
        return new Intent(RuntimeEnvironment.getApplication(), ShortPlayerActivity.class)
                .putStringArrayListExtra("shorts_ids", new ArrayList<>(Arrays.asList("sho00000001", "sho00000002")))
                .putStringArrayListExtra("shorts_titles", new ArrayList<>(Arrays.asList("Truco de cartas en 20 segundos #shorts", "Gol de chilena #shorts")))
                .putStringArrayListExtra("shorts_channels", new ArrayList<>(Arrays.asList("Pixel Arena", "Deporte Total")))
                .putStringArrayListExtra("shorts_thumbs", new ArrayList<>(Arrays.asList("", "")))
                .putExtra("start_index", start);
    }

    @Test
    public void shortsPagerPlaysTheChosenShortAndTheNextAfterASwipe() throws Exception {
        ShortPlayerActivity pager = Robolectric.buildActivity(ShortPlayerActivity.class, shorts(0)).setup().get();
        ViewPager2 pages = pager.findViewById(R.id.shortsViewPager);
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child. The test
        // reaches the page view holders through it.
        RecyclerView rv = (RecyclerView) pages.getChildAt(0);
        waitFor(() -> playing(rv, 0, "sho00000001"));
        // Jumping without smooth scroll stands in for a swipe and switches pages at once.
        pages.setCurrentItem(1, false);
        waitFor(() -> playing(rv, 1, "sho00000002"));

        // A Short without a thumbnail is saved, removed and saved again.
        View favourite = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_favorite);
        // Each click toggles the saved state, so the toasts must alternate: added, removed, added.
        for (int toast : new int[]{R.string.added_to_favorites, R.string.removed_from_favorites, R.string.added_to_favorites}) {
            favourite.performClick();
            assertEquals(pager.getString(toast), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Returns false until the page at this position is bound and its player is playing a media
     * item whose URI contains the id. Because of that, waitFor can poll it.
     */
    private static boolean playing(RecyclerView rv, int position, String id) {
        // A measure spec of 0 is UNSPECIFIED with size 0. Measuring and laying out makes the
        // RecyclerView create and bind the view holders that the lookup below needs.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        if (holder == null) return false;
        PlayerView view = holder.itemView.findViewById(R.id.shortPlayerView);
        return view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null
                && view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString().contains(id)
                && view.getPlayer().isPlaying();
    }

    @Test
    public void favouritesFromFourPlacesShowOnceEachAndPlay() throws Exception {
        // Kept in the field so @After destroys the service even if an assertion fails.
        service = hostPlaybackService();
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        RecyclerView feed = app.findViewById(R.id.rvVideos);
        // The feed fills in from the site in the background, so the test waits until it has rows.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);

        // 1. the home feed's menu
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 4000);
        // The meta text starts with the channel name followed by " · ". That channel name is later
        // cut out of it to check the first favourite.
        String first = ((TextView) feed.getChildAt(0).findViewById(R.id.txtMeta)).getText().toString();
        feed.getChildAt(0).findViewById(R.id.btnVideoMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the favourite item, as a tap on that entry
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_favorite));
        // 2. the player
        app.playVideo("gam00000002", "https://www.youtube.com/watch?v=gam00000002", "Speedrun de Nave Estelar en 9 minutos",
                "Control Remoto", VideoSiteServer.baseUrl() + "/vi/gam00000002/hqdefault.jpg");
        // playVideo adds the player fragment under the tag "player", which is how it is found here
        // and later.
        VideoPlayerFragment player = (VideoPlayerFragment) app.getSupportFragmentManager().findFragmentByTag("player");
        player.getView().findViewById(R.id.btnActionFavorite).performClick();
        // 3. a Short
        ShortPlayerActivity pager = Robolectric.buildActivity(ShortPlayerActivity.class, shorts(1)).setup().get();
        RecyclerView rv = (RecyclerView) ((ViewPager2) pager.findViewById(R.id.shortsViewPager)).getChildAt(0);
        waitFor(() -> playing(rv, 1, "sho00000002"));
        // Saves Short 1 of the list, the goal video from Deporte Total.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action_favorite).performClick();
        // 4. the options sheet of a shared link
        OpcionesD sheet = Robolectric.buildActivity(OpcionesD.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Mira https://youtu.be/mus00000003")).setup().get();
        // The shared text has words around the link, so the sheet has to pick the link out of it.
        sheet.onViewClickedop(sheet.findViewById(R.id.aggfavorito));
        // The sheet finishes after saving. Waiting for that means the favourite is stored before
        // the list is read.
        waitFor(sheet::isFinishing);

        RecyclerView favs = app.findViewById(R.id.rv_preview);
        // At least four items are expected, one from each place, before the rows are laid out.
        waitFor(() -> favs.getAdapter().getItemCount() >= 4);
        favs.measure(0, 0);
        // The layout is tall enough that every favourite row exists as a child view and the loop
        // below sees all of them.
        favs.layout(0, 0, 1080, 8000);
        ArrayList<String> channels = new ArrayList<>();
        for (int i = 0; i < favs.getChildCount(); i++) {
            channels.add(((TextView) favs.getChildAt(i).findViewById(R.id.nameCuenta)).getText().toString());
        }
        // The channel list is the failure message. The expected channels are those of the player
        // video, the Short, the shared link, and the first feed item, whose name is the meta text
        // up to " · ".
        assertTrue(channels.toString(), channels.containsAll(Arrays.asList("Control Remoto", "Deporte Total", "Los Faros",
                first.substring(0, first.indexOf(" · ")))));
        // If the set is as large as the list, no channel appears twice.
        assertEquals(channels.size(), new java.util.HashSet<>(channels).size());

        // A favourite plays in the app's player.
        favs.getChildAt(0).findViewById(R.id.imageMain).performClick();
        VideoPlayerFragment playing = (VideoPlayerFragment) app.getSupportFragmentManager().findFragmentByTag("player");
        waitFor(playing::isVideoPlaying);
    }

    @Test
    public void sharedAndViewedLinksOpenTheOptionsSheetWhoseOptionsReachTheirScreens() {
        // Allowing overlays lets the floating-player option at the end of this test start its
        // service.
        ShadowSettings.setCanDrawOverlays(true);
        OpcionesD shared = Robolectric.buildActivity(OpcionesD.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://youtu.be/mus00000001\nMira esta canción")).setup().get();
        shared.onViewClickedop(shared.findViewById(R.id.ver_letra));
        // The lyrics option starts an activity and passes only the id taken from the short link.
        Intent lyrics = shadowOf(shared).getNextStartedActivity();
        assertEquals(PlayerLyricsActivity.class.getName(), lyrics.getComponent().getClassName());
        assertEquals("mus00000001", lyrics.getStringExtra("video_id"));

        // The id is not the first query parameter here, so it must be found by name.
        Intent viewed = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?feature=share&v=gam00000001"));
        // expected and options are parallel: the download option must reach DownloadActivity and
        // the icon must reach AppActivity.
        String[] expected = {DownloadActivity.class.getName(), AppActivity.class.getName()};
        int[] options = {R.id.descargar, R.id.imgicon};
        for (int i = 0; i < options.length; i++) {
            // Each option gets a fresh sheet from the same intent, so each started activity is
            // read from its own sheet.
            OpcionesD sheet = Robolectric.buildActivity(OpcionesD.class, viewed).setup().get();
            sheet.onViewClickedop(sheet.findViewById(options[i]));
            // Idling the main looper runs any start the click posted instead of making directly.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(expected[i], shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
        }
        OpcionesD sheet = Robolectric.buildActivity(OpcionesD.class, viewed).setup().get();
        sheet.onViewClickedop(sheet.findViewById(R.id.rep));
        // The rep option starts the floating player as a service, so the service queue is read,
        // not the activity queue.
        Intent floating = shadowOf(sheet).getNextStartedService();
        assertEquals(PlayerService.class.getName(), floating.getComponent().getClassName());
        assertEquals("gam00000001", floating.getStringExtra("VID_ID"));
    }

    @Test
    public void theStandalonePageAndTheWebPlayerOpenACatalogueVideo() throws Exception {
        // The page is built only from extras. Its thumbnail is left blank.
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                        .putExtra("video_id", "spo00000002").putExtra("video_title", "Mejores clavadas de basket")
                        .putExtra("channel", "Cancha Libre").putExtra("thumbnail", "")).setup().get();
        TextView meta = page.findViewById(R.id.txtVideoMeta);
        // The relative upload date arrives with the details fetched from the site. The test waits
        // for it before checking playback.
        waitFor(() -> meta.getText().toString().contains("hace 20 días"));
        PlayerView video = page.findViewById(R.id.playerView);
        waitFor(() -> video.getPlayer().isPlaying());
        // Saved as a favourite, the video shows as one when its page opens again.
        page.findViewById(R.id.btnActionFavorite).performClick();
        // The same intent opens a second page. A colour filter on the favourite icon shows that
        // the saved state was read back.
        VideoDetailActivity again = Robolectric.buildActivity(VideoDetailActivity.class, page.getIntent()).setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.imgFavorite)).getColorFilter());

        String link = "https://www.youtube.com/watch?v=spo00000002";
        VerVideoYoutube web = Robolectric.buildActivity(VerVideoYoutube.class,
                new Intent(RuntimeEnvironment.getApplication(), VerVideoYoutube.class).putExtra("link", link)).setup().get();
        // The web player loads the given link unchanged into its WebView.
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.youtube_view));
        assertEquals(link, shadow.getLastLoadedUrl());
        // The button forwards the same link to the next activity and stays visible afterwards.
        web.findViewById(R.id.fab_vv).performClick();
        assertEquals(link, shadowOf(web).getNextStartedActivity().getStringExtra("link"));
        assertEquals(View.VISIBLE, web.findViewById(R.id.fab_vv).getVisibility());
    }
}
