/*
 * Holds one row of the downloads list. A row is either a real media file with its display strings,
 * content Uri, file path and optional artist, or an ad placeholder that carries only its flag.
 * Fields are set only in constructors and exposed read-only.
 */
package com.prironia.app.dtfix.download;

import android.net.Uri;

import androidx.annotation.Nullable;

public class DownloadItem {

    private String title, duration, size, path,
            artist;    // Canal o Artista
    private Uri uri;
    private boolean isVideo, isAd;

    public DownloadItem(String title, Uri uri, String duration, String size, boolean isVideo, String path) {
        // Delegates with a null artist, so callers must treat getArtist as nullable.
        this(title, uri, duration, size, isVideo, path, null);
    }

    public DownloadItem(String title,
                        Uri uri,
                        String duration,
                        String size,
                        boolean isVideo,
                        String path,
                        @Nullable String artist) {

        this.artist = artist; // Puede ser null
        this.title = title;
        this.uri = uri;
        this.duration = duration;
        this.size = size;
        this.isVideo = isVideo;
        this.path = path;
        // Rows built from a file are never ads.
        this.isAd = false;
    }

    /**
     * Ad rows leave every other field null and isVideo false, so callers check isAd before reading
     * them.
     */
    public DownloadItem(boolean isAd) {
        this.isAd = isAd;
    }

    public boolean isAd() {
        return isAd;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public String getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }
}
