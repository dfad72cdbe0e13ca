/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.search;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.VideoSite;

public class SearchExtractor extends ListExtractor<InfoItem> {
    public SearchExtractor(String query) {
        super(VideoSite.api("search", "q", query));
    }
}
