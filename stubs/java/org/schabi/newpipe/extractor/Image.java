/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

public class Image {
    private final String url;
    private final int height;

    public Image(String url, int height) {
        this.url = url;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getHeight() {
        return height;
    }
}
