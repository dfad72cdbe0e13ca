/*
 * Finds related videos for a video URL through youtube-dl in two steps: it dumps the source
 * video's metadata as JSON to read its title and channel, then runs a ten-result search built from
 * those and parses one JSON object per output line. Hits are kept only if their id is non-blank
 * and differs from the source video's id. Each outcome reaches the callback on the main
 * dispatcher, either with the list or through the empty-result delivery.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.prironia.app.dtfix.download.YoutubeDLHelper.PlaylistCallback
import com.prironia.app.dtfix.download.YoutubeDLHelper.VideoInfo
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RelatedVideos {

    suspend fun getRelatedVideos(videoUrl: String, callback: PlaylistCallback) {
        try {
            Log.d("YTDL_SEPARATOR", "Obteniendo videos relacionados para: $videoUrl")

            val videoIdRegex = Regex("(?:v=|youtu\\.be/)([a-zA-Z0-9_-]{11})")
            // A URL with neither v= nor youtu.be/ gives an empty id; blank ids are skipped below
            // anyway, so then no result is excluded as the source.
            val currentVideoId = videoIdRegex.find(videoUrl)?.groupValues?.get(1) ?: ""

            val infoRequest = YoutubeDLRequest(videoUrl).apply {
                addOption("--dump-json")
                addOption("--no-warnings")
                addOption("--no-download")
            }
            val infoResponse = YoutubeDL.getInstance().execute(infoRequest)
            // Non-JSON output throws here, which ends in deliverEmptyRelatedVideos.
            val videoJson = org.json.JSONObject(infoResponse.out)

            val title = videoJson.optString("title", "")
            // Channel is preferred; uploader is read only when there is no channel value.
            val artist = videoJson.optString("channel", videoJson.optString("uploader", ""))

            if (title.isBlank()) {
                Log.w("YTDL_SEPARATOR", "No se pudo obtener título del video")
                withContext(Dispatchers.Main) { deliverEmptyRelatedVideos(callback) }
                return
            }

            // For example, channel "Some Band" gives "Some Band songs"; otherwise the title loses
            // brackets, parentheses, braces and pipes, cut to 50 characters.
            val query = if (artist.isNotBlank()) {
                "$artist songs"
            } else {
                title.replace(Regex("[\\[\\](){}|]"), "").take(50)
            }

            Log.d("YTDL_SEPARATOR", "Buscando: $query")
            val searchUrl = "ytsearch10:$query"

            val searchRequest = YoutubeDLRequest(searchUrl).apply {
                // Flat listing prints one JSON line per search entry without resolving each video;
                // -i keeps going past entry errors.
                addOption("--flat-playlist")
                addOption("--dump-json")
                addOption("--no-warnings")
                addOption("-i")
            }
            val searchResponse = YoutubeDL.getInstance().execute(searchRequest)

            val videos = mutableListOf<VideoInfo>()
            for (line in searchResponse.out.lines()) {
                // This uses continue, so later lines are read but ignored once ten are kept; if
                // the source video is among the results, nine remain.
                if (line.isBlank() || videos.size >= 10) continue
                try {
                    val json = org.json.JSONObject(line)
                    val videoId = json.optString("id", "")
                    val videoTitle = json.optString("title", "Video")
                    // Skip the source video itself
                    if (videoId.isNotBlank() && videoId != currentVideoId) {
                        val thumbnail = "https://i.ytimg.com/vi/$videoId/hqdefault.jpg"
                        videos.add(VideoInfo(videoId, videoTitle, thumbnail))
                    }
                } catch (e: Exception) {
                    // A malformed line is logged and skipped, not fatal to the search.
                    Log.w("YTDL_SEPARATOR", "Error parseando resultado de búsqueda", e)
                }
            }

            Log.d("YTDL_SEPARATOR", "Búsqueda: ${videos.size} videos encontrados")
            withContext(Dispatchers.Main) { deliverRelatedVideos(callback, videos) }
        } catch (e: Exception) {
            Log.e("YTDL_SEPARATOR", "Error buscando videos relacionados", e)
            withContext(Dispatchers.Main) { deliverEmptyRelatedVideos(callback) }
        }
    }
}
