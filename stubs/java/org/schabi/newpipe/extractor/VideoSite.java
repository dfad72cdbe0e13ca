/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.DateWrapper;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;
import org.schabi.newpipe.extractor.stream.StreamType;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.videosite.VideoSiteServer;

/** Maps the site's URLs to the stand-in's API and its JSON to the extractor's types. */
public final class VideoSite {
    private VideoSite() {}

    public static String api(String what, String... params) {
        StringBuilder sb = new StringBuilder(VideoSiteServer.baseUrl()).append("/api/").append(what);
        for (int i = 0; i + 1 < params.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public static JSONObject get(String url) throws IOException, ExtractionException {
        Downloader downloader = NewPipe.getDownloader();
        if (downloader == null) throw new ExtractionException("NewPipe.init was not called");
        Response response = downloader.get(url);
        if (response.responseCode() != 200) {
            throw new ExtractionException("HTTP " + response.responseCode() + " for " + url);
        }
        try {
            return new JSONObject(response.responseBody());
        } catch (org.json.JSONException e) {
            throw new ExtractionException("Bad answer from " + url + ": " + e.getMessage());
        }
    }

    /** The video id of a watch, youtu.be or shorts link; "" for any other. */
    public static String videoId(String url) {
        String[] marks = {"v=", "youtu.be/", "/shorts/", "/embed/"};
        for (String mark : marks) {
            int at = url.indexOf(mark);
            if (at >= 0) return url.substring(at + mark.length()).split("[?&#/]")[0];
        }
        return "";
    }

    /** The handle of a channel link such as https://www.youtube.com/@Name/shorts. */
    public static String handle(String url) {
        int at = url.indexOf("/@");
        return at < 0 ? "" : url.substring(at + 2).split("[/?#]")[0];
    }

    public static List<Image> images(String url, int height) {
        return url.isEmpty() ? Collections.emptyList() : Collections.singletonList(new Image(url, height));
    }

    public static StreamInfoItem item(JSONObject o) {
        StreamInfoItem item = new StreamInfoItem(o.optString("url"), o.optString("title"),
                images(o.optString("thumbnail"), 270));
        item.uploaderName = o.optString("channel");
        item.uploaderUrl = o.optString("channelUrl");
        item.uploaderAvatars = images(o.optString("avatar"), 88);
        item.duration = o.optLong("duration");
        item.viewCount = o.optLong("views");
        item.textualUploadDate = o.optString("uploadedText");
        item.uploadDate = date(o);
        item.streamType = StreamType.valueOf(o.optString("type"));
        return item;
    }

    public static DateWrapper date(JSONObject o) {
        return new DateWrapper(LocalDate.parse(o.optString("uploaded")).atStartOfDay().atOffset(ZoneOffset.UTC));
    }

    public static List<InfoItem> items(JSONArray array) {
        List<InfoItem> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(item(array.optJSONObject(i)));
        return out;
    }
}
