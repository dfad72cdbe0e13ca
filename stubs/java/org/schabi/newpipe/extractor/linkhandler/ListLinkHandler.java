/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class ListLinkHandler {
    private final String url;
    private final List<String> contentFilters;

    public ListLinkHandler(String url, List<String> contentFilters) {
        this.url = url;
        this.contentFilters = contentFilters;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getContentFilters() {
        return contentFilters;
    }
}
