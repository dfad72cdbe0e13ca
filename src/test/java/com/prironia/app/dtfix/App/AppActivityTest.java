package com.prironia.app.dtfix.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prironia.app.dtfix.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void launcherShowsTabsAndTheHomeFeed() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prironia.app.dtfix");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        AppActivity activity = controller.get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Inicio", tabs.getTabAt(0).getText().toString());
        assertEquals("Favoritos", tabs.getTabAt(1).getText().toString());

        RecyclerView feed = activity.findViewById(R.id.rvVideos);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        feed.measure(0, 0);
        feed.layout(0, 0, 1080, 1800);
        TextView firstTitle = feed.getChildAt(0).findViewById(R.id.txtTitle);
        assertTrue(firstTitle.getText().length() > 0);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
    }
}
