/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class VideoStream {
    private final String content;
    private final MediaFormat format;
    private final int height;

    public VideoStream(String content, MediaFormat format, int height) {
        this.content = content;
        this.format = format;
        this.height = height;
    }

    public String getContent() {
        return content;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public int getHeight() {
        return height;
    }
}
