/*
 * Fetches a video's video-only and audio-only streams with two concurrent youtubedl-android
 * requests, then joins them with FFmpegKit into one MP4 in the temporary downloads directory. Both
 * requests write into shared atomic percentages that one lambda folds into a single rising
 * progress value from 5 to 70 for the callback and the notification. After the downloads, the
 * files are found again by their _video or _audio name suffix and the title is rebuilt from the
 * video file's name. The merge, cover embedding, move to public storage and media scan then run in
 * that order, and a failing step ends with a final error callback.
 */
package com.prironia.app.dtfix.download

import android.util.Log
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Downloads the video and audio streams in parallel, merges them, adds a cover and moves the
 * result to public storage. Every outcome but a cancellation, including a failure, reaches the
 * callback, whose third argument is true only on the final call.
 */
suspend fun YoutubeDLHelper.downloadVideoAudioSeparate(videoUrl: String, callback: YoutubeDLHelper.DownloadStatusCallback, formatId: String? = null) {
        try {
            var videoTitle = "Video"
            Log.d("YTDL_SEPARATOR", "Iniciando descarga HD con FFmpegKit merge: $videoUrl")
            callback.onProgressUpdate(0, "Actualizando...", false, null)
            // The real title is only known once the video file exists, so early notifications show
            // the placeholder "Video".
            showProgressNotification(videoTitle, "Preparando descarga...", 0)
            
            YoutubeDLHelper.updateYoutubeDLInBackground(context)
            // Neither request is built or run until awaitUpdate returns.
            YoutubeDLHelper.awaitUpdate()

            // yt-dlp tries each "/"-separated choice in turn, so formatId "137" gives
            // "137/bestvideo[ext=mp4]/bestvideo": the requested format first, then the best MP4
            // video, then any best video.
            val videoQuality = if (formatId != null) {
                "$formatId/bestvideo[ext=mp4]/bestvideo"
            } else {
                "bestvideo[ext=mp4]/bestvideo"
            }
            
            Log.d("YTDL_SEPARATOR", "Descargando video con formato: $videoQuality")
            callback.onProgressUpdate(5, "Descargando video y audio...", false, null)

            val videoRequest = YoutubeDLRequest(videoUrl).apply {
                addOption("-f", videoQuality)
                // --restrict-filenames keeps the expanded title free of spaces and special
                // characters, and the literal "_video" suffix is what the file search further down
                // matches on.
                addOption("-o", File(getTempDownloadsDir(), "%(title)s_video.%(ext)s").absolutePath)
                addOption("--no-warnings")
                addOption("--no-mtime")
                addOption("--restrict-filenames")
                // Only the video request writes a thumbnail, so any cover file sits beside the
                // video under the same output template.
                addOption("--write-thumbnail")
                addOption("--http-chunk-size", "10M")
                addOption("--retries", "10")
                addOption("--fragment-retries", "10")
                addOption("--extractor-retries", "3")
                addOption("--force-ipv4")
            }

            val audioRequest = YoutubeDLRequest(videoUrl).apply {
                addOption("-f", "bestaudio[ext=m4a]/bestaudio")
                addOption("-o", File(getTempDownloadsDir(), "%(title)s_audio.%(ext)s").absolutePath)
                addOption("--no-warnings")
                addOption("--no-mtime")
                addOption("--restrict-filenames")
                addOption("--http-chunk-size", "10M")
                addOption("--retries", "10")
                addOption("--fragment-retries", "10")
                addOption("--extractor-retries", "3")
                addOption("--force-ipv4")
            }

            var downloadOk = false
            var downloadedFile: File? = null
            var downloadedAudioFile: File? = null

            val videoPercent = AtomicInteger(0)
            val audioPercent = AtomicInteger(0)
            // lastReported starts at 5, the value already sent, and is not reset between attempts,
            // so after a retry nothing is reported until the new combined value passes the earlier
            // peak.
            val lastReported = AtomicInteger(5)
            // Combined progress: video weighs 45 %, audio 20 %, on top of the initial 5 %
            val reportProgress = {
                val combined = ((videoPercent.get() * 0.45) + (audioPercent.get() * 0.20)).toInt() + 5
                val current = lastReported.get()
                if (combined > current && lastReported.compareAndSet(current, combined)) {
                    // At 100 % video and 100 % audio this reaches 45 + 20 + 5 = 70. With video at
                    // 50 and audio at 100 it gives 22.5 + 20 = 42.5, which truncates to 42, plus 5
                    // is 47. The compareAndSet lets only one of two racing progress callbacks
                    // report a given rise.
                    callback.onProgressUpdate(
                        combined,
                        "Video ${videoPercent.get()}% · Audio ${audioPercent.get()}%",
                        false,
                        null
                    )
                    showProgressNotification(videoTitle, "Descargando video y audio...", combined)
                }
            }

            // At most two attempts, waiting 4 s between them
            var attempt = 0
            while (!downloadOk) {
                attempt++
                try {
                    // If either child fails, coroutineScope cancels the other and rethrows, so one
                    // broken stream fails the whole attempt.
                    coroutineScope {
                        val videoDeferred = async {
                            YoutubeDL.getInstance().execute(videoRequest) { progress, _, _ ->
                                videoPercent.set(progress.toInt())
                                reportProgress()
                            }
                        }

                        val audioDeferred = async {
                            YoutubeDL.getInstance().execute(audioRequest) { progress, _, _ ->
                                audioPercent.set(progress.toInt())
                                reportProgress()
                            }
                        }

                        videoDeferred.await()
                        audioDeferred.await()
                    }
                    // This is reached only after both awaits return without throwing.
                    downloadOk = true
                } catch (e: Exception) {
                    // A cancelled download is not retried.
                    if (e is CancellationException) throw e
                    Log.w("YTDL_SEPARATOR", "Fallo descargando video/audio (intento $attempt): ${e.message}")
                    // On the second failure the exception goes to the outer catch, which sends the
                    // final error callback.
                    if (attempt >= 2) throw e
                    callback.onProgressUpdate(5, "Reintentando descarga...", false, null)
                    // The first failure instead drops the shown progress back to 5 and waits 4
                    // seconds before the loop runs both requests again.
                    delay(4000)
                }
            }

            // Buscar archivos descargados
            if (downloadedFile == null || !downloadedFile.exists()) {
                // listFiles gives null for an unreadable directory and maxByOrNull gives null for
                // no match; both end in the error branch below. The newest match is chosen, so
                // older leftovers in the temporary directory are passed over.
                val videoFiles = getTempDownloadsDir().listFiles { f -> 
                    f.nameWithoutExtension.endsWith("_video") && (f.extension == "mp4" || f.extension == "webm")
                }
                downloadedFile = videoFiles?.maxByOrNull { it.lastModified() }
            }

            if (downloadedFile == null || !downloadedFile.exists()) {
                Log.e("YTDL_SEPARATOR", "Error: Video no descargado")
                showErrorNotification("Error descargando video")
                callback.onProgressUpdate(0, "Error: video no descargado", true, null)
                return
            }
            Log.d("YTDL_SEPARATOR", "✓ Video descargado: ${downloadedFile.absolutePath}")
            // The title comes from the downloaded file's name, as separateVideoAudio takes it:
            // "Song_video.mp4" gives "Song".
            val nameMeta = MetadataCleaner.clean(downloadedFile.nameWithoutExtension.removeSuffix("_video"))
            // The combined "artist - title" form is used only when MetadataCleaner found an artist
            // other than "Unknown Artist"; otherwise the cleaned title alone is used.
            videoTitle = if (nameMeta.artist != "Unknown Artist") "${nameMeta.artist} - ${nameMeta.title}" else nameMeta.title

            if (downloadedAudioFile == null || !downloadedAudioFile.exists()) {
                val audioFiles = getTempDownloadsDir().listFiles { f -> 
                    f.nameWithoutExtension.endsWith("_audio") && (f.extension == "m4a" || f.extension == "webm" || f.extension == "opus")
                }
                // The audio file is chosen the same way as the video file, but the search also
                // accepts opus.
                downloadedAudioFile = audioFiles?.maxByOrNull { it.lastModified() }
            }

            if (downloadedAudioFile == null || !downloadedAudioFile.exists()) {
                Log.e("YTDL_SEPARATOR", "Error: Audio no descargado")
                showErrorNotification("Error descargando audio")
                callback.onProgressUpdate(0, "Error: audio no descargado", true, null)
                return
            }
            Log.d("YTDL_SEPARATOR", "✓ Audio descargado: ${downloadedAudioFile.absolutePath}")

            // Fusionar con FFmpegKit
            callback.onProgressUpdate(75, "Uniendo video y audio...", false, null)
            showProgressNotification(videoTitle, "Procesando...", 75)
            
            // The merged file is named after videoTitle, and the same string is cleaned again to
            // fill the title and artist tags passed to the merge.
            val outputFile = File(getTempDownloadsDir(), "$videoTitle.mp4")
            val cleanMetadata = MetadataCleaner.clean(videoTitle)
            val mergeSuccess = mergeVideoAudioWithFFmpegKit(downloadedFile, downloadedAudioFile, outputFile, cleanMetadata.title, cleanMetadata.artist)

            // Both the merge result and the file's presence must hold; either one failing leads to
            // the error branch with a final callback.
            if (mergeSuccess && outputFile.exists()) {
                Log.d("YTDL_SEPARATOR", "✓ Merge exitoso: ${outputFile.absolutePath}")
                
                // The sources are removed as soon as the merge succeeds, before the cover step.
                downloadedFile.delete()
                downloadedAudioFile.delete()
                
                callback.onProgressUpdate(90, "Añadiendo carátula...", false, null)
                showProgressNotification(videoTitle, "Añadiendo foto...", 90)
                
                // nameWithoutExtension comes from the path alone, so it still works after the
                // video file was deleted above.
                val base = downloadedFile.nameWithoutExtension
                val webpThumb = File(getTempDownloadsDir(), "$base.webp")
                val jpgThumb = File(getTempDownloadsDir(), "$base.jpg")
                val pngThumb = File(getTempDownloadsDir(), "$base.png")
                val videoWebpThumb = File(getTempDownloadsDir(), "${base}_video.webp")
                // Thumbnail formats are tried in the order jpg, webp, png, then the "_video.webp"
                // name. When none exists, null is passed on to the embedding step.
                val coverThumbnail = when {
                    jpgThumb.exists() -> jpgThumb
                    webpThumb.exists() -> webpThumb
                    pngThumb.exists() -> pngThumb
                    videoWebpThumb.exists() -> videoWebpThumb
                    else -> null
                }

                val embeddedFile = embedThumbnailWithFFmpegKit(outputFile, videoTitle, coverThumbnail)
                // When embedding returns null, the merged file without a cover is saved instead,
                // and the download still completes.
                val finalOutputFile = embeddedFile ?: outputFile
                if (embeddedFile == null) {
                    Log.w("YTDL_SEPARATOR", "No se pudo incrustar thumbnail, continuando sin él")
                }
                
                callback.onProgressUpdate(95, "Guardando en galería...", false, null)
                // A null result means the move failed, which is reported as a storage error.
                val finalFile = moveToPublicStorage(finalOutputFile, videoTitle)
                
                if (finalFile != null) {
                    Log.d("YTDL_SEPARATOR", "✓ Movido a: ${finalFile.absolutePath}")
                    scanFile(finalFile)
                    showCompletedNotification(videoTitle, finalFile)
                    // This is the only call that passes a file, and the only one that reports 100.
                    callback.onProgressUpdate(100, "¡Completado!", true, finalFile)
                } else {
                    Log.e("YTDL_SEPARATOR", "Error moviendo archivo")
                    showErrorNotification("Error guardando video")
                    callback.onProgressUpdate(0, "Error de almacenamiento", true, null)
                }
            } else {
                Log.e("YTDL_SEPARATOR", "Error en merge con FFmpegKit")
                showErrorNotification("Error procesando video")
                callback.onProgressUpdate(0, "Error en procesamiento", true, null)
            }
        } catch (e: Exception) {
            // Catches anything not handled above but a cancellation, which goes on to the caller;
            // the rest becomes an error notification and a final callback.
            if (e is CancellationException) throw e
            // This catch also receives the rethrown second download failure, so its message
            // reaches the user.
            Log.e("YTDL_SEPARATOR", "Excepción en descarga", e)
            showErrorNotification("Error: ${e.message}")
            callback.onProgressUpdate(0, "Error: ${e.message}", true, null)
        }
    }
