/*
 * Downloads a video's audio with yt-dlp through YoutubeDL, converts it to a tagged MP3 with
 * FFmpegKit, and hands the result to public storage. The flow is: wait for the library update,
 * fetch JSON metadata for artist and title, download with up to two attempts, find the audio file
 * and a thumbnail, build the FFmpeg arguments, then clean up and report. Progress runs 0 at start,
 * 10–60 while downloading, 60 converting, 95 saving and 100 done. Failures end in an error
 * notification, while coroutine cancellation is rethrown.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Handles audio-only (MP3) downloads.
 */
internal suspend fun YoutubeDLHelper.downloadAudio(
    videoUrl: String,
    callback: YoutubeDLHelper.DownloadStatusCallback
) {
    try {
        Log.d("YTDL_SEPARATOR", "Iniciando descarga de Audio MP3 (Vía FFmpegKit): $videoUrl")
        
        callback.onProgressUpdate(0, "Iniciando...", false, null)
        showProgressNotification("Audio", "Preparando MP3...", 0)

        // The update is started and then awaited, so both yt-dlp requests below run only after it
        // finishes.
        YoutubeDLHelper.updateYoutubeDLInBackground(context)
        YoutubeDLHelper.awaitUpdate()
        
        // 1. Fetch Metadata
        var artist = "Unknown"
        // These defaults stay in place when the metadata request throws; that failure is only
        // logged and the download still goes ahead.
        var title = "Audio"
        
        try {
            val infoRequest = YoutubeDLRequest(videoUrl)
            infoRequest.addOption("--dump-json")
            infoRequest.addOption("--no-download")
            infoRequest.addOption("--no-warnings")
            val infoResponse = YoutubeDL.getInstance().execute(infoRequest)
            // With --dump-json and --no-download, yt-dlp prints one JSON object on stdout, so the
            // whole trimmed output is parsed.
            val json = JSONObject(infoResponse.out.trim())
            
            val dlArtist = json.optString("artist", "").ifBlank { null }
            val dlTrack  = json.optString("track", "").ifBlank { null }
            val rawTitle = json.optString("title", "Audio")
            // The channel falls back to the uploader and becomes null when both are blank.
            val channel  = json.optString("channel", "").ifBlank { json.optString("uploader", "") }.ifBlank { null }
            
            // Artist and track are used directly only when both are non-blank; otherwise the raw
            // title and channel are cleaned.
            if (dlArtist != null && dlTrack != null) {
                artist = dlArtist
                title  = dlTrack
                Log.d("YTDL_SEPARATOR", "Using Official YT Music Metadata: $artist - $title")
            } else {
                val cleanData = MetadataCleaner.clean(rawTitle, channel)
                artist = cleanData.artist
                title  = cleanData.title
                Log.d("YTDL_SEPARATOR", "Using Cleaned Metadata: $artist - $title (channel=$channel)")
            }
        } catch (e: Exception) {
            Log.w("YTDL_SEPARATOR", "Info fetch failed", e)
        }

        // 2. Download Audio — hasta 2 intentos
        callback.onProgressUpdate(10, "Descargando audio...", false, null)
        
        val tempDir = getTempDownloadsDir()
        // The title becomes part of a path, so it is sanitized first; for example "AC/DC: Live"
        // becomes "AC_DC_ Live".
        val fileBase = toFileNameComponent(title)
        // yt-dlp fills %(ext)s with the real extension, and the _temp suffix is what the fallback
        // search below looks for.
        val filenameTpl = File(tempDir, "${fileBase}_temp.%(ext)s").absolutePath
        
        val request = YoutubeDLRequest(videoUrl)
        request.addOption("-f", "bestaudio/best")
        request.addOption("-o", filenameTpl)
        request.addOption("--no-mtime")
        request.addOption("--write-thumbnail")
        request.addOption("--http-chunk-size", "10M")
        request.addOption("--retries", "10")
        request.addOption("--fragment-retries", "10")
        request.addOption("--extractor-retries", "3")
        request.addOption("--force-ipv4")
        
        var downloadedAudioFile: File? = null
        var lastAudioPct = 0
        var dlAttempt = 0
        while (true) {
            dlAttempt++
            try {
                YoutubeDL.getInstance().execute(request, null) { progress, _, line ->
                    val p = (progress * 0.5).toInt() + 10
                    // yt-dlp's 0–100 is mapped onto 10–60; for example 50% gives 35. Updates go
                    // out only when that integer changes.
                    if (p != lastAudioPct) {
                        callback.onProgressUpdate(p, "Descargando: $progress%", false, null)
                        showProgressNotification(title, "Descargando Audio...", p)
                        lastAudioPct = p
                    }
                    if (line.contains("[download] Destination:")) {
                         downloadedAudioFile = File(line.substringAfter("Destination:").trim())
                    }
                    Log.d("YTDL_SEPARATOR", "[RAW_AUDIO] $line")
                }
                break
            } catch (e: Exception) {
                Log.w("YTDL_SEPARATOR", "Fallo descargando audio (intento $dlAttempt): ${e.message}")
                // Two attempts in total, with 3 s between them. The second failure is rethrown to
                // the outer catch.
                if (dlAttempt >= 2) throw e
                callback.onProgressUpdate(10, "Reintentando descarga...", false, null)
                delay(3000L)
            }
        }
        
        if (downloadedAudioFile?.exists() != true) {
             // If no Destination line was seen or that file is gone, the newest _temp file with an
             // audio extension is used.
             downloadedAudioFile = tempDir.listFiles { _, name ->
                name.contains("_temp") && (name.endsWith(".webm") || name.endsWith(".m4a") || name.endsWith(".opus") || name.endsWith(".mp3"))
            }?.maxByOrNull { it.lastModified() }
        }
        
        // This path returns after the notification without a final callback.
        if (downloadedAudioFile?.exists() != true) {
             showErrorNotification("Error descargando Audio")
             return
        }
        
        val inputFile = downloadedAudioFile!!
        Log.d("YTDL_SEPARATOR", "Audio descargado: ${inputFile.absolutePath}")
        
        // 3. Prepare MP3 Conversion
        callback.onProgressUpdate(60, "Convirtiendo a MP3...", false, null)
        showProgressNotification(title, "Convirtiendo...", 60)
        
        val mp3File = File(tempDir, "$fileBase.mp3")
        // A leftover MP3 is deleted so that the exists() check after FFmpeg reflects only this
        // run's output.
        if (mp3File.exists()) mp3File.delete()
        
        // 4. Find Thumbnail
        val baseName = inputFile.nameWithoutExtension
        val possibleExts = listOf("jpg", "webp", "png")
        // The thumbnail is looked up under the audio's base name, for example "Song_temp.jpg".
        var thumbFile: File? = possibleExts.map { File(tempDir, "$baseName.$it") }.firstOrNull { it.exists() }
        
        if (thumbFile == null) {
             // Fallback: the newest .jpg or .webp in the temp directory modified within the last
             // 120000 ms.
             thumbFile = tempDir.listFiles { _, name ->
                (name.endsWith(".jpg") || name.endsWith(".webp")) && (System.currentTimeMillis() - File(tempDir, name).lastModified() < 120000)
            }?.maxByOrNull { it.lastModified() }
        }
        
        // 5. FFmpeg Conversion
        var finalThumb: File? = null
        var hasThumb = false
        val cmd  = mutableListOf<String>()
        
        cmd.addAll(listOf("-y", "-i", inputFile.absolutePath))
        
        // Handle Thumbnail Input
        if (thumbFile != null) {
            var thumbInput: File? = thumbFile
            // A webp is converted to JPG. If that yields null or a missing file, no cover is
            // added.
            if (thumbInput.extension == "webp") {
                 thumbInput = convertToJpg(thumbInput)
            }
            
            if (thumbInput != null && thumbInput.exists()) {
                cmd.addAll(listOf("-i", thumbInput.absolutePath))
                finalThumb = thumbInput // Keep ref to delete later
                hasThumb = true
            }
        }
        
        // Mapping
        cmd.addAll(listOf("-map", "0:a"))
        // "-map 1" takes the image input as a second stream, which becomes the embedded cover.
        if (hasThumb) {
             cmd.addAll(listOf("-map", "1"))
        }
        
        // Codecs/Quality
        cmd.addAll(listOf("-c:a", "libmp3lame", "-q:a", "2"))
        // Tags are written as ID3v2.3. Quality 2 is a LAME VBR setting.
        cmd.addAll(listOf("-id3v2_version", "3"))
        
        // Metadata
        cmd.addAll(listOf("-metadata", "title=$title"))
        cmd.addAll(listOf("-metadata", "artist=$artist"))
        
        if (hasThumb) {
             // These labels apply to the picture stream and mark it as the front cover.
             cmd.addAll(listOf("-metadata:s:v", "title=Album cover", "-metadata:s:v", "comment=Cover (front)"))
        }
        
        cmd.add(mp3File.absolutePath)
        
        Log.d("YTDL_SEPARATOR", "FFmpeg Conversion Cmd: ${cmd.joinToString(" ")}")
        
        // Arguments are passed as an array, so spaces in the title or paths need no quoting.
        val session = FFmpegKit.executeWithArguments(cmd.toTypedArray())
        
        // Success needs both a success return code and an output file.
        if (ReturnCode.isSuccess(session.returnCode) && mp3File.exists()) {
             Log.d("YTDL_SEPARATOR", "✓ Conversión MP3 exitosa")
             
             // Cleanup
             val audioSource = inputFile
             if (audioSource.exists()) audioSource.delete()
             val thumbToDelete = finalThumb // Could be original or converted
             // finalThumb differs from thumbFile only when a webp was converted, so this deletes
             // the converted JPG. The next line deletes the original.
             if (thumbToDelete != null && thumbToDelete != thumbFile && thumbToDelete.exists()) thumbToDelete.delete()
             // Also delete the original thumbnail
             if (thumbFile != null && thumbFile.exists()) thumbFile.delete()
             
             callback.onProgressUpdate(95, "Guardando...", false, null)
             val finalMp3 = moveToPublicStorage(mp3File, title, artist)
             
             // moveToPublicStorage signals failure with null.
             if (finalMp3 != null) {
                scanFile(finalMp3)
                showCompletedNotification(title, finalMp3)
                callback.onProgressUpdate(100, "Completado", true, finalMp3)
             } else {
                showErrorNotification("Error guardando MP3")
             }
        } else {
             Log.e("YTDL_SEPARATOR", "FFmpeg conversion failed: ${session.output}")
             showErrorNotification("Error en conversión MP3")
        }

    } catch (e: Exception) {
        // A cancelled download ends as cancelled, not as an error.
        if (e is CancellationException) throw e
        // Any other exception, including a second download failure, ends here as an error
        // notification.
        Log.e("YTDL_SEPARATOR", "Audio download error", e)
        showErrorNotification("Error: ${e.message}")
    }
}

/**
 * Replaces path separators, reserved characters, control characters and % with "_". The % matters
 * because yt-dlp would treat it as an output template marker. "." and ".." become "_" so the name
 * never refers to a directory.
 */
internal fun toFileNameComponent(name: String): String =
    name.replace(Regex("[\\\\/:*?\"<>|%\\u0000-\\u001F]"), "_")
        .let { if (it == "." || it == "..") "_" else it }
