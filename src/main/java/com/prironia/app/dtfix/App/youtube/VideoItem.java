/*
 * Holds one video's listing data, built through the nested Builder, whose fields default to empty
 * strings, zeros and "0:00". Most fields are fixed at build time. duration, durationSeconds and
 * isShort can change later, and setDurationSeconds recomputes isShort from the URL, the title and
 * the new length. Static helpers extract a video id from watch or shorts URLs and use it to find a
 * matching favourite slot in SharedPreferences. The thumbnail getters derive larger or fallback
 * image URLs from the id and the stored thumbnail.
 */
package com.prironia.app.dtfix.App.youtube;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoItem {

    public final String videoId;
    public final String url;
    public final String title;
    public final String channelName;
    public final String channelId;
    public final String channelAvatarUrl;
    public final String thumbnailUrl;
    /**
     * Mutable so a row can be patched once the real length is known;
     * VideoAdapter.updateVideoDuration writes both fields through the setters.
     */
    public String duration;
    public long durationSeconds;
    public final long viewCount;
    public final String viewCountText;
    public final String publishedTimeText;
    public final long uploadedAtMillis;
    public final String description;
    /**
     * Computed in the constructor and recomputed by setDurationSeconds; the Builder has no option
     * for it.
     */
    public boolean isShort;
    public boolean isLive;

    /**
     * Direct URLs for the best available streams of this video.
     * Not set by the builder; null until assigned.
     */
    public String bestVideoStreamUrl;
    public String audioStreamUrl;

    private VideoItem(Builder builder) {
        this.videoId           = builder.videoId;
        this.url               = builder.url;
        this.title             = builder.title;
        this.channelName       = builder.channelName;
        this.channelId         = builder.channelId;
        this.channelAvatarUrl  = builder.channelAvatarUrl;
        this.thumbnailUrl      = builder.thumbnailUrl;
        this.duration          = builder.duration;
        this.durationSeconds   = builder.durationSeconds;
        this.viewCount         = builder.viewCount;
        this.viewCountText     = builder.viewCountText;
        this.publishedTimeText = builder.publishedTimeText;
        this.uploadedAtMillis  = builder.uploadedAtMillis;
        this.description       = builder.description;
        // URL / title / duration based detection
        this.isShort           = detectShort(builder.url, builder.title, builder.durationSeconds);
        // Unlike isShort, the live flag is taken from the Builder as given.
        this.isLive            = builder.isLive;
    }

    /** Sets the duration text; null becomes an empty string. */
    public void setDuration(String d) {
        this.duration = d == null ? "" : d;
    }

    /** Updates the duration in seconds and re-runs isShort detection. */
    public void setDurationSeconds(long s) {
        this.durationSeconds = s;
        // url and title are final, so only the duration part of the check can change here. A plain
        // watch video updated to 40 s becomes a Short, and one updated to 120 s counts as a
        // regular video again unless its URL or title marks it.
        this.isShort = detectShort(this.url, this.title, s);
    }

    /**
     * The checks run in order and the first match returns true. For a plain watch URL with no
     * hashtag, durationSec 64 gives a Short, while 65 or 0 does not.
     */
    private static boolean detectShort(String url, String title, long durationSec) {
        // 1) Canonical YouTube Shorts URL — always a Short
        if (url != null && url.contains("/shorts/")) return true;
        // 2) #short / #shorts hashtag in the title — classic Shorts marker
        if (title != null && title.toLowerCase().contains("#short")) return true;
        // 3) Duration under 65 s.
        //    Only applied when we HAVE a duration, otherwise we'd false-positive every
        //    regular video whose duration is still unknown.
        if (durationSec > 0 && durationSec < 65) return true;
        return false;
    }

    public static String extractVideoId(String url) {
        if (url == null) return "";
        // Watch-style links are tried first: the id is everything after the first "v=" up to the
        // next "&", so "watch?v=abc&t=10" gives "abc". With no "&", the whole tail is returned.
        if (url.contains("v=")) {
            String idPart = url.substring(url.indexOf("v=") + 2);
            int amp = idPart.indexOf("&");
            return amp > 0 ? idPart.substring(0, amp) : idPart;
        }
        // Shorts links use the text after "/shorts/" (8 characters) up to an optional "?". Any
        // other URL, or null, yields an empty string.
        if (url.contains("/shorts/")) {
            String idPart = url.substring(url.indexOf("/shorts/") + 8);
            int q = idPart.indexOf("?");
            return q > 0 ? idPart.substring(0, q) : idPart;
        }
        return "";
    }

    /**
     * The favourite slot whose url0 link has this video id, or 0 when none has. Favourites are
     * numbered slots 1..nu in "ValoresUser" with keys such as "3url0".."3url4", and the count nu
     * lives in "PREFERENCE"; the first match wins, and an emptied slot matches nothing.
     */
    public static int findFavoriteSlot(Context ctx, String videoId) {
        int nu = ctx.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getInt("nu", 0);
        SharedPreferences slots = ctx.getSharedPreferences("ValoresUser", Context.MODE_PRIVATE);
        for (int i = 1; i <= nu; i++) {
            // Each slot's first link is reduced to its id before comparing. videoId must be
            // non-null, since equals is called on it.
            if (videoId.equals(extractVideoId(slots.getString(i + "url0", "")))) return i;
        }
        return 0;
    }

    public String getThumbnailFallback() {
        // Prefers a URL built from the video id, then the stored thumbnail URL, then an empty
        // string. The adapter loads this only when the HD URL fails.
        return videoId != null && !videoId.isEmpty()
                ? "https://i.ytimg.com/vi/" + videoId + "/hqdefault.jpg"
                : thumbnailUrl != null ? thumbnailUrl : "";
    }

    /** Highest-resolution YouTube thumbnail URL (maxresdefault when possible). */
    public String getThumbnailHd() {
        // With no stored thumbnail, the HD URL is built from the id alone, or is empty when the id
        // is empty too.
        if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
            return videoId != null && !videoId.isEmpty()
                    ? "https://img.youtube.com/vi/" + videoId + "/maxresdefault.jpg"
                    : "";
        }
        // default.jpg / mqdefault.jpg / hqdefault.jpg / sddefault.jpg → maxresdefault.jpg
        if (thumbnailUrl.contains("default.jpg") && !thumbnailUrl.contains("maxresdefault")) {
            String hd = thumbnailUrl;
            // The bare "/default.jpg" name is handled on its own because a plain replace of
            // "default.jpg" would also hit "hqdefault.jpg" and give "hqmaxresdefault.jpg". For
            // example, ".../vi/abc/hqdefault.jpg" skips both branches and is then rewritten by the
            // hqdefault replace to ".../vi/abc/maxresdefault.jpg".
            if (hd.endsWith("/default.jpg")) {
                hd = hd.replace("/default.jpg", "/maxresdefault.jpg");
            } else if (hd.contains("/default.jpg?")) {
                hd = hd.replace("/default.jpg?", "/maxresdefault.jpg?");
            }
            // The chained replaces cannot re-match their own output, since "maxresdefault.jpg"
            // contains none of the three patterns.
            return hd.replace("mqdefault.jpg", "maxresdefault.jpg")
                    .replace("hqdefault.jpg", "maxresdefault.jpg")
                    .replace("sddefault.jpg", "maxresdefault.jpg");
        }
        // URLs with no default.jpg name, or already at maxresdefault, pass through unchanged.
        return thumbnailUrl;
    }

    public static class Builder {
        /**
         * The setters store whatever they receive, including null; only these defaults give
         * non-null strings.
         */
        String videoId = "";
        String url = "";
        String title = "";
        String channelName = "";
        String channelId = "";
        String channelAvatarUrl = "";
        String thumbnailUrl = "";
        /**
         * The duration text defaults to "0:00" while durationSeconds is 0, so an item built
         * without durations shows "0:00" and is not counted as short by its length.
         */
        String duration = "0:00";
        long durationSeconds = 0L;
        long viewCount = 0L;
        String viewCountText = "";
        String publishedTimeText = "";
        long uploadedAtMillis = 0L;
        String description = "";
        boolean isLive = false;

        public Builder videoId(String id)              { this.videoId = id; return this; }
        public Builder url(String u)                   { this.url = u; return this; }
        public Builder title(String t)                 { this.title = t; return this; }
        public Builder channelName(String n)           { this.channelName = n; return this; }
        public Builder channelId(String id)            { this.channelId = id; return this; }
        public Builder channelAvatarUrl(String u)      { this.channelAvatarUrl = u; return this; }
        public Builder thumbnailUrl(String u)          { this.thumbnailUrl = u; return this; }
        public Builder duration(String d)              { this.duration = d; return this; }
        public Builder durationSeconds(long s)         { this.durationSeconds = s; return this; }
        public Builder viewCount(long c)               { this.viewCount = c; return this; }
        public Builder viewCountText(String t)         { this.viewCountText = t; return this; }
        public Builder publishedTimeText(String t)     { this.publishedTimeText = t; return this; }
        public Builder uploadedAtMillis(long t)        { this.uploadedAtMillis = t; return this; }
        public Builder description(String d)           { this.description = d; return this; }
        public Builder isLive(boolean v)               { this.isLive = v; return this; }
        /**
         * Each call builds a new VideoItem from the current field values, so one Builder can
         * produce several items.
         */
        public VideoItem build()                       { return new VideoItem(this); }
    }
}
