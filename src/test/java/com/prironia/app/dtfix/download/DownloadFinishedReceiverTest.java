/*
 * Checks that a download-complete broadcast for a download the manager reports as successful makes
 * the app show its completed toast. The request goes only into Robolectric's shadow
 * DownloadManager, and its status is set by hand before the broadcast is sent.
 */
package com.prironia.app.dtfix.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prironia.app.dtfix.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFinishedReceiverTest {

    @Test
    public void finishedDownloadBroadcastShowsCompletedToast() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is only recorded by the shadow, so the local URL is never fetched. Its
        // destination is in the cache directory.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/a.mp4"))
                .setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), "a.mp4"))));
        // Marking the request successful means a status query for this id reports success when the
        // broadcast is handled.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast is delivered on the main looper, so it must be idled before the toast can
        // exist.
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.download_completed_toast), ShadowToast.getTextOfLatestToast());
    }
}
