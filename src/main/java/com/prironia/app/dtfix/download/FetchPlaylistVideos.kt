/*
 * Runs yt-dlp through the youtubedl-android library to list up to 20 playlist entries, then parses
 * its output as one JSON object per line into VideoInfo items. The list is handed to the callback
 * on the main dispatcher. A failure of the whole run reports an empty list instead.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.prironia.app.dtfix.download.YoutubeDLHelper.PlaylistCallback
import com.prironia.app.dtfix.download.YoutubeDLHelper.VideoInfo
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val TAG = "YTDL_SEPARATOR"

/**
 * Obtiene los videos de una playlist.
 */
internal suspend fun fetchPlaylistVideos(
    playlistUrl: String,
    callback: PlaylistCallback
) {
    try {
        Log.d(TAG, "Obteniendo videos de playlist: $playlistUrl")
        val request = YoutubeDLRequest(playlistUrl)
        // --flat-playlist lists entries without extracting each video, and --dump-json prints one
        // JSON object per line, which the parsing loop depends on.
        request.addOption("--flat-playlist")
        request.addOption("--dump-json")
        request.addOption("--no-warnings")
        // -i makes yt-dlp ignore errors, so one broken entry does not abort the listing.
        request.addOption("-i")
        request.addOption("--playlist-end", "20")

        val response = YoutubeDL.getInstance().execute(request)
        val lines = response.out.lines()
        val videos = mutableListOf<VideoInfo>()

        for (line in lines) {
            if (line.isBlank()) continue
            try {
                val json = JSONObject(line)
                val videoId = json.optString("id", "")
                val title = json.optString("title", "Video")
                // Entries without an id are dropped, because the thumbnail URL is built from the
                // id alone.
                if (videoId.isNotBlank()) {
                    videos.add(
                        VideoInfo(
                            videoId,
                            title,
                            "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"
                        )
                    )
                }
            } catch (e: Exception) {
                // A malformed line skips only that entry.
                Log.w(TAG, "Error parseando video de playlist", e)
            }
        }

        Log.d(TAG, "Playlist: ${videos.size} videos encontrados")
        withContext(Dispatchers.Main) { callback.onResult(videos) }
    } catch (e: Exception) {
        Log.e(TAG, "Error obteniendo playlist", e)
        // Errors from execute also reach the callback, as an empty list, so the caller still gets
        // a result.
        withContext(Dispatchers.Main) { callback.onResult(emptyList()) }
    }
}
