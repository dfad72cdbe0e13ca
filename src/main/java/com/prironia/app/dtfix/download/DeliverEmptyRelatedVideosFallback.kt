package com.prironia.app.dtfix.download

import com.prironia.app.dtfix.download.YoutubeDLHelper.PlaylistCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delivers an empty list on the main thread, like deliverEmptyRelatedVideos.
 */
internal suspend fun deliverEmptyRelatedVideosFallback(callback: PlaylistCallback) {
    withContext(Dispatchers.Main) { callback.onResult(emptyList()) }
}
