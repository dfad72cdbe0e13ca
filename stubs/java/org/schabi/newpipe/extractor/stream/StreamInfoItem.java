/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.localization.DateWrapper;

import java.util.List;

public class StreamInfoItem extends InfoItem {
    public String uploaderName;
    public String uploaderUrl;
    public List<Image> uploaderAvatars;
    public long duration;
    public long viewCount;
    public String textualUploadDate;
    public DateWrapper uploadDate;
    public StreamType streamType;

    public StreamInfoItem(String url, String name, List<Image> thumbnails) {
        super(url, name, thumbnails);
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getUploaderUrl() {
        return uploaderUrl;
    }

    public List<Image> getUploaderAvatars() {
        return uploaderAvatars;
    }

    public long getDuration() {
        return duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public String getTextualUploadDate() {
        return textualUploadDate;
    }

    public DateWrapper getUploadDate() {
        return uploadDate;
    }

    public StreamType getStreamType() {
        return streamType;
    }
}
