/*
 * Passes an already built video list to a playlist callback, switching to the main dispatcher
 * first.
 */
package com.prironia.app.dtfix.download

import com.prironia.app.dtfix.download.YoutubeDLHelper.PlaylistCallback
import com.prironia.app.dtfix.download.YoutubeDLHelper.VideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deliverRelatedVideos(callback: PlaylistCallback, videos: List<VideoInfo>) {
    // The caller suspends until the callback returns.
    withContext(Dispatchers.Main) { callback.onResult(videos) }
}
