/*
 * Robolectric tests for the main screen, plus two static helpers that the other activity and home
 * tests import. hostPlaybackService makes the media playback service reachable through
 * bindService. waitFor polls a condition while running the main looper, so loads from the stub
 * video site, started once per class, can come back. The tests check the launcher intent's tabs
 * and first feed page, and that each drawer item starts its screen or a share chooser.
 */
package com.prironia.app.dtfix.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.Menu;
import android.widget.TextView;

import androidx.media3.session.MediaSessionService;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prironia.app.dtfix.App.youtube.MediaPlaybackService;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.DownloadsActivity;
import com.prironia.app.dtfix.identify.SongIdentifierActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    /**
     * Robolectric binds services only to what a test names: the playback service is created and
     * its session binder handed to bindService, as the device would.
     */
    public static ServiceController<MediaPlaybackService> hostPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlaybackService> service = Robolectric.buildService(MediaPlaybackService.class).create();
        // onBind is called with the session service action so that it returns the session binder.
        // The caller owns the returned controller and must destroy it.
        IBinder binder = service.get().onBind(new Intent(MediaSessionService.SERVICE_INTERFACE));
        // From here on, a bindService for this component receives that binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), binder);
        return service;
    }

    /**
     * Polls for up to 40 s. Each pass runs what is due on the main looper, then sleeps 20 ms so
     * background threads can progress. The condition is checked once more at the end, so one met
     * at the deadline still passes, and otherwise the test fails with "timed out". Conditions run
     * on every pass, so side effects in them, such as laying out a list, repeat each time.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void launcherShowsTabsAndTheHomeFeed() throws Exception {
        // The intent is the one the package manager resolves for the app's package, so the screen
        // starts as it would from the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prironia.app.dtfix");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Inicio", tabs.getTabAt(0).getText().toString());
        assertEquals("Favoritos", tabs.getTabAt(1).getText().toString());

        RecyclerView feed = activity.findViewById(R.id.rvVideos);
        // The adapter may not be set yet, hence the null check before counting items.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // Rows exist as children only after an explicit measure and layout.
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 1800);
        TextView firstTitle = feed.getChildAt(0).findViewById(R.id.txtTitle);
        assertTrue(firstTitle.getText().length() > 0);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.it_descargas, R.id.it_identify_song, R.id.opcionversion};
        Class<?>[] screens = {DownloadsActivity.class, SongIdentifierActivity.class, Version.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity removes the recorded start it returns, so each item's check
            // sees only the start that item caused, in order.
            drawer.performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.performIdentifierAction(R.id.opcioncompartir, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text must contain the app's share link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_share_link)));
    }
}
