/*
 * Feeds a RecyclerView with VideoItem rows and draws each item as either a regular video card or a
 * short card, depending on the item's isShort flag. The adapter owns one mutable list. setVideos
 * replaces it and redraws everything, appendVideos grows it and announces only the inserted range,
 * and updateVideoDuration edits one item found by id and rebinds just that row. Both view holders
 * load thumbnails through Glide, trying the item's HD URL first and its fallback URL on error.
 * They pass row taps and menu taps to the single listener given to the constructor.
 */
package com.prironia.app.dtfix.App.youtube;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.prironia.app.dtfix.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives taps from both card kinds: onVideoClick for the whole row, and onMenuClick for the
     * overflow button, with that button passed as the anchor view.
     */
    public interface OnVideoClickListener {
        void onVideoClick(VideoItem item);
        void onMenuClick(VideoItem item, View anchor);
    }

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder matches on it to
     * choose between item_video_card and item_short_card.
     */
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_SHORT = 1;

    /**
     * One backing list serves every position, and each change to it below is followed by a
     * matching notify call so RecyclerView's positions stay in step.
     */
    private final List<VideoItem> items = new ArrayList<>();
    /**
     * May be null; every click handler checks it before calling.
     */
    private OnVideoClickListener listener;

    public VideoAdapter(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replace the entire video list. The given list is copied into an internal buffer so
     * later {@link #appendVideos(List)} calls can grow the list in-place.
     */
    public void setVideos(List<VideoItem> newList) {
        this.items.clear();
        // A null list leaves the adapter empty rather than failing.
        if (newList != null) this.items.addAll(newList);
        // A full redraw is used because the old and new contents are never compared.
        notifyDataSetChanged();
    }

    /** Current items (internal buffer). */
    public List<VideoItem> getVideos() { return items; }

    /**
     * Append a further batch of videos. Uses {@code notifyItemRangeInserted(…)} instead of
     * {@code notifyDataSetChanged()}, so the list keeps its scroll position.
     */
    public void appendVideos(List<VideoItem> newOnes) {
        if (newOnes == null || newOnes.isEmpty()) return;
        // The new rows start right after the current last row: with 10 items and a batch of 5,
        // rows 10 to 14 are announced as inserted.
        int startPos = items.size();
        items.addAll(newOnes);
        notifyItemRangeInserted(startPos, newOnes.size());
    }

    /** Locate an item by YouTube video id (O(n) scan). */
    public int findVideoPositionById(String videoId) {
        // Null or empty ids return -1 at once, so updateVideoDuration treats them as not found;
        // when ids are duplicated, the first position wins.
        if (videoId == null || videoId.isEmpty()) return -1;
        for (int i = 0; i < items.size(); i++) {
            if (videoId.equals(items.get(i).videoId)) return i;
        }
        return -1;
    }

    /** Update a video's duration text + seconds in-place and refresh only its row. */
    public void updateVideoDuration(String videoId, String durationText, long durationSeconds) {
        int pos = findVideoPositionById(videoId);
        // Unknown ids are ignored without any notify call.
        if (pos < 0) return;
        VideoItem item = items.get(pos);
        item.setDuration(durationText);
        // setDurationSeconds also recomputes isShort, so this update can change the view type that
        // getItemViewType reports for the row.
        item.setDurationSeconds(durationSeconds);
        // notifyItemChanged keeps scroll position and only rebinds this row.
        notifyItemChanged(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // Read on each call, so a changed isShort shows up the next time RecyclerView asks about
        // this position.
        return items.get(position).isShort ? VIEW_TYPE_SHORT : VIEW_TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_SHORT) {
            View view = inflater.inflate(R.layout.item_short_card, parent, false);
            return new ShortViewHolder(view);
        }
        View view = inflater.inflate(R.layout.item_video_card, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoItem item = items.get(position);
        // Dispatch goes by the holder's class, which onCreateViewHolder chose from the same view
        // type.
        if (holder instanceof ShortViewHolder) {
            ((ShortViewHolder) holder).bind(item);
        } else {
            ((VideoViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ── Regular video cards ────────────────────────────────────────

    class VideoViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumbnail;
        final ImageView imgChannelAvatar;
        final TextView txtTitle;
        final TextView txtMeta;
        final TextView txtDuration;
        final TextView txtShortBadge;

        VideoViewHolder(View itemView) {
            super(itemView);
            imgThumbnail     = itemView.findViewById(R.id.imgThumbnail);
            imgChannelAvatar = itemView.findViewById(R.id.imgChannelAvatar);
            txtTitle         = itemView.findViewById(R.id.txtTitle);
            txtMeta          = itemView.findViewById(R.id.txtMeta);
            txtDuration      = itemView.findViewById(R.id.txtDuration);
            txtShortBadge    = itemView.findViewById(R.id.txtShortBadge);
        }

        void bind(VideoItem item) {
            txtTitle.setText(item.title);
            // The meta line is the channel name followed by any non-empty view count and publish
            // time, each joined with " · "; a channel with views but no publish time gives "Name ·
            // 1K views". The isEmpty calls assume these fields are non-null.
            StringBuilder meta = new StringBuilder(item.channelName);
            if (!item.viewCountText.isEmpty()) {
                meta.append(" · ").append(item.viewCountText);
            }
            if (!item.publishedTimeText.isEmpty()) {
                meta.append(" · ").append(item.publishedTimeText);
            }
            txtMeta.setText(meta.toString());

            // Hide both overlay badges by default
            txtDuration.setVisibility(View.GONE);
            // Holders are recycled, so both badges are reset on every bind; otherwise a row could
            // keep the duration badge of the item it showed before. The short badge stays hidden
            // on regular cards.
            txtShortBadge.setVisibility(View.GONE);

            // The Builder's default duration is "0:00", which is non-empty, so items built without
            // a duration still show that badge.
            if (!item.duration.isEmpty()) {
                txtDuration.setVisibility(View.VISIBLE);
                txtDuration.setText(item.duration);
            }

            // Load the HD thumbnail, falling back to the standard-quality one on error
            Glide.with(imgThumbnail.getContext())
                    .load(item.getThumbnailHd())
                    .error(Glide.with(imgThumbnail.getContext())
                            .load(item.getThumbnailFallback())
                            .centerCrop())
                    .placeholder(R.drawable.ic_music_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .centerCrop()
                    .into(imgThumbnail);

            // A null or empty avatar URL shows the plain circle background directly instead of
            // starting a Glide load.
            if (item.channelAvatarUrl != null && !item.channelAvatarUrl.isEmpty()) {
                Glide.with(imgChannelAvatar.getContext())
                        .load(item.channelAvatarUrl)
                        .circleCrop()
                        .placeholder(R.drawable.circle_avatar_bg)
                        .into(imgChannelAvatar);
            } else {
                imgChannelAvatar.setImageResource(R.drawable.circle_avatar_bg);
            }

            // The lambda captures this bind's item, and each rebind sets a new listener, so a
            // recycled row reports the item it currently shows.
            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onVideoClick(item);
            });

            // The menu button is looked up on each bind and wired only if the inflated layout
            // contains it.
            View menuBtn = itemView.findViewById(R.id.btnVideoMenu);
            if (menuBtn != null) {
                menuBtn.setOnClickListener(v -> {
                    if (listener != null) listener.onMenuClick(item, v);
                });
            }
        }
    }

    // ── Short cards ────────────────────────────────────────────────

    class ShortViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgThumbnail;
        final TextView txtTitle;
        final TextView txtChannel;
        final TextView txtViews;

        ShortViewHolder(View itemView) {
            super(itemView);
            imgThumbnail = itemView.findViewById(R.id.imgShortThumbnail);
            txtTitle     = itemView.findViewById(R.id.txtShortTitle);
            txtChannel   = itemView.findViewById(R.id.txtShortChannel);
            txtViews     = itemView.findViewById(R.id.txtShortViews);
        }

        void bind(VideoItem item) {
            txtTitle.setText(item.title);
            // Short cards show the channel as "@" plus the name, and the views text is blank
            // rather than " views" when viewCountText is empty.
            txtChannel.setText("@" + item.channelName);
            txtViews.setText(item.viewCountText.isEmpty() ? "" : item.viewCountText + " views");

            // Short cards: use the highest-resolution thumbnail available
            Glide.with(imgThumbnail.getContext())
                    .load(item.getThumbnailHd())
                    .error(Glide.with(imgThumbnail.getContext())
                            .load(item.getThumbnailFallback())
                            .centerCrop())
                    .placeholder(R.drawable.ic_music_placeholder)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .centerCrop()
                    .into(imgThumbnail);

            itemView.setOnClickListener(v -> {
                if (listener != null) listener.onVideoClick(item);
            });

            View menuBtn = itemView.findViewById(R.id.btnShortMenu);
            if (menuBtn != null) {
                menuBtn.setOnClickListener(v -> {
                    if (listener != null) listener.onMenuClick(item, v);
                });
            }
        }
    }
}
