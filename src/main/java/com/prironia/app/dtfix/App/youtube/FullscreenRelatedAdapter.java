/*
 * Binds related videos into fullscreen rows that show a thumbnail, title, channel and optional
 * duration, and passes a tapped row's VideoItem to the Listener given to the constructor.
 * setVideos replaces the whole list, while notifyVideoChanged refreshes one row found by videoId.
 * Thumbnails load through Glide with a centre crop and rounded corners, and fall back to a URL
 * built from the videoId when the item has no thumbnail or its own URL fails.
 */
package com.prironia.app.dtfix.App.youtube;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.prironia.app.dtfix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para los videos relacionados mostrados en pantalla completa.
 * Muestra miniatura + título + canal + duración.
 */
public class FullscreenRelatedAdapter
        extends RecyclerView.Adapter<FullscreenRelatedAdapter.VH> {

    public interface Listener {
        void onVideoClick(VideoItem item);
    }

    private final List<VideoItem> videos = new ArrayList<>();
    /**
     * May be null, in which case taps are ignored.
     */
    private final Listener listener;

    public FullscreenRelatedAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setVideos(List<VideoItem> list) {
        videos.clear();
        if (list != null) videos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Linear search by videoId: only the first matching row is refreshed, and a null or unknown id
     * does nothing.
     */
    public void notifyVideoChanged(String videoId) {
        if (videoId == null) return;
        for (int i = 0; i < videos.size(); i++) {
            if (videoId.equals(videos.get(i).videoId)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fullscreen_related, parent, false);
        return new VH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VH h, int pos) {
        VideoItem video = videos.get(pos);

        // Null title or channel is shown as empty text.
        h.title.setText(video.title != null ? video.title : "");
        h.channel.setText(video.channelName != null ? video.channelName : "");

        // Duración
        if (video.duration != null && !video.duration.isEmpty()) {
            h.duration.setText(video.duration);
            h.duration.setVisibility(View.VISIBLE);
        } else {
            h.duration.setVisibility(View.GONE);
        }

        // Thumbnail con fallback automático
        String thumbUrl = (video.thumbnailUrl != null && !video.thumbnailUrl.isEmpty())
                ? video.thumbnailUrl
                : "https://i.ytimg.com/vi/" + video.videoId + "/hqdefault.jpg";

        // Converts 6 dp to pixels: density 2.0 gives 12 px, and density 1.5 gives 9 px because the
        // cast drops the fraction.
        int cornerPx = (int)(6 * h.itemView.getResources().getDisplayMetrics().density);

        // If the main load fails, the error request loads the hqdefault URL with the same
        // transforms so the fallback looks the same; when thumbUrl already is that URL, the retry
        // repeats the same address.
        Glide.with(h.itemView.getContext())
                .load(thumbUrl)
                .error(Glide.with(h.itemView.getContext())
                        .load("https://i.ytimg.com/vi/" + video.videoId + "/hqdefault.jpg")
                        .transform(new CenterCrop(), new RoundedCorners(cornerPx)))
                .transform(new CenterCrop(), new RoundedCorners(cornerPx))
                .placeholder(new ColorDrawable(0xFF222222))
                .into(h.thumbnail);

        // The lambda captures this position's VideoItem, and each rebind replaces it, so a
        // recycled row always reports the item it now shows.
        h.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onVideoClick(video);
        });
    }

    @Override
    public int getItemCount() { return videos.size(); }

    static class VH extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView  title;
        final TextView  channel;
        final TextView  duration;

        VH(@NonNull View v) {
            super(v);
            thumbnail = v.findViewById(R.id.fsRelThumb);
            title     = v.findViewById(R.id.fsRelTitle);
            channel   = v.findViewById(R.id.fsRelChannel);
            duration  = v.findViewById(R.id.fsRelDuration);
        }
    }
}
