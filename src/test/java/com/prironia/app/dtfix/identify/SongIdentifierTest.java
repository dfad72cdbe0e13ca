/*
 * Drives SongIdentifierActivity end to end in Robolectric with a fake microphone. song() makes
 * 16-bit PCM by decoding a catalogue track from the local video site stub with an ffmpeg binary on
 * the PATH, and microphone() feeds that PCM to the shadow AudioRecord. listen() opens the screen
 * and taps Listen, and recordFor7Seconds() advances the main looper until a result shows. The site
 * is started once for the class, and the microphone source is cleared after each test so no test
 * hears another's audio.
 */
package com.prironia.app.dtfix.identify;

import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.prironia.app.dtfix.App.AppActivity;
import com.prironia.app.dtfix.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class SongIdentifierTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // The port setting must be set before start(); after that, tests reach the site only
        // through baseUrl().
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears the given 16-bit PCM, then silence. */
    private static void microphone(byte[] pcm) {
        // A one-element array, so the anonymous reader can move its read position forward across
        // calls.
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Hands out at most size bytes per read: 10000 bytes read with size 4096 give
                // 4096, 4096, 1808, and then 0 on every later call, which the recorder gets as no
                // new audio.
                int n = Math.min(size, pcm.length - at[0]);
                if (n <= 0) return 0;
                System.arraycopy(pcm, at[0], data, offset, n);
                at[0] += n;
                return n;
            }
        });
    }

    /** A catalogue song's audio as the microphone hears it: mono 16-bit PCM at 44.1 kHz. */
    private static byte[] song(String id) throws Exception {
        // Raw signed 16-bit little-endian samples, one channel, 44100 per second, written to
        // stdout so they can be read straight into the array.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", VideoSiteServer.baseUrl() + "/media/" + id + "/audio.m4a",
                "-f", "s16le", "-ac", "1", "-ar", "44100", "-").start();
        // All output is read before waitFor, because waiting first could stall once ffmpeg filled
        // a pipe that nothing was draining.
        byte[] pcm = p.getInputStream().readAllBytes();
        p.waitFor();
        return pcm;
    }

    private static SongIdentifierActivity listen() throws Exception {
        // Granted first, so the tap on Listen goes straight to recording instead of asking for the
        // microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SongIdentifierActivity screen = Robolectric.buildActivity(SongIdentifierActivity.class).setup().get();
        screen.findViewById(R.id.btnListen).performClick();
        return screen;
    }

    private static void recordFor7Seconds(java.util.function.BooleanSupplier done) throws Exception {
        waitFor(() -> {
            // Each poll moves the main looper's clock 250 ms forward, so the screen's timed steps
            // and posted results run; waitFor repeats this until the condition holds.
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    @Test
    public void aTapRecognisesTheSongAndItsResultSearchesTheHomeFeed() throws Exception {
        microphone(song("mus00000002"));
        SongIdentifierActivity screen = listen();
        View card = screen.findViewById(R.id.cardResult);
        recordFor7Seconds(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("Río Abajo - Ritmo del Sur", ((TextView) screen.findViewById(R.id.txtSongName)).getText().toString());
        assertEquals("Ritmo del Sur", ((TextView) screen.findViewById(R.id.txtArtistName)).getText().toString());

        card.performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), search.getComponent().getClassName());
        // The search text is the result's title, a space, then its artist: "Río Abajo - Ritmo del
        // Sur" + " " + "Ritmo del Sur".
        assertEquals("Río Abajo - Ritmo del Sur Ritmo del Sur", search.getStringExtra("search_query"));
    }

    @Test
    public void silenceIsNotRecognised() throws Exception {
        // Seven seconds of zero samples: 44100 samples × 2 bytes × 7 = 617400 bytes.
        microphone(new byte[44100 * 2 * 7]);
        SongIdentifierActivity screen = listen();
        recordFor7Seconds(() -> screen.getString(R.string.identifier_not_found_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.cardResult).getVisibility());
    }

    @Test
    public void aDeniedMicrophoneSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        SongIdentifierActivity screen = Robolectric.buildActivity(SongIdentifierActivity.class).setup().get();
        screen.findViewById(R.id.btnListen).performClick();
        // Robolectric does not answer a permission request on its own, so the test hands the
        // denial to the activity's result handler itself.
        screen.onRequestPermissionsResult(301, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.identifier_mic_permission), ShadowToast.getTextOfLatestToast());
    }
}
