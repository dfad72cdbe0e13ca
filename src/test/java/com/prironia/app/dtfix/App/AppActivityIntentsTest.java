/*
 * Robolectric tests that launch AppActivity with different intents and check where each one lands.
 * A recommended-video action plays that video in the player fragment, a search_query extra fills
 * the home feed with matching results, and an open-player action expands the collapsed player
 * sheet. A stub video site is started once for the class. The tests that play video first host the
 * media playback service through AppActivityTest's helper and destroy it after each test, and
 * every check goes through waitFor, which runs the main looper while loads finish.
 */
package com.prironia.app.dtfix.App;

import static com.prironia.app.dtfix.App.AppActivityTest.hostPlaybackService;
import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.prironia.app.dtfix.App.youtube.MediaPlaybackService;
import com.prironia.app.dtfix.App.youtube.VideoPlayerFragment;
import com.prironia.app.dtfix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityIntentsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    private ServiceController<MediaPlaybackService> service;

    @After
    public void stopService() {
        // Only the tests that play video create a service, so the search test leaves it null.
        if (service != null) service.destroy();
    }

    @Test
    public void recommendedVideoIntentPlaysItInTheSheet() throws Exception {
        // The service is hosted before the activity is built, so a bind made during setup already
        // finds the session binder.
        service = hostPlaybackService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .setAction("ACTION_OPEN_RECOMMENDED_VIDEO")
                .putExtra("video_id", "mus00000001")
                .putExtra("video_title", "Luna de Papel - Canción oficial")
                .putExtra("channel", "Luna de Papel")
                .putExtra("thumbnail", "");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("player");
        VideoPlayerFragment player = (VideoPlayerFragment) f;
        TextView channel = f.getView().findViewById(R.id.txtChannelName);
        // The first wait ends as soon as playback starts or the channel name has loaded. The
        // second still requires playback, and only after it is the title compared with the extra.
        waitFor(() -> player.isVideoPlaying() || channel.getText().toString().contains("Luna"));
        waitFor(player::isVideoPlaying);
        assertEquals("Luna de Papel - Canción oficial", ((TextView) f.getView().findViewById(R.id.txtVideoTitle)).getText().toString());
    }

    @Test
    public void searchQueryIntentSearchesTheHomeFeed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("search_query", "Goles de la jornada Deporte Total");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        RecyclerView feed = activity.findViewById(R.id.rvVideos);
        waitFor(() -> {
            // Robolectric doesn't lay views out by itself, so the feed is measured and laid out on
            // each poll, since rows exist as children only after layout.
            feed.measure(0, 0);
            feed.layout(0, 0, 1080, 4000);
            return feed.getChildCount() > 0 && "Goles de la jornada - Resumen".equals(
                    ((TextView) feed.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        });
    }

    @Test
    public void openPlayerIntentExpandsThePlayingSheet() throws Exception {
        service = hostPlaybackService();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        activity.playVideo("gam00000001", "https://www.youtube.com/watch?v=gam00000001",
                "Partida épica en Castillo Pixel", "Pixel Arena", "");
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_player));
        // Collapsing first puts the sheet where the mini bar shows, which gives the open-player
        // intent a collapsed sheet to expand.
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.miniPlayerBar).getVisibility());

        // newIntent delivers the intent to the running activity through onNewIntent rather than
        // starting a new one, and the video id matches the one playing.
        controller.newIntent(new Intent(activity, AppActivity.class).setAction("ACTION_OPEN_PLAYER")
                .putExtra("video_id", "gam00000001").putExtra("position_ms", 1500L));
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(View.GONE, activity.findViewById(R.id.miniPlayerBar).getVisibility());
    }
}
