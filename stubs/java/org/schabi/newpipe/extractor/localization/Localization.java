/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.localization;

import java.util.Locale;

public class Localization {
    private final String languageCode;

    public Localization(String languageCode) {
        this.languageCode = languageCode;
    }

    public static Localization fromLocale(Locale locale) {
        return new Localization(locale.getLanguage());
    }

}
