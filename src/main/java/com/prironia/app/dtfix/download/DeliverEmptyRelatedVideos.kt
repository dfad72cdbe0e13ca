/*
 * Passes an empty result list to a playlist callback on the main dispatcher.
 */
package com.prironia.app.dtfix.download

import com.prironia.app.dtfix.download.YoutubeDLHelper.PlaylistCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deliverEmptyRelatedVideos(callback: PlaylistCallback) {
    withContext(Dispatchers.Main) { callback.onResult(emptyList()) }
}
