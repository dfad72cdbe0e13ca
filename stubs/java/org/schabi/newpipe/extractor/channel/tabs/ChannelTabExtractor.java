/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.channel.tabs;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.VideoSite;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;

public class ChannelTabExtractor extends ListExtractor<InfoItem> {
    public ChannelTabExtractor(ListLinkHandler tab) {
        super(VideoSite.api("tab", "handle", VideoSite.handle(tab.getUrl()), "tab", tab.getContentFilters().get(0)));
    }
}
