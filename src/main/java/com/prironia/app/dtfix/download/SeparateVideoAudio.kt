/*
 * Downloads a video and its separate audio track at the same time through YoutubeDL, sharing
 * progress counters and the file and title holders with the caller through atomic and Ref
 * wrappers. The video job fills videoFile, videoTitle and cleanTitleForFilename once yt-dlp prints
 * its destination line, and runAudioDownload does the audio side.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.YoutubeDLResponse
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// Runs the video and audio downloads in parallel; waits for both and returns the audio response.
internal suspend fun CoroutineScope.separateVideoAudio(
    videoRequest: YoutubeDLRequest,
    runId: Long,
    dlAttempt: Ref.IntRef,
    vidPct: AtomicInteger,
    reportCombined: () -> Unit,
    videoFile: Ref.ObjectRef<File?>,
    videoTitle: Ref.ObjectRef<String>,
    cleanTitleForFilename: Ref.ObjectRef<String>,
    audioRequest: YoutubeDLRequest,
    audPct: AtomicInteger,
    audioFile: Ref.ObjectRef<File?>
): YoutubeDLResponse {
    // The process id joins the run id and the attempt number, so run 17 on attempt 2 becomes
    // "video_17_2" and each attempt gets its own id.
    val videoDeferred = async(Dispatchers.IO) {
        YoutubeDL.getInstance().execute(
            videoRequest,
            "video_${runId}_${dlAttempt.element}"
        ) { progress, _, line ->
            if (progress > 0f) {
                vidPct.set(progress.toInt().coerceIn(0, 100))
                reportCombined()
            }
            // For "[download] Destination: /x/Song_video.mp4" the file becomes /x/Song_video.mp4
            // and the raw title becomes "Song".
            if (line.contains("[download] Destination:")) {
                val dest = line.substringAfter("Destination:").trim()
                videoFile.element = File(dest)
                val rawTitle =
                    videoFile.element?.nameWithoutExtension?.removeSuffix("_video") ?: "Video"
                val cleaned = MetadataCleaner.clean(rawTitle)
                // The artist prefix is added only when the cleaner found an artist other than
                // "Unknown Artist".
                videoTitle.element = if (cleaned.artist != "Unknown Artist") {
                    "${cleaned.artist} - ${cleaned.title}"
                } else {
                    cleaned.title
                }
                cleanTitleForFilename.element = videoTitle.element
            }
            Log.d("YTDL_SEPARATOR", "[VIDEO] $line")
        }
    }

    val audioDeferred = async(Dispatchers.IO) {
        runAudioDownload(audioRequest, runId, dlAttempt, audPct, reportCombined, audioFile)
    }

    // The video response is discarded, so its result reaches the caller only through the Ref
    // holders; if the video job threw, the exception surfaces here before the audio result is
    // read.
    videoDeferred.await()
    return audioDeferred.await()
}
