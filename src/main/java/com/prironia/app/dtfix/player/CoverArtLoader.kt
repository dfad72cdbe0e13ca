/*
 * Finds a cover image for a local audio file and hands it to the player activity through
 * setCoverArtRef. It tries the picture embedded in the file's metadata first, then a same-named
 * image beside it. If neither yields a bitmap, it loads a YouTube thumbnail or falls back to a
 * default icon. Reading and decoding run in the caller's coroutine context, and only the final UI
 * branch switches to Dispatchers.Main.
 */
package com.prironia.app.dtfix.player

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.prironia.app.dtfix.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CoverArtLoader(
    private val file: File,
    private val activity: PlayerLyricsActivity,
) {
    suspend fun load() {
        var art: Bitmap? = null

        // Any failure while reading metadata is swallowed, which leaves art null so the sidecar
        // lookup still runs.
        try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(file.absolutePath)
            // decodeByteArray returns null for bytes it cannot decode, and that also falls through
            // to the sidecar search.
            retriever.embeddedPicture?.let { art = BitmapFactory.decodeByteArray(it, 0, it.size) }
            retriever.release()
        } catch (_: Exception) {
        }

        // Fall back to an image file next to the audio file with the same base name
        if (art == null) {
            val parent = file.parentFile
            val baseName = file.nameWithoutExtension
            // Extensions are tried in this order, so for song.mp3 the first file checked is
            // song.jpg in the same folder.
            val possibleExtensions = listOf("jpg", "jpeg", "png", "webp")
            for (ext in possibleExtensions) {
                val coverImg = File(parent, "$baseName.$ext")
                if (coverImg.exists()) {
                    art = BitmapFactory.decodeFile(coverImg.absolutePath)
                    // A file that exists but cannot be decoded yields null, and the loop moves on
                    // to the next extension.
                    if (art != null) break
                }
            }
        }

        withContext(Dispatchers.Main) {
            if (art != null) {
                activity.setCoverArtRef(art)
            } else if (activity.videoId.isNotEmpty() && activity.currentIndex == 0) {
                val url = "https://i.ytimg.com/vi/${activity.videoId}/hqdefault.jpg"
                Glide.with(activity).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        activity.setCoverArtRef(resource)
                    }
                })
            } else {
                // With no art, the small image shows the launcher icon and the blurred background
                // is cleared to a fixed colour.
                activity.binding.imgAlbumArtSmall.setImageResource(R.mipmap.ic_launcher)
                activity.binding.imgBackgroundBlur.setImageResource(0)
                activity.binding.imgBackgroundBlur.setBackgroundColor(Color.parseColor("#131022"))
            }
        }
    }
}
