/* Stand-in for NewPipe Extractor (not served here): reads the video-site stand-in
 * (stubs/java/stubs/videosite/VideoSiteServer.java) through the Downloader handed to NewPipe.init. */
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.Image;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.VideoSite;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.DateWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StreamInfo {
    private final JSONObject json;
    private final List<VideoStream> videoStreams = new ArrayList<>();
    private final List<VideoStream> videoOnlyStreams = new ArrayList<>();
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    private StreamInfo(JSONObject json) {
        this.json = json;
        videoStreams.addAll(videos(json.optJSONArray("videoStreams")));
        videoOnlyStreams.addAll(videos(json.optJSONArray("videoOnlyStreams")));
        JSONArray audio = json.optJSONArray("audioStreams");
        for (int i = 0; i < audio.length(); i++) {
            JSONObject a = audio.optJSONObject(i);
            audioStreams.add(new AudioStream(a.optString("url"), MediaFormat.valueOf(a.optString("format")), a.optInt("bitrate")));
        }
    }

    private static List<VideoStream> videos(JSONArray array) {
        List<VideoStream> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject v = array.optJSONObject(i);
            out.add(new VideoStream(v.optString("url"), MediaFormat.valueOf(v.optString("format")), v.optInt("height")));
        }
        return out;
    }

    public static StreamInfo getInfo(StreamingService service, String url) throws IOException, ExtractionException {
        String id = VideoSite.videoId(url);
        if (id.isEmpty()) throw new ExtractionException("Not a video link: " + url);
        return new StreamInfo(VideoSite.get(VideoSite.api("video", "id", id)));
    }

    public String getName() {
        return json.optString("title");
    }

    public StreamType getStreamType() {
        return StreamType.valueOf(json.optString("type"));
    }

    public String getHlsUrl() {
        return json.optString("hls");
    }

    public String getDashMpdUrl() {
        return "";
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<VideoStream> getVideoOnlyStreams() {
        return videoOnlyStreams;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public long getDuration() {
        return json.optLong("duration");
    }

    public List<Throwable> getErrors() {
        return errors;
    }

    public Description getDescription() {
        return new Description(json.optString("description"));
    }

    public long getViewCount() {
        return json.optLong("views");
    }

    public String getTextualUploadDate() {
        return json.optString("uploadedText");
    }

    public DateWrapper getUploadDate() {
        return VideoSite.date(json);
    }

    public List<Image> getUploaderAvatars() {
        return VideoSite.images(json.optString("avatar"), 88);
    }

    public String getUploaderName() {
        return json.optString("channel");
    }

    public long getUploaderSubscriberCount() {
        return json.optLong("subscribers");
    }

    public List<InfoItem> getRelatedItems() {
        return VideoSite.items(json.optJSONArray("related"));
    }
}
