/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.kiosk;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.VideoSite;

public class KioskExtractor extends ListExtractor<InfoItem> {
    public KioskExtractor(String kioskId) {
        super(VideoSite.api(kioskId.toLowerCase()));
    }
}
