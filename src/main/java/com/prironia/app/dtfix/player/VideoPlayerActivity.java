/*
 * Plays a local video file with ExoPlayer and lets the user step through the other video files of
 * the same directory, sorted by name without regard to case. onCreate builds the folder list and
 * index, wires the buttons and seek bar to the player, and starts playback through play, the only
 * method that changes index after setup. A main-thread runnable copies the player position into
 * the seek bar and elapsed time every 500 ms. A player listener sets the seek bar maximum and
 * total time once media is ready, and onDestroy stops the runnable before releasing the player.
 */
package com.prironia.app.dtfix.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.prironia.app.dtfix.App.youtube.YouTubeDataService;
import com.prironia.app.dtfix.R;
import com.prironia.app.dtfix.databinding.ActivityVideoPlayerBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays a downloaded video (extras video_file_path, video_title); previous and next walk the other
 * videos of the same folder, rewind and forward jump ten seconds.
 */
public class VideoPlayerActivity extends AppCompatActivity {
    private static final long JUMP_MS = 10_000;

    private ActivityVideoPlayerBinding binding;
    private ExoPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> folder = new ArrayList<>();
    /**
     * Position in folder of the video playing, kept in range by play's bounds check.
     */
    private int index;

    /**
     * Reschedules itself every 500 ms, and the null check ends the loop once player has been
     * cleared.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            binding.seekBarVideo.setProgress((int) player.getCurrentPosition());
            binding.txtCurrentTime.setText(time(player.getCurrentPosition()));
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        File file = new File(getIntent().getStringExtra("video_file_path"));
        File[] siblings = file.getParentFile() != null ? file.getParentFile().listFiles(
                f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(mp4|mkv|webm|3gp)$")) : null;
        if (siblings != null) folder.addAll(Arrays.asList(siblings));
        folder.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        // indexOf gives -1 when the file isn't among the listed siblings, and Math.max turns that
        // into 0. This runs before the empty check, so a lone fallback file also ends up at index
        // 0.
        index = Math.max(0, folder.indexOf(file));
        if (folder.isEmpty()) folder.add(file);

        player = new ExoPlayer.Builder(this).build();
        binding.playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // Duration is known only once the state reaches READY, so the seek bar maximum
                    // and total time are set here.
                    binding.seekBarVideo.setMax((int) player.getDuration());
                    binding.txtTotalTime.setText(time(player.getDuration()));
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                binding.btnVideoPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        });

        binding.btnVideoPlayPause.setOnClickListener(v -> {
            if (player.isPlaying()) player.pause(); else player.play();
        });
        // Rewind clamps at 0: at 4 s it seeks to 0 rather than to -6 s.
        binding.btnRewind.setOnClickListener(v -> player.seekTo(Math.max(0, player.getCurrentPosition() - JUMP_MS)));
        binding.btnFastForward.setOnClickListener(v -> player.seekTo(player.getCurrentPosition() + JUMP_MS));
        // play ignores out-of-range indexes, so previous on the first video and next on the last
        // do nothing.
        binding.btnVideoPrev.setOnClickListener(v -> play(index - 1));
        binding.btnVideoNext.setOnClickListener(v -> play(index + 1));
        binding.btnVideoClose.setOnClickListener(v -> finish());
        binding.seekBarVideo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Only user drags seek. Progress set by the runnable reports fromUser as false, so
                // it doesn't seek the player back.
                if (fromUser) player.seekTo(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        String title = getIntent().getStringExtra("video_title");
        play(index);
        // The title extra is applied after play, which writes the file name into the same view, so
        // it shows for the first video only. Previous and next show file names.
        if (title != null && !title.isEmpty()) binding.txtVideoTitle.setText(title);
        handler.post(progress);
    }

    private void play(int i) {
        if (i < 0 || i >= folder.size()) return;
        index = i;
        File file = folder.get(i);
        // Strips only the last extension: "clip.final.mp4" shows as "clip.final".
        binding.txtVideoTitle.setText(file.getName().replaceAll("\\.[^.]+$", ""));
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)));
        player.prepare();
        player.play();
    }

    private static String time(long ms) {
        String s = YouTubeDataService.formatDuration(ms / 1000);
        // Falls back to 0:00 when formatDuration returns an empty string.
        return s.isEmpty() ? "0:00" : s;
    }

    @Override
    protected void onDestroy() {
        // The callback is removed before release, so the runnable can't reach a released player.
        handler.removeCallbacks(progress);
        player.release();
        player = null;
        super.onDestroy();
    }
}
