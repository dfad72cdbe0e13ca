/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.comments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.VideoSite;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.stream.Description;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentsInfo {
    private final List<CommentsInfoItem> relatedItems = new ArrayList<>();

    private CommentsInfo(String url, JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject c = items.optJSONObject(i);
            relatedItems.add(new CommentsInfoItem(url, c.optString("author"), new Description(c.optString("text")),
                    VideoSite.images(c.optString("avatar"), 88), c.optInt("likes"), c.optString("date")));
        }
    }

    public static CommentsInfo getInfo(String url) throws IOException, ExtractionException {
        String id = VideoSite.videoId(url);
        if (id.isEmpty()) throw new ExtractionException("Not a video link: " + url);
        // Only one page of comments is read, with no next page; the library's CommentsInfo also
        // offers a next page, which getMoreItems then reads.
        return new CommentsInfo(url, VideoSite.get(VideoSite.api("comments", "id", id)).optJSONArray("items"));
    }

    public List<CommentsInfoItem> getRelatedItems() {
        return relatedItems;
    }
}
