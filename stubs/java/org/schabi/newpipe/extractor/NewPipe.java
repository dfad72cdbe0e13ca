/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;

public final class NewPipe {
    private static Downloader downloader;
    private static Localization localization;
    private static ContentCountry contentCountry;

    private NewPipe() {}

    public static void init(Downloader d, Localization l, ContentCountry c) {
        downloader = d;
        localization = l;
        contentCountry = c;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        // Only the YouTube id is known here; the library also returns its other services, such as
        // SoundCloud, by their ids.
        if (serviceId != ServiceList.YouTube.getServiceId()) {
            throw new ExtractionException("No service with id " + serviceId);
        }
        return ServiceList.YouTube;
    }
}
