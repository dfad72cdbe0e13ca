/*
 * Checks the YouTube data service against a local video site server in Robolectric: the trending
 * list, search with paging, and whether the streams picked for one video really load in ExoPlayer.
 * The server is started once for the whole class, and the service is a shared singleton, so search
 * paging state carries over between calls within a test. The last test skips the service's list
 * methods and goes through NewPipe's StreamInfo and StreamSelector directly.
 */
package com.prironia.app.dtfix.App.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.stream.StreamInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class YouTubeDataServiceTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // The port setting is written before start() so the server sees it when it starts; every
        // test class here that starts the site does the same.
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @Test
    public void trendingListsTheSiteKioskMostViewedFirst() {
        // getInstance() returns the one shared service, so the other tests below use this same
        // object.
        List<VideoItem> trending = YouTubeDataService.getInstance().getTrending();

        assertEquals(6, trending.size());
        assertEquals("Aprende los colores con Tito", trending.get(0).title);
        assertEquals("Mundo Tito", trending.get(0).channelName);
        // Trending must hold only regular videos; any item flagged as a Short fails the test.
        for (VideoItem v : trending) assertFalse(v.isShort);
    }

    @Test
    public void searchMatchesQueriesAndPagesOn() {
        YouTubeDataService service = YouTubeDataService.getInstance();
        assertEquals("Goles de la jornada - Resumen", service.search("goles de fútbol").get(0).title);
        assertEquals("Partida épica en Castillo Pixel", service.search("gameplay épico").get(0).title);
        // A query with no match gives an empty list, not null, so isEmpty() can be called on it
        // directly.
        assertTrue(service.search("zzzz").isEmpty());

        List<VideoItem> first = service.search("videos populares");
        // fetchNextPage() takes no query: it continues the last search() made on the same
        // instance, so it must follow that call. Here the first page has 6 results and the second
        // has 3.
        List<VideoItem> second = service.fetchNextPage();
        assertEquals(6, first.size());
        assertEquals(3, second.size());
        Set<String> ids = new HashSet<>();
        for (VideoItem v : first) ids.add(v.videoId);
        // HashSet.add returns false for an id already present, so every second-page video must be
        // new compared with the first page.
        for (VideoItem v : second) assertTrue(ids.add(v.videoId));
        // Once the 9 results are used up, a further page is empty rather than a repeat.
        assertTrue(service.fetchNextPage().isEmpty());
    }

    @Test
    public void selectedStreamsOfAVideoPlayFromTheSite() throws Exception {
        // Runs the service's setup before the direct StreamInfo.getInfo call below.
        YouTubeDataService.init();
        Application app = RuntimeEnvironment.getApplication();
        StreamInfo info = StreamInfo.getInfo(NewPipe.getService(0), "https://youtu.be/mus00000001");
        // The selection keeps video and audio as separate URLs, with the video at 360 pixels high.
        StreamSelector.Selection sel = StreamSelector.select(app, info);
        assertNotNull(sel.audioUrl);
        assertEquals(360, sel.height);

        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        // The player is bound to the main looper, so its events reach the test only when
        // ShadowLooper idles that looper.
        ExoPlayer player = new ExoPlayer.Builder(app).setLooper(Looper.getMainLooper()).build();
        // MergingMediaSource plays the video-only and audio-only progressive sources together as
        // one item.
        player.setMediaSource(new MergingMediaSource(
                new ProgressiveMediaSource.Factory(http).createMediaSource(MediaItem.fromUri(Uri.parse(sel.videoUrl))),
                new ProgressiveMediaSource.Factory(http).createMediaSource(MediaItem.fromUri(Uri.parse(sel.audioUrl)))));
        player.prepare();
        // There is a 20-second deadline. The loop also stops on a player error, and the assertion
        // below then reports which case happened.
        long end = System.currentTimeMillis() + 20000;
        while (player.getPlaybackState() != Player.STATE_READY && player.getPlayerError() == null
                && System.currentTimeMillis() < end) {
            // Idling 10 ms runs the player's queued main-thread messages. The real sleep gives its
            // loading threads time to read from the server.
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // The merged media should last 5000 ms, with 100 ms allowed either way.
        assertEquals(5000, player.getDuration(), 100);
        player.release();
    }
}
