/*
 * Tests the floating player service. Started with a video id, it adds overlay views whose WebView
 * loads the site's embed page, posts a notification with the video's title, and on the stop action
 * stops itself and removes its views. The second test checks that the in-app player, a shared
 * playlist link and the options sheet in popup mode each send that service an intent for the right
 * video. nextFloatingPlayerStart reads those intents from the application's started-service queue.
 */
package com.prironia.app.dtfix.VideoUp;

import static com.prironia.app.dtfix.App.AppActivityTest.hostPlaybackService;
import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.App.youtube.MediaPlaybackService;
import com.prironia.app.dtfix.App.youtube.VideoPlayerFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.OpcionesD;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @Test
    public void floatingPlayerShowsTheVideosEmbedPageAndClosesOnStop() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The action string chooses what the service does. This one plays the video whose id is in
        // VID_ID.
        Intent start = new Intent(app, PlayerService.class).setAction("com.shapps.ytube.action.playingweb")
                .putExtra("VID_ID", "spo00000001");
        // The start id is 1 here and 2 for the stop command, matching the order in which the
        // commands are delivered.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The window manager shadow should now hold four views added by the service. The WebView
        // is in the third.
        assertEquals(4, wm.getViews().size());
        WebView web = wm.getViews().get(2).findViewById(R.id.web_view);
        // The loaded URL is the server base, then /embed/, the id and autoplay=1.
        assertEquals(VideoSiteServer.baseUrl() + "/embed/spo00000001?autoplay=1", shadowOf(web).getLastLoadedUrl());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title comes from the site's details for this id, so the test waits for the
        // notification instead of asserting at once.
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n ->
                "Goles de la jornada - Resumen".equals(n.extras.getString(Notification.EXTRA_TITLE))));

        // The stop action goes through the same controller so it reaches the running instance.
        service.withIntent(new Intent(app, PlayerService.class).setAction("com.shapps.ytube.action.stopservice")).startCommand(0, 2);
        // The stop must come from the service calling stopSelf, not from the test.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Once the service is destroyed, every overlay view is removed and the static context is
        // cleared.
        assertEquals(0, wm.getViews().size());
        assertNull(PlayerService.mContext);
    }

    @Test
    public void thePlayersAndTheHomeMenuStartTheFloatingPlayerForTheirVideo() throws Exception {
        // Overlay permission lets the popup button start the floating player instead of asking for
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<MediaPlaybackService> playback = hostPlaybackService();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.playVideo("kid00000002", "https://www.youtube.com/watch?v=kid00000002", "La canción de los animales", "Mundo Tito", "");
        VideoPlayerFragment player = (VideoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player");
        player.getView().findViewById(R.id.btnActionPopup).performClick();
        // Other services, such as the hosted playback service, may be queued as well. The helper
        // skips them to find this start.
        assertEquals("kid00000002", nextFloatingPlayerStart().getStringExtra("VID_ID"));

        // A shared playlist link plays the video in its playlist.
        OpcionesD shared = Robolectric.buildActivity(OpcionesD.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "Lista https://www.youtube.com/watch?v=mus00000002&list=PLfiesta01")).setup().get();
        // The sheet's floating-player option is reached by clicking its view, so the sheet's own
        // click handling runs.
        shared.findViewById(R.id.rep).performClick();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                nextFloatingPlayerStart()).create().startCommand(0, 1);
        ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // Finds the WebView by id among the added views rather than by position.
        WebView web = wm.getViews().stream().map(v -> (WebView) v.findViewById(R.id.web_view)).filter(v -> v != null).findFirst().get();
        // The list parameter from the shared link is carried into the embed URL after autoplay.
        assertEquals(VideoSiteServer.baseUrl() + "/embed/mus00000002?autoplay=1&list=PLfiesta01", shadowOf(web).getLastLoadedUrl());

        // The home menu's "floating window" hands the link to the options sheet in popup mode,
        // which starts the floating player at once.
        OpcionesD sheet = Robolectric.buildActivity(OpcionesD.class, new Intent(activity, OpcionesD.class)
                .putExtra("link", "https://www.youtube.com/watch?v=gam00000002").putExtra("popup_mode", true)).setup().get();
        // In popup mode the sheet starts the service while it is being created, with no click, and
        // then finishes.
        Intent fromSheet = nextFloatingPlayerStart();
        assertEquals("gam00000002", fromSheet.getStringExtra("VID_ID"));
        assertTrue(sheet.isFinishing());
        // The new intent goes to the running service, which reloads the same WebView. That is why
        // the old web reference shows the new URL.
        service.withIntent(fromSheet).startCommand(0, 2);
        assertEquals(VideoSiteServer.baseUrl() + "/embed/gam00000002?autoplay=1", shadowOf(web).getLastLoadedUrl());
        service.destroy();
        playback.destroy();
    }

    /**
     * Each getNextStartedService call removes one intent from the queue, so skipped intents are
     * gone for good. The result is null when no PlayerService start is left.
     */
    private static Intent nextFloatingPlayerStart() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !PlayerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return started;
    }
}
