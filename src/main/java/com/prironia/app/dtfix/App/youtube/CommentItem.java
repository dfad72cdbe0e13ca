/*
 * Plain holder for one comment's display values, all kept as strings, including the like count and
 * the already formatted publication time; CommentAdapter reads the public fields directly when
 * binding.
 */
package com.prironia.app.dtfix.App.youtube;

// ──────────────────────────────────────────────────────────────
// MODELO DE COMENTARIO
// ──────────────────────────────────────────────────────────────

public class CommentItem {
    public String authorName;
    public String authorAvatar;
    public String text;
    public String likeCount;
    public String publishedTimeText;

    public CommentItem(String authorName, String authorAvatar,
                       String text, String likeCount, String publishedTimeText) {
        this.authorName = authorName;
        this.authorAvatar = authorAvatar;
        this.text = text;
        this.likeCount = likeCount;
        this.publishedTimeText = publishedTimeText;
    }
}
