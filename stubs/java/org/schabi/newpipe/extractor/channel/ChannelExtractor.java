/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.channel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.VideoSite;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelExtractor {
    private final String url;
    private JSONObject channel;

    public ChannelExtractor(String url) {
        this.url = url;
    }

    public void fetchPage() throws IOException, ExtractionException {
        channel = VideoSite.get(VideoSite.api("channel", "handle", VideoSite.handle(url)));
    }

    public List<ListLinkHandler> getTabs() throws IOException, ExtractionException {
        // Fetches on first use; the library instead throws IllegalStateException when fetchPage
        // was not called first.
        if (channel == null) fetchPage();
        JSONArray names = channel.optJSONArray("tabs");
        List<ListLinkHandler> tabs = new ArrayList<>();
        String base = url.replaceAll("/+$", "");
        for (int i = 0; i < names.length(); i++) {
            tabs.add(new ListLinkHandler(base + "/" + names.optString(i), Collections.singletonList(names.optString(i))));
        }
        return tabs;
    }
}
