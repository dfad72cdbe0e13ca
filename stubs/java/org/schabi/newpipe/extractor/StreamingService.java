/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.channel.ChannelExtractor;
import org.schabi.newpipe.extractor.channel.tabs.ChannelTabExtractor;
import org.schabi.newpipe.extractor.kiosk.KioskList;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.search.SearchExtractor;

public class StreamingService {
    private final int serviceId;

    StreamingService(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public KioskList getKioskList() {
        return new KioskList();
    }

    public SearchExtractor getSearchExtractor(String query) {
        return new SearchExtractor(query);
    }

    /**
     * Any URL is accepted here; the library throws ExtractionException for a link it cannot parse.
     */
    public ChannelExtractor getChannelExtractor(String url) {
        return new ChannelExtractor(url);
    }

    public ChannelTabExtractor getChannelTabExtractor(ListLinkHandler tab) {
        return new ChannelTabExtractor(tab);
    }
}
