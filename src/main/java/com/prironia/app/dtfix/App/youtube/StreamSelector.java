package com.prironia.app.dtfix.App.youtube;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Select the best video + audio streams from a NewPipe StreamInfo.
 *
 * Strategy:
 *  - User preference (set in settings) wins if > 0.
 *  - Else: on Wi-Fi or Ethernet → target 720p; otherwise → target 480p.
 *  - Pick the best audio stream (prefer m4a, then highest bitrate).
 *  - Pick the video stream whose height is closest to (and not
 *    exceeding) the target. If no such stream exists, fall back to
 *    the lowest available video stream.
 *  - If the picked stream is muxed (video+audio), audioUrl is null.
 */
public final class StreamSelector {

    public static final String PREFS = "player_prefs";
    public static final String KEY_QUALITY = "preferred_quality"; // 0 = auto

    private StreamSelector() {}

    /**
     * Returns 0 (auto) when the key is unset or the preferences cannot be read.
     */
    public static int getPreferredQuality(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            return sp.getInt(KEY_QUALITY, 0);
        } catch (Exception e) { return 0; }
    }

    /**
     * Pass a target height in pixels, or 0 or less for auto. apply() writes to disk
     * asynchronously, but later reads in this process already see the new value.
     */
    public static void setPreferredQuality(Context ctx, int heightOrAuto) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_QUALITY, heightOrAuto).apply();
    }

    /** Auto target height based on current network type. */
    public static int autoTargetHeight(Context ctx) {
        // Any failure, no active network or a non-connected one falls through to 480. Only Wi-Fi
        // and Ethernet earn 720; cellular and every other type get 480.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
            if (active != null && active.isConnected()) {
                int type = active.getType();
                if (type == ConnectivityManager.TYPE_WIFI
                        || type == ConnectivityManager.TYPE_ETHERNET) {
                    return 720;
                }
            }
        } catch (Exception e) { /* ignore */ }
        return 480;
    }

    /** Available video heights, descending. */
    public static List<Integer> availableHeights(StreamInfo info) {
        // Heights from both lists are merged without duplicates, and non-positive heights are
        // dropped. Example: video-only 1080, 720 and muxed 720, 360 give [1080, 720, 360]. If
        // reading a list throws, the heights gathered so far are still returned.
        List<Integer> out = new ArrayList<>();
        if (info == null) return out;
        try {
            for (VideoStream vs : safeList(info.getVideoOnlyStreams())) {
                int h = vs.getHeight();
                if (h > 0 && !out.contains(h)) out.add(h);
            }
            for (VideoStream vs : safeList(info.getVideoStreams())) {
                int h = vs.getHeight();
                if (h > 0 && !out.contains(h)) out.add(h);
            }
        } catch (Exception ignored) {}
        Collections.sort(out, Collections.reverseOrder());
        return out;
    }

    private static <T> List<T> safeList(List<T> list) {
        return list != null ? list : Collections.<T>emptyList();
    }

    /**
     * audioUrl is null for a muxed stream, and also when no usable audio stream was found.
     */
    public static class Selection {
        public final String videoUrl;
        public final String audioUrl;
        public final int height;
        public Selection(String videoUrl, String audioUrl, int height) {
            this.videoUrl = videoUrl;
            this.audioUrl = audioUrl;
            this.height = height;
        }
    }

    /**
     * Returns null when info is null or no stream has a positive height and non-empty content. A
     * stored preference above 0 overrides the network-based target.
     */
    public static Selection select(Context ctx, StreamInfo info) {
        if (info == null) return null;
        int target = getPreferredQuality(ctx);
        if (target <= 0) target = autoTargetHeight(ctx);

        // 1. Pick best audio stream first so we have it ready if the video is video-only.
        String bestAudio = bestAudioUrl(info);

        // 2. Try video-only streams (usually higher quality).
        VideoStream bestVideoOnly = pickByHeight(
                safeList(info.getVideoOnlyStreams()), target);
        // A video-only stream is taken only together with audio; otherwise muxed streams get the
        // next chance.
        if (bestVideoOnly != null && bestAudio != null) {
            return new Selection(
                    bestVideoOnly.getContent(),
                    bestAudio,
                    bestVideoOnly.getHeight());
        }

        // 3. Try muxed streams (video + audio in same file).
        VideoStream bestMuxed = pickByHeight(safeList(info.getVideoStreams()), target);
        if (bestMuxed != null) {
            return new Selection(bestMuxed.getContent(), null, bestMuxed.getHeight());
        }

        // 4. Fall back: video-only without audio (caller handles muting or error).
        if (bestVideoOnly != null) {
            // Reaching this line means bestAudio was null, so audioUrl is always null here.
            return new Selection(bestVideoOnly.getContent(), bestAudio, bestVideoOnly.getHeight());
        }
        return null;
    }

    /** Pick the stream whose height is the highest ≤ target; fallback to lowest. */
    private static VideoStream pickByHeight(List<VideoStream> streams, int target) {
        VideoStream bestBelow = null;
        VideoStream lowestAny = null;
        for (VideoStream vs : streams) {
            int h = vs.getHeight();
            if (h <= 0 || vs.getContent() == null || vs.getContent().isEmpty()) continue;
            if (lowestAny == null
                    || h < lowestAny.getHeight()
                    || (h == lowestAny.getHeight() && isMp4(vs) && !isMp4(lowestAny))) {
                lowestAny = vs;
            }
            if (h <= target) {
                if (bestBelow == null
                        || h > bestBelow.getHeight()
                        || (h == bestBelow.getHeight() && isMp4(vs) && !isMp4(bestBelow))) {
                    bestBelow = vs;
                }
            }
        }
        return bestBelow != null ? bestBelow : lowestAny;
    }

    private static boolean isMp4(VideoStream s) {
        return s.getFormat() == MediaFormat.MPEG_4;
    }

    /**
     * M4A always beats non-M4A regardless of bitrate. Within the same group the higher average
     * bitrate wins, and ties keep the earlier stream. If iteration throws, the best found so far
     * is used.
     */
    private static String bestAudioUrl(StreamInfo info) {
        AudioStream best = null;
        try {
            for (AudioStream as : safeList(info.getAudioStreams())) {
                String url = as.getContent();
                if (url == null || url.isEmpty()) continue;
                if (best == null) { best = as; continue; }
                boolean bestM4a = best.getFormat() == MediaFormat.M4A;
                boolean asM4a   = as.getFormat() == MediaFormat.M4A;
                if (asM4a && !bestM4a) { best = as; continue; }
                if (asM4a == bestM4a && as.getAverageBitrate() > best.getAverageBitrate()) {
                    best = as;
                }
            }
        } catch (Exception ignored) {}
        return best != null ? best.getContent() : null;
    }
}
