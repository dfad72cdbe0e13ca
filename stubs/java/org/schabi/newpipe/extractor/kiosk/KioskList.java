/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.kiosk;

import java.util.Collections;
import java.util.Set;

public class KioskList {
    private static final String TRENDING = "Trending";

    public Set<String> getAvailableKiosks() {
        return Collections.singleton(TRENDING);
    }

    public String getDefaultKioskId() {
        return TRENDING;
    }

    public KioskExtractor getDefaultKioskExtractor() {
        return new KioskExtractor(TRENDING);
    }
}
