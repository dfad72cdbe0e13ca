/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

import java.util.List;

public class InfoItem {
    private final String url;
    private final String name;
    private final List<Image> thumbnails;

    public InfoItem(String url, String name, List<Image> thumbnails) {
        this.url = url;
        this.name = name;
        this.thumbnails = thumbnails;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public List<Image> getThumbnails() {
        return thumbnails;
    }
}
