/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4,
    M4A
}
