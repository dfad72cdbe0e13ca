/*
 * Asks YoutubeDL for a video's metadata without downloading it, picks a stream carrying both video
 * and audio from the reported formats, and hands that stream's URL and the video title to the
 * callback on the main thread; any exception instead yields a callback with both values null.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.mapper.VideoFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchDirectStreamUrl(videoUrl: String, callback: YoutubeDLHelper.StreamUrlCallback) {
    try {
        Log.d("YTDL_SEPARATOR", "Obteniendo stream directo para: $videoUrl")

        val request = YoutubeDLRequest(videoUrl)
        request.addOption("--no-warnings")

        val info = YoutubeDL.getInstance().getInfo(request)
        // A null format list counts as empty, so both searches below find nothing and the callback
        // gets a null URL but still the real title.
        val formats: List<VideoFormat> = info.formats ?: emptyList()

        // Prefer an mp4 stream carrying both video and audio, else any stream carrying both.
        val bestFormat = formats.firstOrNull {
            // A codec of null or "none" marks a video-only or audio-only format, which is skipped;
            // the first match in list order wins.
            it.vcodec != null && it.vcodec != "none" && it.acodec != null && it.acodec != "none" && it.ext == "mp4"
        } ?: formats.firstOrNull {
            it.vcodec != null && it.vcodec != "none" && it.acodec != null && it.acodec != "none"
        }

        val streamUrl = bestFormat?.url
        val title = info.title

        Log.d("YTDL_SEPARATOR", "Stream encontrado: ${bestFormat?.formatNote ?: "N/A"} - ${bestFormat?.ext}")
        Log.d("YTDL_SEPARATOR", "Título: $title")

        // The callback always runs on the main dispatcher, whichever dispatcher the caller used.
        withContext(Dispatchers.Main) {
            callback.onResult(streamUrl, title)
        }
    } catch (e: Exception) {
        Log.e("YTDL_SEPARATOR", "Error obteniendo stream", e)
        withContext(Dispatchers.Main) {
            callback.onResult(null, null)
        }
    }
}
