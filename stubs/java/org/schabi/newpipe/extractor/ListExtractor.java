/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.util.List;

/** A paged list: the first page is the URL given, each page names the next. */
public abstract class ListExtractor<R extends InfoItem> {
    private final String firstPageUrl;
    private InfoItemsPage<R> initialPage;

    protected ListExtractor(String firstPageUrl) {
        this.firstPageUrl = firstPageUrl;
    }

    /**
     * Each call fetches the first page again, unlike the library, whose fetchPage does nothing
     * once the page has been fetched.
     */
    public void fetchPage() throws IOException, ExtractionException {
        initialPage = getPage(new Page(firstPageUrl));
    }

    public InfoItemsPage<R> getInitialPage() throws IOException, ExtractionException {
        if (initialPage == null) fetchPage();
        return initialPage;
    }

    @SuppressWarnings("unchecked")
    public InfoItemsPage<R> getPage(Page page) throws IOException, ExtractionException {
        JSONObject json = VideoSite.get(page.getUrl());
        Page next = json.isNull("nextPage") ? null
                : new Page(firstPageUrl + (firstPageUrl.contains("?") ? "&" : "?") + "page=" + json.optInt("nextPage"));
        return new InfoItemsPage<>((List<R>) VideoSite.items(json.optJSONArray("items")), next);
    }

    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;

        public InfoItemsPage(List<T> items, Page nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<T> getItems() {
            return items;
        }

        public Page getNextPage() {
            return nextPage;
        }
    }
}
