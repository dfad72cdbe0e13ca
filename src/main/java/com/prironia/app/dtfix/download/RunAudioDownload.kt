/*
 * Runs one yt-dlp audio request whose process id combines runId and the current attempt number.
 * The request feeds progress into a shared AtomicInteger before calling reportCombined, and stores
 * the announced destination path in the caller's audioFile ref.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import com.yausername.youtubedl_android.YoutubeDLResponse
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

internal suspend fun runAudioDownload(
    audioRequest: YoutubeDLRequest,
    runId: Long,
    dlAttempt: Ref.IntRef,
    audPct: AtomicInteger,
    reportCombined: () -> Unit,
    audioFile: Ref.ObjectRef<File?>
): YoutubeDLResponse {
    return YoutubeDL.getInstance().execute(audioRequest, processId = "audio_${runId}_${dlAttempt.element}") { progress, _, line ->
        if (progress > 0) {
            // Zero is skipped so a restart does not reset progress, and the value is clamped to
            // 0–100.
            audPct.set(progress.toInt().coerceIn(0, 100))
            reportCombined()
        }
        if (line.contains("[download] Destination:")) {
            audioFile.element = File(line.substringAfter("Destination:").trim())
        }
        Log.d("YTDL_SEPARATOR", "[AUDIO] $line")
    }
}
