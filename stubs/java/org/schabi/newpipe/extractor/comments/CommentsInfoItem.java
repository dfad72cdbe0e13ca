/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.comments;

import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.stream.Description;

import java.util.List;

public class CommentsInfoItem extends InfoItem {
    private final Description commentText;
    private final List<Image> uploaderAvatars;
    private final int likeCount;
    private final String textualUploadDate;

    public CommentsInfoItem(String url, String uploaderName, Description commentText,
                            List<Image> uploaderAvatars, int likeCount, String textualUploadDate) {
        super(url, uploaderName, uploaderAvatars);
        this.commentText = commentText;
        this.uploaderAvatars = uploaderAvatars;
        this.likeCount = likeCount;
        this.textualUploadDate = textualUploadDate;
    }

    public Description getCommentText() {
        return commentText;
    }

    /**
     * Returns the item's name, which the constructor fills from uploaderName, so the two always
     * match in this stub; the library's CommentsInfoItem keeps the uploader name in a field of its
     * own.
     */
    public String getUploaderName() {
        return getName();
    }

    public List<Image> getUploaderAvatars() {
        return uploaderAvatars;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getTextualUploadDate() {
        return textualUploadDate;
    }
}
