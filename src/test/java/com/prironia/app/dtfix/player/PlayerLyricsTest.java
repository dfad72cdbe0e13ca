/*
 * Runs PlayerLyricsActivity against the local video site stub. In online mode it opens by video id
 * and watches the lyric list and the highlighted line. In local mode it plays a file with a
 * sibling .lrc, and the next button and the playlist sheet move through that folder. line() lays
 * the RecyclerView out at a fixed size before each read so rows are bound, and waitFor polls each
 * expected state. The last test follows selected lines into LyricsShareActivity and checks that
 * the shared uri holds a PNG.
 */
package com.prironia.app.dtfix.player;

import static com.prironia.app.dtfix.App.AppActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prironia.app.dtfix.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.videosite.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerLyricsTest {

    @BeforeClass
    public static void startSite() throws Exception {
        System.setProperty(VideoSiteServer.PORT_SETTING, "0");
        VideoSiteServer.start();
    }

    /**
     * Online mode needs only the id and the flag; other tests add names or a file path to the same
     * kind of intent.
     */
    private static PlayerLyricsActivity online(String id) {
        return Robolectric.buildActivity(PlayerLyricsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerLyricsActivity.class)
                        .putExtra("video_id", id).putExtra("online_mode", true)).setup().get();
    }

    private static TextView line(RecyclerView lines, int i) {
        // Unspecified measure specs followed by a 1080 × 6000 layout make the list bind and place
        // its rows, since nothing else lays views out in these tests.
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder row = lines.findViewHolderForAdapterPosition(i);
        // A row not yet bound gives a blank TextView, so conditions polled by waitFor come out
        // false rather than throwing.
        return row != null ? (TextView) row.itemView : new TextView(lines.getContext());
    }

    private static boolean active(RecyclerView lines, int i) {
        // The line being sung is drawn larger.
        return line(lines, i).getScaleX() > 1f;
    }

    @Test
    public void onlineModePlaysTheSongWithItsSyncedLyricsFollowingThePosition() throws Exception {
        PlayerLyricsActivity screen = online("mus00000001");
        RecyclerView lines = screen.findViewById(R.id.recyclerLyrics);
        // Four lines and the expected first text show that the synced lyrics for mus00000001 are
        // in the list.
        waitFor(() -> lines.getAdapter().getItemCount() == 4
                && line(lines, 0).getText().toString().equals("Luna de papel sobre el mar"));
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so the position moves on until the
            // third line (index 2) is the one drawn larger.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return active(lines, 2);
        });
        assertTrue(!active(lines, 0));
        // The artist field shows "Luna De Papel", with each word capitalised.
        assertEquals("Luna De Papel", ((TextView) screen.findViewById(R.id.txtArtistName)).getText().toString());

        // Given the song's names as well, it still plays, under those names.
        PlayerLyricsActivity named = Robolectric.buildActivity(PlayerLyricsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerLyricsActivity.class).putExtra("video_id", "mus00000001")
                        .putExtra("online_mode", true).putExtra("track_name", "Luna de papel")).setup().get();
        // Waits only for the loading overlay to go, since this check is about the title taken from
        // track_name.
        waitFor(() -> named.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
        assertEquals("Luna de papel", ((TextView) named.findViewById(R.id.txtSongTitle)).getText().toString());
    }

    @Test
    public void aSongWithNoLyricsShowsTheNotFoundLine() throws Exception {
        PlayerLyricsActivity screen = online("mus00000003");
        RecyclerView lines = screen.findViewById(R.id.recyclerLyrics);
        waitFor(() -> lines.getAdapter().getItemCount() == 1
                && line(lines, 0).getText().toString().equals(screen.getString(R.string.lyrics_not_found)));
    }

    @Test
    public void localModePlaysAFileWithItsLrcAndMovesToTheNextInItsFolder() throws Exception {
        // Robolectric gives each test a new files directory, so Files.copy, which fails on an
        // existing target, finds no earlier file here.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Music");
        folder.mkdirs();
        for (String name : new String[]{"Luna de Papel - Uno.m4a", "Ritmo del Sur - Dos.m4a"}) {
            // Both tracks get the same audio from the site; only their file names differ, and
            // those names decide the titles.
            try (InputStream in = new java.net.URL(VideoSiteServer.baseUrl() + "/media/mus00000001/audio.m4a").openStream()) {
                Files.copy(in, new File(folder, name).toPath());
            }
        }
        // An .lrc with the audio file's base name: "primera" at 0 s and "segunda" at 2 s, so the
        // list should hold two lines.
        Files.write(new File(folder, "Luna de Papel - Uno.lrc").toPath(), "[00:00.00]primera\n[00:02.00]segunda\n".getBytes());
        PlayerLyricsActivity screen = Robolectric.buildActivity(PlayerLyricsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerLyricsActivity.class)
                        .putExtra("file_path", new File(folder, "Luna de Papel - Uno.m4a").getPath())).setup().get();
        RecyclerView lines = screen.findViewById(R.id.recyclerLyrics);
        TextView title = screen.findViewById(R.id.txtSongTitle);
        waitFor(() -> lines.getAdapter().getItemCount() == 2 && line(lines, 0).getText().toString().equals("primera"));
        // The title is the part of "Luna de Papel - Uno.m4a" after " - ", without the extension:
        // "Uno".
        assertEquals("Uno", title.getText().toString());
        // Next moves to the other file in the folder, "Ritmo del Sur - Dos.m4a", whose title is
        // "Dos".
        screen.findViewById(R.id.btnNext).performClick();
        waitFor(() -> title.getText().toString().equals("Dos"));

        // The playlist sheet lists the folder and plays the track picked.
        screen.findViewById(R.id.btnLyrics).performClick();
        // Runs the queued fragment transaction, so the sheet and its view exist before they are
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        PlaylistBottomSheetFragment sheet = (PlaylistBottomSheetFragment) screen.getSupportFragmentManager().findFragmentByTag("PlaylistSheet");
        RecyclerView tracks = sheet.getView().findViewById(R.id.recyclerPlaylist);
        tracks.measure(0, 0);
        // Laid out so the adapter's rows become children; child 0 is then the first track.
        tracks.layout(0, 0, 1080, 2000);
        assertEquals(2, tracks.getAdapter().getItemCount());
        tracks.getChildAt(0).performClick();
        // Picking child 0 goes back to the first file, so the title returns to "Uno".
        waitFor(() -> title.getText().toString().equals("Uno"));
    }

    @Test
    public void selectedLinesOpenTheCardEditorWhichSharesAPngCard() throws Exception {
        PlayerLyricsActivity screen = online("mus00000001");
        RecyclerView lines = screen.findViewById(R.id.recyclerLyrics);
        // Also requires a first line that does not start with "Buscando", so the lines counted are
        // the lyrics themselves.
        waitFor(() -> lines.getAdapter().getItemCount() == 4 && line(lines, 0).getText().length() > 0
                && !line(lines, 0).getText().toString().startsWith("Buscando"));
        screen.findViewById(R.id.btnShareLyrics).performClick();
        line(lines, 0).performClick();
        line(lines, 1).performClick();
        screen.findViewById(R.id.btnConfirmShare).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(LyricsShareActivity.class.getName(), editor.getComponent().getClassName());

        // FileProvider keeps each authority's roots for the process; every Robolectric test has
        // new folders, so roots cached by an earlier test are dropped.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        LyricsShareActivity card = Robolectric.buildActivity(LyricsShareActivity.class, editor).setup().get();
        android.widget.ImageView preview = card.findViewById(R.id.imgCardPreview);
        // The card is drawn after the screen starts, so the test polls until the preview has an
        // image.
        waitFor(() -> preview.getDrawable() != null);
        card.findViewById(R.id.btnShareMain).performClick();
        Intent chooser = shadowOf(card).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and the image uri is that intent's
        // EXTRA_STREAM.
        Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prironia.app.dtfix.fileprovider", png.getAuthority());
        try (InputStream in = card.getContentResolver().openInputStream(png)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Decodes the header only, which is enough for outMimeType, without building a bitmap.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, o);
            assertEquals("image/png", o.outMimeType);
        }
    }
}
