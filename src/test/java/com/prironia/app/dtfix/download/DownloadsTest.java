/*
 * End-to-end tests of downloading from the local video site. Audio and a chosen video quality are
 * saved into the shared Music and Movies folders, checked with ffprobe, and then listed and played
 * from the downloads gallery; an unresolvable link gives the error toast. Before each test the
 * media store host is installed and media read permissions are granted. The ffprobe program must
 * be on the path for the probe checks.
 */
package com.prironia.app.dtfix.download;

import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.player.PlayerLyricsActivity;
import com.prironia.app.dtfix.player.VideoPlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    @Before
    public void hostMediaStore() {
        // Installed before each test so every download writes through a fresh host.
        MediaStoreHost.install();
        // The user allows the media reads the screen asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Runs ffprobe on a file and returns its trimmed output. csv=p=0 prints bare values without
     * section names; for example, format_tags=title gives just the title. Errors are merged into
     * the same stream, so a failure shows up as the returned text. Output is read to the end
     * before waitFor, so a full pipe cannot block the process.
     */
    static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    private static DownloadActivity open(String link) {
        return Robolectric.buildActivity(DownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("link", link)).setup().get();
    }

    /**
     * Collects only the Buttons that are direct children of mainView, in layout order. These are
     * the per-format download options.
     */
    private static List<Button> buttons(DownloadActivity screen) {
        LinearLayout main = screen.findViewById(R.id.mainView);
        List<Button> out = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) if (main.getChildAt(i) instanceof Button) out.add((Button) main.getChildAt(i));
        return out;
    }

    @Test
    public void audioAndChosenVideoDownloadsLandInTheGallery() throws Exception {
        DownloadActivity screen = open("https://youtu.be/mus00000001");
        // mainView becomes visible once the video's streams have loaded, and only then do the
        // buttons exist.
        waitFor(() -> screen.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        List<String> labels = new ArrayList<>();
        for (Button b : buttons(screen)) labels.add(b.getText().toString());
        assertTrue(labels.toString(), labels.contains("🎬 360p MP4") && labels.contains("🎬 240p MP4"));

        screen.findViewById(R.id.btnmp3).performClick();
        File music = new File(Environment.getExternalStorageDirectory(), "Music/DoTube");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.download_complete)));
        // This relies on the folder holding only the file just downloaded at this point.
        File mp3 = music.listFiles()[0];
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertEquals("Canción Oficial", probe(mp3, "format_tags=title"));
        // The same song again lands beside it, and the app names the file the store made.
        DownloadActivity twice = open("https://youtu.be/mus00000001");
        waitFor(() -> twice.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        twice.findViewById(R.id.btnmp3).performClick();
        // A second download of the same song gets " (1)" in its name, and the toast must show that
        // name.
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("Canción Oficial (1).mp3"));

        DownloadActivity again = open("https://youtu.be/mus00000001");
        waitFor(() -> again.findViewById(R.id.mainView).getVisibility() == View.VISIBLE);
        // Only the button labelled 360p MP4 is clicked. Other qualities are left alone.
        for (Button b : buttons(again)) if (b.getText().toString().equals("🎬 360p MP4")) b.performClick();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/DoTube");
        // listFiles() is null while the folder does not exist, so it is checked before reading the
        // length.
        waitFor(() -> movies.listFiles() != null && movies.listFiles().length == 1
                && ShadowToast.getTextOfLatestToast().contains(".mp4"));
        File mp4 = movies.listFiles()[0];
        assertEquals("Luna De Papel - Cancion Oficial.mp4", mp4.getName());
        String streams = probe(mp4, "stream=codec_type,height");
        // With csv=p=0 each stream prints as a line such as "video,360", and the audio stream line
        // starts with "audio".
        assertTrue(streams, streams.contains("video,360") && streams.contains("audio"));

        // The gallery lists each file in its tab, and a tap plays it in the right player.
        DownloadsActivity gallery = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        ViewPager2 tabs = gallery.findViewById(R.id.viewPager);
        // Tab 1 holds audio, which opens the lyrics player. Tab 0 holds video, which opens
        // VideoPlayerActivity.
        assertEquals(PlayerLyricsActivity.class.getName(), tapFirst(gallery, tabs, 1).getComponent().getClassName());
        Intent video = tapFirst(gallery, tabs, 0);
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
        PlayerView view = player.findViewById(R.id.playerView);
        waitFor(() -> {
            // The player's events run on the main looper, so each poll idles it for 100 ms before
            // checking.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return view.getPlayer().isPlaying();
        });
    }

    /**
     * Switches to a tab, lays out the window until that tab's list has rows, taps the first row,
     * and returns the activity intent the tap started. FragmentStateAdapter tags each page
     * fragment "f" plus its item id, which defaults to the position.
     */
    private static Intent tapFirst(DownloadsActivity gallery, ViewPager2 tabs, int tab) throws Exception {
        tabs.setCurrentItem(tab, false);
        // A one-element array lets the lambda store the list it found, because a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            View root = gallery.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            androidx.fragment.app.Fragment page = gallery.getSupportFragmentManager().findFragmentByTag("f" + tab);
            list[0] = page != null && page.getView() != null ? page.getView().findViewById(R.id.recyclerView) : null;
            // Returning false while the page, its view or its rows are missing makes waitFor poll
            // again after the next layout.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        list[0].getChildAt(0).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void aLinkThatCantBeResolvedShowsTheErrorToast() throws Exception {
        // This id matches nothing on the site, so resolving its streams fails.
        DownloadActivity screen = open("https://youtu.be/zzzzzzzzzzz");
        waitFor(() -> {
            // Each poll idles the main looper for 500 ms so the posted error toast can appear.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            return screen.getString(R.string.error_stream_not_found).equals(ShadowToast.getTextOfLatestToast());
        });
    }
}
