/*
 * Shows comment rows in a RecyclerView that starts collapsed to the first comment and switches
 * between one row and the full list when any row is tapped. setComments replaces the data and
 * resets to collapsed. getItemCount derives the visible row count from the shared isExpanded flag,
 * and each tap flips that flag and rebinds every row. CommentVH fills the text views and loads the
 * avatar through Glide.
 */
package com.prironia.app.dtfix.App.youtube;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prironia.app.dtfix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter para la lista de comentarios.
 * Por defecto muestra 1 comentario.
 * Al hacer click, los despliega todos. Al volver a hacer click, colapsa a 1.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentVH> {

    /**
     * The adapter's own list: setComments clears it and adds the caller's elements, so later
     * changes to the caller's list are not seen here.
     */
    private final List<CommentItem> items = new ArrayList<>();
    /**
     * One flag for the whole list; while it is false only items.get(0) is visible.
     */
    private boolean isExpanded = false;

    public void setComments(List<CommentItem> comments) {
        items.clear();
        if (comments != null) items.addAll(comments);
        // New data always starts collapsed, even if the previous list was expanded.
        isExpanded = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_comment, parent, false);
        return new CommentVH(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentVH holder, int position) {
        holder.bind(items.get(position));

        // The listener is set again on every bind, and tapping any row, not only the first,
        // toggles the mode.
        holder.itemView.setOnClickListener(v -> {
            isExpanded = !isExpanded;
            // A full refresh is needed because the item count changes; with 5 comments a tap goes
            // from 1 row to 5, and the next tap goes back to 1.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // An empty list must report 0, otherwise collapsed mode would report 1 and binding would
        // call items.get(0) on an empty list.
        if (items.isEmpty()) return 0;
        // Colapsado: mostrar solo 1 comentario
        // Expandido: mostrar todos
        return isExpanded ? items.size() : 1;
    }

    static class CommentVH extends RecyclerView.ViewHolder {
        final ImageView imgAvatar;
        final TextView txtAuthor;
        final TextView txtDate;
        final TextView txtText;
        final TextView txtLikes;

        CommentVH(@NonNull View itemView) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.imgCommentAvatar);
            txtAuthor = itemView.findViewById(R.id.txtCommentAuthor);
            txtDate   = itemView.findViewById(R.id.txtCommentDate);
            txtText   = itemView.findViewById(R.id.txtCommentText);
            txtLikes  = itemView.findViewById(R.id.txtCommentLikes);
        }

        void bind(CommentItem item) {
            txtAuthor.setText(item.authorName);
            txtDate.setText(item.publishedTimeText);
            txtText.setText(item.text);
            // likeCount is already a String, so it is shown as given after the thumbs-up prefix.
            txtLikes.setText("👍 " + item.likeCount);

            // A null or empty avatar URL skips Glide and shows the round background directly;
            // otherwise that same drawable is the placeholder while the image loads.
            if (item.authorAvatar != null && !item.authorAvatar.isEmpty()) {
                Glide.with(imgAvatar.getContext())
                        .load(item.authorAvatar)
                        .circleCrop()
                        .placeholder(R.drawable.circle_avatar_bg)
                        .into(imgAvatar);
            } else {
                imgAvatar.setImageResource(R.drawable.circle_avatar_bg);
            }
        }
    }
}
