/*
 * Covers three features against the local video site stub and Robolectric shadows: the
 * recommendation worker's notification, the updater, and the house ads in the favourites list and
 * the download screen. The updater reads update_info from a config file named by the
 * remoteconfig.source system property. launchWithRemoteConfig() writes that file before
 * AppActivity starts, so the check made at launch reads it. The update test also serves the APK
 * from its own local HTTP server and clears the property at the end, so no later test reads the
 * file.
 */
package com.prironia.app.dtfix.update;

import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.App.Version;
import com.prironia.app.dtfix.Favoritos.FavoFragment;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.download.DownloadActivity;
import com.prironia.app.dtfix.services.VideoRecommendationWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendationsUpdatesAdsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @Test
    public void workerPostsARecommendedVideoWhoseTapOpensIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // doWork below runs on the test thread, so the notification is already posted when it
        // returns.
        VideoRecommendationWorker worker = TestWorkerBuilder.from(app, VideoRecommendationWorker.class,
                Executors.newSingleThreadExecutor()).build();
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The worker's notification is taken to be the first one posted.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Robolectric keeps the intent a PendingIntent wraps, so the tap's target can be read
        // without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_OPEN_RECOMMENDED_VIDEO", open.getAction());
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).contains(open.getStringExtra("video_title")));
        // The id must be one that the stub site's catalogue lists.
        assertTrue(VideoSiteServer.start().catalogue().containsKey(open.getStringExtra("video_id")));
    }

    private static AppActivity launchWithRemoteConfig(String updateInfo) throws Exception {
        File source = File.createTempFile("remote-config", ".json");
        // update_info holds JSON as a string value, hence the quoting: {"versionCode":2} becomes
        // {"update_info":"{\"versionCode\":2}"}.
        Files.write(source.toPath(), ("{\"update_info\":" + org.json.JSONObject.quote(updateInfo) + "}").getBytes());
        System.setProperty("remoteconfig.source", source.getPath());
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedWhileOthersShowNothing() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer apks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] apk = "not really an apk".getBytes();
        // Counts requests, so the test can tell that the download reached the server exactly once.
        java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
        apks.createContext("/app.apk", ex -> {
            served.incrementAndGet();
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        apks.start();
        String url = "http://127.0.0.1:" + apks.getAddress().getPort() + "/app.apk";
        try {
            // Allows the app to request package installs, so the flow goes on to the download
            // instead of stopping for that permission.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
            // versionCode 2 is above the installed versionCode 1 used below, so the check at
            // launch offers it.
            AppActivity activity = launchWithRemoteConfig("{\"versionCode\":2,\"versionName\":\"2.0\",\"apkUrl\":\"" + url + "\"}");
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.update_available_title, "2.0"),
                    ((TextView) offer.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The APK comes from this machine; one not signed like the installed app is refused.
            waitFor(() -> {
                TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
                return served.get() == 1 && title != null
                        && title.getText().toString().equals(activity.getString(R.string.update_error_title));
            });
            // The refused file is not left in the downloads folder as dotube_v2.0.apk.
            assertTrue(!new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "dotube_v2.0.apk").exists());

            // The installed version itself is no update: a manual check only says so.
            Files.write(new File(System.getProperty("remoteconfig.source")).toPath(), ("{\"update_info\":"
                    + org.json.JSONObject.quote("{\"versionCode\":1,\"versionName\":\"1.0\",\"apkUrl\":\"" + url + "\"}") + "}").getBytes());
            // Lets pending work from the earlier dialogs run before the latest dialog is noted.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Dialog before = ShadowDialog.getLatestDialog();
            // true makes this a manual check, the case that reports being up to date with a toast.
            new AppUpdater(activity).checkForUpdates(true);
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(activity.getString(R.string.last_version)));
            // The same latest dialog means no new offer was shown.
            assertEquals(before, ShadowDialog.getLatestDialog());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            apks.stop(0);
            // Cleared even on failure, so later tests start without this config.
            System.clearProperty("remoteconfig.source");
        }
    }

    @Test
    public void theVersionScreenSaysTheAppIsUpToDate() {
        // AppActivity is started first because the test reads the message from AppActivity.layouT,
        // a static view.
        AppActivity home = Robolectric.buildActivity(AppActivity.class).setup().get();
        Version version = Robolectric.buildActivity(Version.class).setup().get();
        version.findViewById(R.id.btnActualizar).performClick();
        // The button finishes the Version screen.
        assertTrue(version.isFinishing());
        // Runs posted work, so the snackbar is attached before the root's children are scanned.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        boolean shown = false;
        ViewGroup root = (ViewGroup) AppActivity.layouT;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                // |= keeps a match found in any child.
                shown |= ((TextView) root.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text))
                        .getText().toString().equals(home.getString(R.string.ultversion));
            }
        }
        assertTrue(shown);
    }

    @Test
    public void listsCarryAHouseAdEveryFiveItemsAndTheDownloadScreenASquareOne() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Five favourites, with ids x0 to x4, channels "Canal 0" to "Canal 4" and titles "Video 0"
        // to "Video 4".
        for (int i = 0; i < 5; i++) FavoFragment.adapter.add("https://www.youtube.com/watch?v=x" + i, "", "Canal " + i, "", "Video " + i);
        // Five items plus one ad row give 6.
        assertEquals(6, FavoFragment.adapter.getItemCount());
        RecyclerView favs = (RecyclerView) FavoFragment.rv_preview;
        favs.measure(0, 0);
        // Tall enough that every row is a laid-out child, so child 1 is adapter position 1, the ad
        // row.
        favs.layout(0, 0, 1080, 20000);
        assertNotNull(favs.getChildAt(1).findViewById(R.id.txt_ad_title));

        // Granted up front, so DownloadActivity opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("link", "https://youtu.be/liv00000001")).setup().get();
        FrameLayout ad = download.findViewById(R.id.loadingAdContainer);
        // The loading ad container is visible and holds a house ad whose large title is filled in.
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(((TextView) ad.findViewById(R.id.txt_ad_title_large)).getText().length() > 0);
    }
}
