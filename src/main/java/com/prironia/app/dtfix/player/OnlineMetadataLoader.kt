/*
 * Prepares playback and display for a streamed track. When an audio URL is given, it builds a
 * Media3 item with title, artist and an optional artwork URI, then prepares and starts the player.
 * It then fills the title labels, loads the thumbnail through Glide into setCoverArtRef, and asks
 * the activity to fetch lyrics.
 */
package com.prironia.app.dtfix.player

import android.graphics.Bitmap
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

internal class OnlineMetadataLoader(
    private val directAudioUrl: String,
    private val activity: PlayerLyricsActivity,
    private val thumbUrl: String,
) {
    fun load() {
        // With an empty URL no media item is set, yet the labels, thumbnail and lyrics fetch below
        // still run.
        if (directAudioUrl.isNotEmpty()) {
            val metadataBuilder = MediaMetadata.Builder()
                .setTitle(activity.trackName)
                .setArtist(activity.artistName)

            if (thumbUrl.isNotEmpty()) {
                metadataBuilder.setArtworkUri(Uri.parse(thumbUrl))
            }

            val mediaItem = MediaItem.Builder()
                .setUri(directAudioUrl)
                .setMediaMetadata(metadataBuilder.build())
                .build()
            // These calls are null-safe, so if the activity has no player the item is never
            // queued.
            activity.player?.setMediaItem(mediaItem)
            activity.player?.prepare()
            activity.player?.play()
        }

        activity.binding.txtSongTitle.text = activity.trackName
        activity.binding.txtArtistName.text = activity.artistName
        // The album label is filled with the track name as well.
        activity.binding.txtAlbumName.text = activity.trackName

        if (thumbUrl.isNotEmpty()) {
            // The bitmap arrives asynchronously, and fetchLyrics below is called without waiting
            // for it.
            Glide.with(activity).asBitmap().load(thumbUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    activity.setCoverArtRef(resource)
                }
            })
        }

        activity.fetchLyrics()
    }
}
