/*
 * Fetches YouTube media with yt-dlp (through youtubedl-android) into an app-specific temp folder,
 * optionally merges streams or embeds cover art with FFmpegKit or the bundled ffmpeg binary, then
 * publishes the result through MediaStore, the media scanner and notifications. The companion
 * object starts at most one background yt-dlp update per process. Each yt-dlp run in this class
 * first waits on that update for up to 30 seconds through awaitUpdate. The flows here run on
 * GlobalScope with Dispatchers.IO and invoke their callbacks on that IO thread, so callers must
 * switch threads before touching UI. A download goes through getTempDownloadsDir, a yt-dlp run, a
 * file lookup in the temp folder, optional FFmpeg work, moveToPublicStorage, scanFile and one of
 * the notification helpers.
 */
package com.prironia.app.dtfix.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.app.NotificationCompat

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.ReturnCode
import com.yausername.youtubedl_android.YoutubeDL
import com.yausername.youtubedl_android.YoutubeDLRequest

import java.io.File
import java.io.IOException

import org.json.JSONObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import com.prironia.app.dtfix.download.downloadAudio as downloadAudioMp3
import com.prironia.app.dtfix.download.downloadVideoAudioSeparate as downloadVideoAudioParallel
import com.prironia.app.dtfix.download.updateYoutubeDLInBackground as updateYoutubeDLFromRemoteConfig

/**
 * Any Context works, but constructing an instance registers the notification channel as a side
 * effect through the init block, and the context is kept for the content resolver, storage
 * directories and notifications.
 */
class YoutubeDLHelper(internal val context: Context) {

    companion object {
        /**
         * Every log call in the class uses this tag except waitForUpdate, which logs under
         * YTDL_DEBUG.
         */
        const val TAG = "YTDL_SEPARATOR"
        /**
         * Subfolder name used under Music for audio and under Movies for video, both for
         * MediaStore rows and for the fallback path built in moveToPublicStorage.
         */
        const val DOWNLOAD_DIR = "DoTube"
        /**
         * Progress notifications post with this id, completed ones with id + 1 and errors with id
         * + 2. The three kinds never replace each other, but a newer notification of the same kind
         * replaces the older one.
         */
        const val NOTIFICATION_ID = 42001
        const val CHANNEL_ID = "dotube_downloads"

        // Estado de actualización de yt-dlp
        @Volatile private var updateJob: Job? = null
        /**
         * Both fields are volatile so that the unlocked fast-path checks see writes made under the
         * lock by another thread. updateJob stays null until the first start, and the waiters
         * return at once while it is null. updateStarted is never reset, so a second call in the
         * same process never starts another update, even after the first one has finished or
         * failed.
         */
        @Volatile private var updateStarted = false

        // ── Lanza la actualización de yt-dlp en background ──
        @JvmStatic
        fun updateYoutubeDLInBackground(context: Context) {
            // Double-checked start: this unlocked check skips the lock once an update exists, and
            // the check repeated inside the lock makes sure that only one caller creates the job.
            if (updateStarted) return
            synchronized(Companion) {
                if (updateStarted) return
                updateStarted = true
                // The application context is captured so the long-running coroutine does not hold
                // on to an Activity passed in by the caller.
                val appContext = context.applicationContext
                // The standalone scope is not tied to any lifecycle, and nothing in this class
                // cancels the job.
                updateJob = CoroutineScope(Dispatchers.IO).launch {
                    // The aliased name is required here: an unqualified
                    // updateYoutubeDLInBackground call inside the companion would resolve to this
                    // method itself and recurse.
                    updateYoutubeDLFromRemoteConfig(appContext)
                }
            }
        }

        // ── Espera de forma bloqueante (usa runBlocking) ──
        @JvmStatic
        fun waitForUpdate() {
            // Blocking variant with a 20-second cap, shorter than the 30 seconds the coroutine
            // flows use.
            waitForUpdate(20_000L)
        }

        @JvmStatic
        fun waitForUpdate(maxWaitMs: Long) {
            // When no update was ever started there is nothing to wait for, so this returns
            // immediately.
            val job = updateJob ?: return
            if (job.isCompleted) return
            try {
                // runBlocking blocks the calling thread for up to maxWaitMs, and that includes the
                // main thread if the method is called there.
                runBlocking {
                    // On timeout this yields null and abandons only the join. The update job
                    // itself keeps running in its own scope.
                    withTimeoutOrNull(maxWaitMs) {
                        job.join()
                    }
                }
            } catch (e: Exception) {
                // An interruption or other exception is only logged, and the caller carries on as
                // if the wait had ended.
                Log.w("YTDL_DEBUG", "waitForUpdate interrumpido: ${e.message}")
            }
        }

        // ── Espera coroutine-nativa — no bloquea el hilo ──
        internal suspend fun awaitUpdate(maxWaitMs: Long = 30_000L) {
            // Suspending counterpart of waitForUpdate with the same early returns. It frees the
            // thread while waiting, and a timeout leaves the update running.
            val job = updateJob ?: return
            if (job.isCompleted) return
            withTimeoutOrNull(maxWaitMs) {
                job.join()
            }
        }
    }

    /**
     * Declared above the init block because Kotlin runs property initialisers and init blocks in
     * textual order, and createNotificationChannel needs this field already set.
     */
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        createNotificationChannel()
    }

    /**
     * Obtiene el directorio temporal para descargas
     */
    internal fun getTempDownloadsDir(): File {
        // Every flow in this class writes its intermediate files into this app-specific folder,
        // mostly named after the video id, and later looks them up there by name.
        val tempDir = File(context.getExternalFilesDir(null), "download_temp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return tempDir
    }

    /**
     * Mueve archivo desde app-specific a almacenamiento público usando MediaStore
     * para que sea visible en otras apps reproductoras de video
     */
    internal fun moveToPublicStorage(tempFile: File, videoTitle: String, artist: String? = null): File? {
        return try {
            // The extension is lowercased, so "MP3" and "mp3" are treated alike. isAudio picks the
            // collection, the Music or Movies folder, and whether the artist column is written.
            val extension = tempFile.extension.lowercase()
            val isAudio = extension == "mp3" || extension == "m4a"

            // Usar MediaStore para hacerlo visible en otras apps
            val collection: Uri
            val relativePath: String
            // Assigned once below. Any extension other than mp4, mp3, m4a and webm is labelled
            // video/mp4.
            val mimeType: String

            // On Android 10+ the row is placed with a volume-specific URI and RELATIVE_PATH. Older
            // versions take an absolute path in DATA instead, but both branches compute the same
            // relative folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+
                collection = if (isAudio) {
                    MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                } else {
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                }
                relativePath = if (isAudio) {
                    "${Environment.DIRECTORY_MUSIC}/$DOWNLOAD_DIR"
                } else {
                    "${Environment.DIRECTORY_MOVIES}/$DOWNLOAD_DIR"
                }
            } else {
                // Android 9 y anteriores
                collection = if (isAudio) {
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                relativePath = if (isAudio) {
                    "${Environment.DIRECTORY_MUSIC}/$DOWNLOAD_DIR"
                } else {
                    "${Environment.DIRECTORY_MOVIES}/$DOWNLOAD_DIR"
                }
            }

            // Determinar MIME type
            mimeType = when (extension) {
                "mp4" -> "video/mp4"
                "mp3" -> "audio/mpeg"
                "m4a" -> "audio/mp4"
                "webm" -> "video/webm"
                else -> "video/mp4"
            }

            // Configurar metadatos
            val values = ContentValues().apply {
                // Example: title "Song" with extension m4a gives the display name "Song.m4a" in
                // Music/DoTube with MIME audio/mp4.
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$videoTitle.$extension")
                put(MediaStore.MediaColumns.TITLE, videoTitle)
                // The artist is stored only on audio rows and only when it is non-null. For video
                // files the argument is ignored.
                if (isAudio && artist != null) {
                    put(MediaStore.Audio.Media.ARTIST, artist)
                }
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                    // IS_PENDING = 1 keeps the row hidden from other apps while the bytes are
                    // copied. It is reset to 0 after the copy.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                } else {
                    // Before Android 10 the folder is given as the file's path.
                    val dir = File(Environment.getExternalStorageDirectory(), relativePath).apply { mkdirs() }
                    // The folder is created by hand because on these versions the provider is
                    // given a full file path, not a relative folder.
                    put(MediaStore.MediaColumns.DATA, File(dir, "$videoTitle.$extension").absolutePath)
                }
            }

            // Insertar en MediaStore
            val uri = context.contentResolver.insert(collection, values) ?: return null

            // Copiar archivo
            context.contentResolver.openOutputStream(uri).use { outputStream ->
                tempFile.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream!!)
                }
            }

            // Marcar como no pendiente (Android 10+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The values are cleared so that the update below changes only IS_PENDING and does
                // not send the name, path or MIME type again.
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Only after this update does the new item become visible to other apps on Android
                // 10+.
                context.contentResolver.update(uri, values, null, null)
            }

            // Eliminar temporal
            tempFile.delete()

            // Retornar referencia al archivo final: where the store saved it, which for a name
            // already taken is not "$videoTitle.$extension"
            val publicDir = Environment.getExternalStoragePublicDirectory(
                if (isAudio) Environment.DIRECTORY_MUSIC else Environment.DIRECTORY_MOVIES
            )
            // Reads back the path the provider actually used. If the query returns null, finds no
            // row or gives a null DATA value, the expected "<Music|Movies>/DoTube/<title>.<ext>"
            // path is returned instead.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { c ->
                    if (c.moveToFirst()) c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))?.let { File(it) }
                    else null
                }
                ?: File(publicDir, "$DOWNLOAD_DIR/$videoTitle.$extension")

        } catch (e: Exception) {
            // Any failure lands here and returns null: insert, a null output stream hitting !!,
            // the copy or the query. The temp file is deleted only after a finished copy, so a
            // failure before that point leaves it in place for the caller's fallback.
            Log.e(TAG, "Error moviendo a MediaStore", e)
            null
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the channel id passed to
        // the builders is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW posts without sound on API 26+. The PRIORITY_HIGH set on completed
            // notifications only matters below that level.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Descargas DoTube",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Notificaciones de descarga de videos"
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * As used in this file: progress runs 0–100, and isComplete is true only on the final call,
     * which carries the file. Failures report progress 0, false and null. Calls arrive on an IO
     * thread.
     */
    interface DownloadStatusCallback {
        fun onProgressUpdate(progress: Int, status: String, isComplete: Boolean, finalFile: File?)
    }

    /**
     * Receives an empty list, never null, when anything in the lookup throws.
     */
    interface PlaylistCallback {
        fun onResult(videos: List<VideoInfo>)
    }

    /**
     * Both arguments are null on failure. On success the first argument is an absolute local file
     * path, not a remote URL.
     */
    interface StreamUrlCallback {
        fun onResult(streamUrl: String?, title: String?)
    }

    /**
     * thumbnailUrl and title may be empty strings when yt-dlp's flat listing lacks them. videoId
     * is never blank for entries built here.
     */
    data class VideoInfo(
        val videoId: String,
        val title: String,
        val thumbnailUrl: String
    )

    /**
     * Resuelve con yt-dlp el audio del video (-j) en el directorio temporal
     * y devuelve por callback la ruta del archivo y el título.
     */
    fun getDirectStreamUrl(videoUrl: String, callback: StreamUrlCallback) {
        /**
         * Fire-and-forget on GlobalScope: the caller gets no Job to cancel, and the callback runs
         * on the IO thread.
         */
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Esperar a que la actualización de yt-dlp termine antes de usarlo
                awaitUpdate(30_000L)

                val tempDir = getTempDownloadsDir()

                // Igual que downloadVideoAudioSeparate: player_client=android
                val request = YoutubeDLRequest(videoUrl).apply {
                    // --no-playlist makes a watch URL that also carries list= resolve only the
                    // single video.
                    addOption("--no-playlist")
                    addOption("--extractor-args", "youtube:player_client=android")
                    // Takes the best audio-only format, or the best combined format when no
                    // audio-only stream exists.
                    addOption("-f", "bestaudio/best")
                    // -j on its own would only simulate. The --no-simulate below makes yt-dlp both
                    // print the JSON and download the file.
                    addOption("-j")   // JSON completo — incluye requested_downloads[0].filepath
                    addOption("--no-simulate")
                    // The output is named by video id, for example "abc123.webm" for id abc123.
                    // The fallback lookup below relies on this.
                    addOption("-o", "${tempDir.absolutePath}/%(id)s.%(ext)s")
                }

                val response = YoutubeDL.getInstance().execute(request)

                // El JSON está en la primera línea del output
                val firstLine = response.out.lines().firstOrNull() ?: ""
                Log.d(TAG, "Stream response: first line length=${firstLine.length}")

                val title: String

                try {
                    // An empty first line makes JSONObject throw. The inner catch then reports
                    // (null, null).
                    val json = JSONObject(firstLine)

                    // Intentar 1: filepath del archivo descargado
                    val requestedDownloads = json.optJSONArray("requested_downloads")
                    // After a real download, yt-dlp records the written path in
                    // requested_downloads. Only the first entry is read, since -f selects one
                    // format.
                    val filepathFromJson = if (requestedDownloads != null && requestedDownloads.length() > 0) {
                        requestedDownloads.getJSONObject(0).optString("filepath", "")
                            .takeIf { !it.isNullOrBlank() }
                    } else null

                    // Intentar 2: buscar por id en el directorio temporal
                    val videoId = json.optString("id", "")
                    // A missing or blank title becomes "Audio".
                    title = json.optString("title", "Audio").takeIf { it.isNotBlank() } ?: "Audio"

                    // Resolution order: the JSON filepath if that file exists; else the first file
                    // anywhere under tempDir whose name without extension equals the id, such as
                    // "abc123.m4a"; else null.
                    val resolvedFile = when {
                        filepathFromJson != null && File(filepathFromJson).exists() -> File(filepathFromJson)
                        videoId.isNotBlank() -> {
                            tempDir.walkTopDown()
                                .firstOrNull { it.isFile && it.nameWithoutExtension == videoId }
                        }
                        else -> null
                    }

                    if (resolvedFile == null) {
                        Log.e(TAG, "No se encontró el archivo descargado")
                        callback.onResult(null, null)
                        // Ends the coroutine so that only this failure result is delivered.
                        return@launch
                    }

                    Log.d(TAG, "✓ Audio descargado para stream: ${resolvedFile.absolutePath}")
                    // The file stays in the temp folder. This flow neither publishes nor deletes
                    // it.
                    callback.onResult(resolvedFile.absolutePath, title)

                } catch (e: Exception) {
                    Log.e(TAG, "Error parseando JSON de descarga: ${e.message}")
                    callback.onResult(null, null)
                }
            } catch (e: Exception) {
                // Covers failures outside the JSON handling, such as yt-dlp itself throwing.
                Log.e(TAG, "Error obteniendo stream URL", e)
                callback.onResult(null, null)
            }
        }
    }

    /**
     * SEPARACIÓN AUDIO/VIDEO: Descarga video y audio por separado, luego merge con FFmpegKit
     */
    fun downloadVideoAudioSeparate(
        videoUrl: String,
        callback: DownloadStatusCallback,
        formatId: String? = null
    ) {
        // The alias is needed because an unqualified downloadVideoAudioSeparate call here would
        // resolve to this member and loop back into it.
        GlobalScope.launch(Dispatchers.IO) { downloadVideoAudioParallel(videoUrl, callback, formatId) }
    }

    /** Earlier version of downloadVideoAudioSeparate: video up to 720p, one try. */
    private fun downloadVideoAudioSeparateUpTo720(
        videoUrl: String,
        callback: DownloadStatusCallback,
        formatId: String? = null
    ) {
        // Runs the whole pipeline on one IO coroutine: info, video stream, audio stream, merge,
        // publish.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                Log.d(TAG, "=== SEPARACIÓN AUDIO/VIDEO ===")
                Log.d(TAG, "URL: $videoUrl")
                Log.d(TAG, "FormatId: ${formatId ?: "no especificado"}")

                // Esperar a que la actualización de yt-dlp termine antes de usarlo
                awaitUpdate(30_000L)

                // PASO 1: Elegir resolución objetivo según el formatId
                val targetHeight = if (formatId != null && formatId.contains("+")) {
                    // Formato ya es video+audio
                    Log.d(TAG, "Usuario seleccionó: $formatId")
                    "1080" // Fallback
                } else {
                    // Formato simple (ej: "18")
                    "720"
                }

                // targetHeight is "1080" when formatId contains "+" and "720" otherwise, including
                // when it is null. formatId itself never reaches yt-dlp in this flow; only this
                // height cap does.
                Log.d(TAG, "Resolución objetivo: ${targetHeight}p")

                // PASO 2: Obtener información del video para título
                val infoRequest = YoutubeDLRequest(videoUrl).apply {
                    // This info run only prints JSON and downloads nothing. Its title names the
                    // merged file and its tags, and its id serves as the fallback video id.
                    addOption("-j")
                    addOption("--extractor-args", "youtube:player_client=android")
                    addOption("--geo-bypass")
                }

                val infoResponse = YoutubeDL.getInstance().execute(infoRequest)
                // The whole stdout is parsed as one object. getString throws when the title is
                // missing, which sends the flow to the outer catch.
                val jsonOutput = JSONObject(infoResponse.out)
                val videoTitle = jsonOutput.getString("title")

                // Progress bands in this flow: 5 analysis, 10–55 video, 55–90 audio, then 92, 95,
                // 99 and 100.
                callback.onProgressUpdate(5, "Analizando: $videoTitle", false, null)

                val tempDir = getTempDownloadsDir()

                // PASO 3: Descargar VIDEO (sin audio)
                Log.d(TAG, "=== PASO 3: DESCARGANDO VIDEO SIN AUDIO ===")
                callback.onProgressUpdate(10, "Descargando video...", false, null)

                val videoRequest = YoutubeDLRequest(videoUrl).apply {
                    // Best video stream up to the height cap, else any best video stream, else the
                    // best combined format.
                    addOption("-f", "bestvideo[height<=$targetHeight]/bestvideo/best")
                    addOption("--extractor-args", "youtube:player_client=android")
                    addOption("--geo-bypass")
                    addOption("--hls-use-mpegts")
                    // The "_video" suffix lets the lookup tell the two streams apart, for example
                    // "abc123_video.mp4".
                    addOption("-o", "${tempDir.absolutePath}/%(id)s_video.%(ext)s")
                }

                YoutubeDL.getInstance().execute(videoRequest) { progress, _, line ->
                    val progressPercent = if (progress < 0) -1 else progress.toInt()
                    val totalProgress = if (progressPercent >= 0) {
                        // Maps yt-dlp's 0–100 onto the 10–55 band: 50% gives 10 + 22 = 32, and
                        // 100% gives 55. Unknown progress stays at 10.
                        10 + (progressPercent * 0.45).toInt()
                    } else {
                        10
                    }
                    callback.onProgressUpdate(totalProgress, "Video: $line", false, null)
                    Log.d(TAG, "Video progress: $line")
                }

                // Extraer video_id de la URL de YouTube
                val videoId = when {
                    // Examples: "youtu.be/abc?si=x" gives "abc"; "watch?v=abc&t=5" gives "abc";
                    // "shorts/abc?feature=y" gives "abc". The first pattern that matches wins.
                    videoUrl.contains("youtu.be/") -> videoUrl.substringAfter("youtu.be/").substringBefore("?")
                    videoUrl.contains("v=") -> videoUrl.substringAfter("v=").substringBefore("&")
                    videoUrl.contains("shorts/") -> videoUrl.substringAfter("shorts/").substringBefore("?")
                    // Other link forms: the id yt-dlp named the files after.
                    else -> jsonOutput.optString("id").ifEmpty { null }
                }

                // Encontrar archivo de video descargado
                val videoFile = tempDir.listFiles()?.firstOrNull {
                    // With a null videoId, startsWith("") is always true, so any file containing
                    // "_video" matches. The second lookup takes the first mp4 or webm in the
                    // folder whatever its name; listFiles order is not defined.
                    it.name.startsWith(videoId ?: "") && it.name.contains("_video")
                } ?: tempDir.listFiles()?.firstOrNull {
                    it.extension == "mp4" || it.extension == "webm"
                }

                // This failure path reports progress 0 but posts no error notification, unlike the
                // catch block.
                if (videoFile == null || !videoFile.exists()) {
                    Log.e(TAG, "Error: No se encontró video descargado")
                    callback.onProgressUpdate(0, "Error: Video no descargado", false, null)
                    return@launch
                }

                Log.d(TAG, "✓ Video descargado: ${videoFile.name}")

                // PASO 4: Descargar AUDIO (sin video)
                Log.d(TAG, "=== PASO 4: DESCARGANDO AUDIO SIN VIDEO ===")
                callback.onProgressUpdate(55, "Descargando audio...", false, null)

                val audioRequest = YoutubeDLRequest(videoUrl).apply {
                    // Audio-only with no fallback format, so a video without a separate audio
                    // stream makes yt-dlp throw into the catch.
                    addOption("-f", "bestaudio")
                    addOption("--extractor-args", "youtube:player_client=android")
                    addOption("--geo-bypass")
                    addOption("--hls-use-mpegts")
                    addOption("-o", "${tempDir.absolutePath}/%(id)s_audio.%(ext)s")
                }

                YoutubeDL.getInstance().execute(audioRequest) { progress, _, line ->
                    val progressPercent = if (progress < 0) -1 else progress.toInt()
                    val totalProgress = if (progressPercent >= 0) {
                        // Maps onto the 55–90 band: 100% gives 55 + 35 = 90.
                        55 + (progressPercent * 0.35).toInt()
                    } else {
                        55
                    }
                    callback.onProgressUpdate(totalProgress, "Audio: $line", false, null)
                    Log.d(TAG, "Audio progress: $line")
                }

                // Encontrar archivo de audio descargado
                val audioFile = tempDir.listFiles()?.firstOrNull {
                    it.name.startsWith(videoId ?: "") && it.name.contains("_audio")
                } ?: tempDir.listFiles()?.firstOrNull {
                    it.extension == "m4a" || it.extension == "webm" || it.extension == "mp3"
                }

                if (audioFile == null || !audioFile.exists()) {
                    Log.e(TAG, "Error: No se encontró audio descargado")
                    callback.onProgressUpdate(0, "Error: Audio no descargado", false, null)
                    return@launch
                }

                Log.d(TAG, "✓ Audio descargado: ${audioFile.name}")

                // PASO 5: PAUSA antes de la fusión
                Log.d(TAG, "=== PAUSA: Preparando fusión... ===")
                callback.onProgressUpdate(92, "Preparando fusión...", false, null)

                // delay suspends the coroutine for two seconds without blocking the IO thread.
                kotlinx.coroutines.delay(2000)

                // PASO 6: MERGE con FFmpegKit
                Log.d(TAG, "=== PASO 6: FUSIONANDO VIDEO + AUDIO + THUMBNAIL CON FFMPEGKIT ===")
                callback.onProgressUpdate(95, "Fusionando video + audio + thumbnail...", false, null)

                // The name comes from the title through toFileNameComponent and always ends in
                // .mp4, the container the merge writes.
                val mergedFile = File(tempDir, "${toFileNameComponent(videoTitle)}_merged.mp4")
                val merged = mergeVideoAudioWithFFmpegKit(videoFile, audioFile, mergedFile, videoTitle, "Unknown Artist")

                // Requires both the merge result and the file on disk before taking the success
                // path.
                if (merged && mergedFile.exists()) {
                    Log.d(TAG, "✓ Fusión completada con FFmpegKit")
                    callback.onProgressUpdate(99, "Guardando en DoTube...", false, null)
                    // When publishing returns null, the merged temp file is reported and notified
                    // instead, and it stays in the temp folder.
                    val publicFile = moveToPublicStorage(mergedFile, videoTitle, "Unknown Artist")
                    callback.onProgressUpdate(100, "Descarga completada", true, publicFile ?: mergedFile)
                    showCompletedNotification(videoTitle, publicFile ?: mergedFile)
                    scanFile(publicFile ?: mergedFile)
                    // The raw streams are deleted only after a successful merge. The fallback path
                    // below keeps the audio file.
                    videoFile.delete()
                    audioFile.delete()
                    return@launch
                }

                // Fallback: moveToPublicStorage solo el video
                Log.d(TAG, "Merge falló, usando solo video")
                // Publishes the silent video stream alone. On success moveToPublicStorage deletes
                // videoFile from the temp folder.
                val finalFile = moveToPublicStorage(videoFile, videoTitle, "Unknown Artist")

                if (finalFile != null && finalFile.exists()) {
                    callback.onProgressUpdate(100, "Descarga completada", true, finalFile)
                    scanFile(finalFile)
                    showCompletedNotification(videoTitle, finalFile)
                } else {
                    // videoFile still exists here only when moveToPublicStorage stopped before
                    // finishing its copy-then-delete.
                    val fallbackFile = videoFile
                    if (fallbackFile.exists()) {
                        callback.onProgressUpdate(100, "Descarga completada", true, fallbackFile)
                        scanFile(fallbackFile)
                        showCompletedNotification(videoTitle, fallbackFile)
                    } else {
                        callback.onProgressUpdate(0, "Error al guardar", false, null)
                        showErrorNotification("Error al guardar archivo")
                    }
                }

            } catch (e: Exception) {
                // Catches any throw from the yt-dlp runs, JSON parsing or file handling, and
                // reports it both by callback and by notification.
                Log.e(TAG, "Error en separación audio/video", e)
                callback.onProgressUpdate(0, "Error: ${e.message}", false, null)
                showErrorNotification(e.message ?: "Error desconocido")
            }
        }
    }

    /**
     * Fusiona video y audio con FFmpegKit (video copiado, audio a AAC)
     * e inyecta título y artista como metadatos.
     */
    internal fun mergeVideoAudioWithFFmpegKit(
        videoFile: File,
        audioFile: File,
        outputFile: File,
        title: String,
        artist: String
    ): Boolean {
        // Returns true only for a successful FFmpeg return code together with a non-empty output
        // file. Exceptions yield false.
        return try {
            Log.d(TAG, "=== MERGE CON FFMPEGKIT (METADATA INYECTADA) ===")
            Log.d(TAG, "Video: ${videoFile.absolutePath}")
            Log.d(TAG, "Audio: ${audioFile.absolutePath}")
            Log.d(TAG, "Output: ${outputFile.absolutePath}")
            Log.d(TAG, "Tags: Title='$title', Artist='$artist'")

            // -y would overwrite anyway. Deleting first makes sure the existence and length check
            // below reflects this run only.
            if (outputFile.exists()) outputFile.delete()

            // Argumentos separados: títulos con comillas no rompen el comando
            val ffmpegArgs = arrayOf(
                "-y",
                "-i", videoFile.absolutePath,
                "-i", audioFile.absolutePath,
                // Mapear video del primer input y audio del segundo
                "-map", "0:v:0",
                "-map", "1:a:0",
                "-c:v", "copy",
                "-c:a", "aac",
                // Metadatos
                "-metadata", "title=$title",
                "-metadata", "artist=$artist",
                // Terminar con el stream más corto
                "-shortest",
                outputFile.absolutePath
            )
            // The joined string is only for the log. executeWithArguments gets each array element
            // as one argument, so spaces or quotes in the title cannot split the command.
            val ffmpegCmd = ffmpegArgs.joinToString(" ")

            Log.d(TAG, "FFmpeg cmd: $ffmpegCmd")

            // Runs synchronously on the calling thread. "0:v:0" takes the first video stream of
            // the video file and "1:a:0" the first audio stream of the audio file. The video is
            // copied unchanged while the audio is re-encoded to AAC, and -shortest trims the
            // output to the shorter stream.
            val session: FFmpegSession = FFmpegKit.executeWithArguments(ffmpegArgs)
            val returnCode = session.returnCode

            Log.d(TAG, "FFmpegKit returnCode: $returnCode")
            Log.d(TAG, "FFmpegKit output: ${session.output}")

            // An empty output counts as failure even with a success return code.
            ReturnCode.isSuccess(returnCode) && outputFile.exists() && outputFile.length() > 0

        } catch (e: Exception) {
            Log.e(TAG, "Error en merge FFmpegKit", e)
            false
        }
    }

    /**
     * Incrusta thumbnail JPG en un archivo ya existente (post-merge o música).
     */
    internal fun embedThumbnailWithFFmpegKit(videoFile: File, videoTitle: String, explicitThumb: File? = null): File? {
        // On success the thumbnail replaces the input file in place and the same File object is
        // returned. Every failure returns null and leaves the input untouched.
        return try {
            // Buscar thumbnail por extensiones en orden de preferencia
            val thumbBaseName = videoFile.nameWithoutExtension
            // explicitThumb skips the lookup. Otherwise the lookup tries "<base>_video" with jpg,
            // then webp, then png: "abc123.mp4" gives "abc123_video.jpg" first.
            val thumb = explicitThumb ?: run {
                val dir = getTempDownloadsDir()
                val webp = File(dir, "${thumbBaseName}_video.webp")
                val jpg  = File(dir, "${thumbBaseName}_video.jpg")
                val png  = File(dir, "${thumbBaseName}_video.png")
                // run is inline, so the return null in the else branch exits
                // embedThumbnailWithFFmpegKit itself, not just the lambda.
                when {
                    jpg.exists()  -> jpg
                    webp.exists() -> webp
                    png.exists()  -> png
                    else -> { Log.w(TAG, "No se encontró thumbnail para: $thumbBaseName"); return null }
                }
            }

            Log.d(TAG, "Thumbnail encontrado: ${thumb.absolutePath}")

            // Si el thumbnail no es JPG, convertir primero
            val jpgThumb = if (thumb.extension.lowercase() != "jpg") {
                // convertToJpg writes "<name>.jpg" into the temp folder, so "abc123_video.webp"
                // becomes "abc123_video.jpg".
                convertToJpg(thumb)
            } else thumb

            if (jpgThumb == null || !jpgThumb.exists()) {
                Log.e(TAG, "Error convirtiendo thumbnail")
                return null
            }

            // The output is always named "<base>_with_thumb.mp4" and is later renamed over
            // videoFile, whatever that file's extension.
            val outputFile = File(getTempDownloadsDir(), "${thumbBaseName}_with_thumb.mp4")

            // This is a single string that FFmpegKit splits itself. The paths are wrapped in
            // double quotes so that spaces in them survive the split.
            val ffmpegCmd = buildString {
                append("-y ")
                append("-i \"${videoFile.absolutePath}\" ")
                append("-i \"${jpgThumb.absolutePath}\" ")
                // -map 0 keeps every stream of the media file and -map 1 adds the image. -c copy
                // re-encodes nothing.
                append("-map 0 -map 1 -c copy ")
                // With one video stream coming from the first input, the image becomes output
                // video stream 1, and this flag marks it as cover art.
                append("-disposition:v:1 attached_pic ")
                append("\"${outputFile.absolutePath}\"")
            }

            Log.d(TAG, "FFmpeg thumbnail cmd: $ffmpegCmd")

            val session: FFmpegSession = FFmpegKit.execute(ffmpegCmd)
            val returnCode = session.returnCode

            Log.d(TAG, "FFmpegKit thumbnail returnCode: $returnCode")

            return if (ReturnCode.isSuccess(returnCode) && outputFile.exists() && outputFile.length() > 0) {
                Log.d(TAG, "✓ Thumbnail incrustado exitosamente")
                // The original is deleted and the new file renamed into its name, so callers keep
                // using the same path.
                videoFile.delete()
                outputFile.renameTo(videoFile)
                // The thumbnail and its converted copy are removed only on success. A failure
                // leaves them in the temp folder.
                thumb.delete()
                if (jpgThumb != thumb) jpgThumb.delete()
                videoFile
            } else {
                Log.e(TAG, "FFmpeg thumbnail falló: ${session.output}")
                // Only the partial output is removed. The original media file is not touched.
                outputFile.delete()
                null
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error en embedThumbnailWithFFmpegKit", e)
            null
        }
    }

    /**
     * Prepara FFmpeg para que yt-dlp pueda usarlo.
     * Busca libffmpeg.so en nativeLibDir.
     */
    private fun findFFmpegDirectory(): File? {
        val nativeLibDir = File(context.applicationInfo.nativeLibraryDir)
        val libffmpeg = File(nativeLibDir, "libffmpeg.so")
        val libffprobe = File(nativeLibDir, "libffprobe.so")

        Log.d(TAG, "=== PREPARANDO FFMPEG PARA YT-DLP ===")
        Log.d(TAG, "nativeLibDir: ${nativeLibDir.absolutePath}")
        Log.d(TAG, "libffmpeg.so existe: ${libffmpeg.exists()}")
        Log.d(TAG, "libffprobe.so existe: ${libffprobe.exists()}")

        // ffmpeg is required, while ffprobe is linked only when its library exists.
        if (!libffmpeg.exists()) {
            Log.e(TAG, "✗ libffmpeg.so no encontrado")
            return null
        }

        // Crear symlinks en cacheDir con nombres que yt-dlp espera
        val symlinkDir = File(context.cacheDir, "ffmpeg_bin")
        // The links live in cacheDir/ffmpeg_bin under the plain names "ffmpeg" and "ffprobe".
        if (!symlinkDir.exists()) symlinkDir.mkdirs()

        val ffmpegLink = File(symlinkDir, "ffmpeg")
        val ffprobeLink = File(symlinkDir, "ffprobe")

        try {
            // Crear symlinks si no existen o están vacíos
            if (!ffmpegLink.exists() || ffmpegLink.length() == 0L) {
                // length() follows a symlink to its target, so a working link reports a non-zero
                // size and is left alone. A dangling link reports that it does not exist and is
                // recreated.
                createSymlinkOrCopy(libffmpeg, ffmpegLink)
            }
            if (libffprobe.exists() && (!ffprobeLink.exists() || ffprobeLink.length() == 0L)) {
                createSymlinkOrCopy(libffprobe, ffprobeLink)
            }

            // Asegurar permisos de ejecución
            ffmpegLink.setExecutable(true)
            // Returns false when ffprobe was never linked. The result is ignored in both calls.
            ffprobeLink.setExecutable(true)

            Log.d(TAG, "✓ FFmpeg preparado en: ${symlinkDir.absolutePath}")
            Log.d(TAG, "  ffmpeg existe: ${ffmpegLink.exists()}, ejecutable: ${ffmpegLink.canExecute()}")
            Log.d(TAG, "  ffprobe existe: ${ffprobeLink.exists()}, ejecutable: ${ffprobeLink.canExecute()}")
            // Returns the folder holding the links, or null when libffmpeg.so is missing or
            // preparation throws.
            return symlinkDir

        } catch (e: Exception) {
            Log.e(TAG, "Error preparando FFmpeg", e)
            return null
        }
    }

    /**
     * Crea un symlink o copia el archivo si no es posible
     */
    @Throws(IOException::class)
    private fun createSymlinkOrCopy(source: File, target: File) {
        // The target is deleted first because createSymbolicLink fails on an existing path.
        // File.delete on a link removes the link, not the library it points to.
        try {
            // Intentar crear symlink
            if (target.exists()) target.delete()

            // java.nio.file is available only from API 26, so older versions copy the library
            // instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                java.nio.file.Files.createSymbolicLink(target.toPath(), source.toPath())
                Log.d(TAG, "Symlink creado: ${target.name} -> ${source.absolutePath}")
            } else {
                // Android < 8: copiar archivo
                source.copyTo(target, overwrite = true)
                Log.d(TAG, "Archivo copiado: ${target.name}")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Symlink falló, copiando archivo: ${e.message}")
            // The fallback copy can still throw an IOException, which propagates as declared.
            // findFFmpegDirectory catches it and returns null.
            source.copyTo(target, overwrite = true)
        }
    }

    /**
     * Log recursivo del contenido del directorio (para debugging)
     */
    private fun logDirectoryContents(dir: File, depth: Int) {
        // Depths 0 through 3 are printed, so a call starting at 0 lists four levels at most.
        if (depth > 3) return

        val indent = "  ".repeat(depth)
        // listFiles gives null for a non-directory or an unreadable folder, which ends this branch
        // quietly.
        val files = dir.listFiles() ?: return

        for (file in files) {
            if (file.isDirectory) {
                Log.d(TAG, "${indent}📁 ${file.name}/")
                logDirectoryContents(file, depth + 1)
            } else {
                // The mark shows whether this process can execute the file.
                val isExec = if (file.canExecute()) "✓" else "✗"
                Log.d(TAG, "${indent}📄 ${file.name} [$isExec]")
            }
        }
    }

    /**
     * Busca un archivo recursivamente en un directorio
     */
    private fun findFileRecursively(dir: File, fileName: String): File? {
        // Depth-first search: each subdirectory is searched completely as soon as it is met,
        // before later siblings.
        if (!dir.exists() || !dir.isDirectory) return null

        val files = dir.listFiles() ?: return null
        for (file in files) {
            // listFiles order is not defined, so when several files share the name, which one is
            // returned depends on the file system.
            if (file.isFile && file.name == fileName) {
                return file
            }
            if (file.isDirectory) {
                val found = findFileRecursively(file, fileName)
                if (found != null) return found
            }
        }
        return null
    }

    /**
     * Incrusta thumbnail manualmente con el binario libffmpeg.so
     */
    private fun embedThumbnailManually(videoFile: File, videoTitle: String): File? {
        return try {
            // Unlike embedThumbnailWithFFmpegKit, this looks for "<base>.jpg", then webp, then
            // png, without the "_video" suffix.
            val thumbBaseName = videoFile.nameWithoutExtension
            val dir = getTempDownloadsDir()
            val webp = File(dir, "${thumbBaseName}.webp")
            val jpg  = File(dir, "${thumbBaseName}.jpg")
            val png  = File(dir, "${thumbBaseName}.png")
            val thumb = when {
                jpg.exists()  -> jpg
                webp.exists() -> webp
                png.exists()  -> png
                else -> { Log.w(TAG, "No se encontró thumbnail para: $thumbBaseName"); return null }
            }

            Log.d(TAG, "Thumbnail encontrado: ${thumb.absolutePath}")

            // Convertir a JPG si es necesario
            val jpgThumb = if (thumb.extension.lowercase() != "jpg") {
                convertToJpg(thumb)
            } else thumb

            if (jpgThumb == null || !jpgThumb.exists()) {
                Log.e(TAG, "Error convirtiendo thumbnail a JPG")
                return null
            }

            // Buscar el binario de FFmpeg
            val nativeLibDir = File(context.applicationInfo.nativeLibraryDir)
            // Runs the bundled libffmpeg.so as a standalone program through ProcessBuilder instead
            // of going through FFmpegKit.
            val ffmpegBin = File(nativeLibDir, "libffmpeg.so")

            if (!ffmpegBin.exists()) {
                Log.w(TAG, "libffmpeg.so no encontrado en: ${nativeLibDir.absolutePath}")
                return null
            }

            // Asegurar que sea ejecutable
            if (!ffmpegBin.canExecute()) {
                // The result of setExecutable is not checked. The log line below shows whether the
                // file ended up executable.
                ffmpegBin.setExecutable(true)
            }

            Log.d(TAG, "FFmpeg binario: ${ffmpegBin.absolutePath} (ejecutable: ${ffmpegBin.canExecute()})")

            val outputFile = File(getTempDownloadsDir(), "${thumbBaseName}_with_thumb.mp4")

            // In list form each element is passed as one argument, so paths with spaces need no
            // quoting.
            val cmd = listOf(
                ffmpegBin.absolutePath,
                "-y",
                "-i", videoFile.absolutePath,
                "-i", jpgThumb.absolutePath,
                "-map", "0",
                "-map", "1",
                "-c", "copy",
                "-disposition:v:1", "attached_pic",
                outputFile.absolutePath
            )

            Log.d(TAG, "FFmpeg cmd: ${cmd.joinToString(" ")}")

            // Construir LD_LIBRARY_PATH con paquete ffmpeg + nativeLibDir
            val ffmpegLibDir = File(context.noBackupFilesDir, "youtubedl-android/packages/ffmpeg/usr/lib")
            // The ffmpeg package's library folder comes first when it exists, then nativeLibDir,
            // joined with ":" in search order.
            val ldLibraryPath = listOfNotNull(
                ffmpegLibDir.takeIf { it.exists() }?.absolutePath,
                nativeLibDir.absolutePath
            ).joinToString(":")

            Log.d(TAG, "LD_LIBRARY_PATH: $ldLibraryPath")

            // Agregar nativeLibDir al PATH del subproceso
            val envVars = mapOf(
                "LD_LIBRARY_PATH" to ldLibraryPath,
                "PATH" to "${nativeLibDir.absolutePath}:${System.getenv("PATH") ?: ""}"
            )

            // redirectErrorStream merges ffmpeg's stderr, where it writes its log, into the stream
            // read below.
            val processBuilder = ProcessBuilder(cmd)
                .redirectErrorStream(true)

            // putAll replaces any inherited LD_LIBRARY_PATH and PATH. The new PATH still keeps the
            // inherited entries after nativeLibDir.
            processBuilder.environment().putAll(envVars)

            val process = processBuilder.start()
            // waitFor blocks this thread until ffmpeg exits, and only then is the merged output
            // read.
            val exitCode = process.waitFor()

            val output = process.inputStream.bufferedReader().readText()
            Log.d(TAG, "FFmpeg output: $output")
            Log.d(TAG, "FFmpeg exitCode: $exitCode")

            // Uses the same success rule and the same in-place replacement as
            // embedThumbnailWithFFmpegKit.
            return if (exitCode == 0 && outputFile.exists() && outputFile.length() > 0) {
                Log.d(TAG, "✓ Thumbnail incrustado exitosamente")
                videoFile.delete()
                outputFile.renameTo(videoFile)
                thumb.delete()
                if (jpgThumb != thumb) jpgThumb.delete()
                videoFile
            } else {
                Log.e(TAG, "FFmpeg falló con código: $exitCode")
                outputFile.delete()
                null
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error en embedThumbnailManually", e)
            null
        }
    }

    /**
     * Convierte una imagen de thumbnail a .jpg
     */
    internal fun convertToJpg(webpFile: File): File? {
        return try {
            // decodeFile returns null for formats it cannot read or for corrupt data. Any image
            // BitmapFactory decodes is accepted, not only WebP.
            val bitmap = BitmapFactory.decodeFile(webpFile.absolutePath)
            if (bitmap == null) {
                Log.e(TAG, "No se pudo decodificar imagen: ${webpFile.name}")
                return null
            }

            // The output goes into the temp folder named after the input, for example "x.png"
            // becomes "x.jpg", at JPEG quality 90. An existing file with that name is overwritten.
            val jpgFile = File(getTempDownloadsDir(), "${webpFile.nameWithoutExtension}.jpg")
            java.io.FileOutputStream(jpgFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }
            // recycle frees the pixel memory once the JPEG has been written.
            bitmap.recycle()

            Log.d(TAG, "Convertido a JPG: ${jpgFile.absolutePath}")
            jpgFile
        } catch (e: Exception) {
            Log.e(TAG, "Error convirtiendo a JPG", e)
            null
        }
    }

    /**
     * Asegura que el archivo sea visible en el MediaScanner de Android
     */
    internal fun scanFile(file: File) {
        try {
            // Guess MIME type based on extension
            val extension = file.extension.lowercase()
            // A null MIME array lets the scanner infer the type from the file itself.
            val mimeType = when (extension) {
                "mp4" -> "video/mp4"
                "webm" -> "video/webm"
                "m4a" -> "audio/mp4"
                "mp3" -> "audio/mpeg"
                else -> null
            }
            
            // Asynchronous: this returns before the scan ends. The callback's uri is null when the
            // scan fails.
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                if (mimeType != null) arrayOf(mimeType) else null
            ) { path, uri ->
                Log.d(TAG, "Media Scan completado: $path -> $uri ($mimeType)")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error en scanFile", e)
        }
    }

    /**
     * Muestra notificación de progreso durante la descarga
     */
    internal fun showProgressNotification(title: String, status: String, progress: Int) {
        // A progress of 0 shows an indeterminate bar. The notification is ongoing and silent, and
        // each call replaces the previous one because the id is the same.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(status)
            .setProgress(100, progress, progress == 0)
            .setOngoing(true)
            .setSilent(true)
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Muestra notificación al completar la descarga
     */
    internal fun showCompletedNotification(title: String, file: File) {
        // Removes the ongoing progress notification, which the user cannot swipe away.
        notificationManager.cancel(NOTIFICATION_ID)

        // Determinar destino según tipo de archivo
        val intent = if (file.extension.equals("mp3", ignoreCase = true) || 
                         file.extension.equals("m4a", ignoreCase = true)) {
            // mp3 and m4a files open the lyrics player with "file_path". Everything else opens the
            // video player with "video_file_path" and "video_title".
            Intent(context, com.prironia.app.dtfix.player.PlayerLyricsActivity::class.java).apply {
                putExtra("file_path", file.absolutePath)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            Intent(context, com.prironia.app.dtfix.player.VideoPlayerActivity::class.java).apply {
                putExtra("video_file_path", file.absolutePath)
                putExtra("video_title", title)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, intents for the same activity share one
        // PendingIntent whose extras are replaced by the newest ones. FLAG_IMMUTABLE is required
        // from API 31.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle("✓ Descarga completada")
            .setContentText(title)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText("$title\nToca para reproducir"))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // All completed notifications share id + 1, so a newer completion replaces the older one.
        notificationManager.notify(NOTIFICATION_ID + 1, notification)
    }

    /**
     * Muestra notificación de error
     */
    internal fun showErrorNotification(error: String) {
        // Also clears the stuck progress notification before posting the error.
        notificationManager.cancel(NOTIFICATION_ID)

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle("Error en descarga")
            .setContentText(error)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(NOTIFICATION_ID + 2, notification)
    }

    /**
     * Descarga solo la pista de audio de un video de YouTube
     */
    fun downloadAudio(videoUrl: String, callback: DownloadStatusCallback) {
        // The alias avoids resolving to this member, as in downloadVideoAudioSeparate.
        GlobalScope.launch(Dispatchers.IO) { downloadAudioMp3(videoUrl, callback) }
    }

    /** Earlier version of downloadAudio: keeps the site's m4a audio. */
    private fun downloadAudioM4a(videoUrl: String, callback: DownloadStatusCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Esperar a que la actualización de yt-dlp termine antes de usarlo
                awaitUpdate(30_000L)

                val tempDir = getTempDownloadsDir()

                // The info run comes first to obtain the title, uploader and id, which the publish
                // step and file lookup need.
                val infoRequest = YoutubeDLRequest(videoUrl).apply {
                    addOption("-j")
                    addOption("--no-playlist")
                }
                val info = JSONObject(YoutubeDL.getInstance().execute(infoRequest).out)
                val title = info.optString("title", "Audio").takeIf { it.isNotBlank() } ?: "Audio"
                // A blank uploader becomes null, so moveToPublicStorage writes no artist.
                val artist = info.optString("uploader", "").takeIf { it.isNotBlank() }
                val videoId = info.optString("id", "")

                callback.onProgressUpdate(5, "Descargando audio: $title", false, null)

                val audioRequest = YoutubeDLRequest(videoUrl).apply {
                    // Prefers m4a and falls back to any best audio. A webm result is filed by
                    // moveToPublicStorage as video under Movies/DoTube.
                    addOption("-f", "bestaudio[ext=m4a]/bestaudio")
                    addOption("--no-playlist")
                    addOption("-o", "${tempDir.absolutePath}/%(id)s.%(ext)s")
                }

                YoutubeDL.getInstance().execute(audioRequest) { progress, _, line ->
                    val progressPercent = if (progress < 0) 5 else progress.toInt()
                    callback.onProgressUpdate(progressPercent, line, false, null)
                    showProgressNotification(title, line, progressPercent)
                }

                // Encontrar archivo de audio descargado
                val audioFile = tempDir.listFiles()?.firstOrNull {
                    // Matches only a file named exactly after the id, such as "abc123.m4a". A
                    // blank id matches nothing and leads to the error path.
                    it.isFile && videoId.isNotBlank() && it.nameWithoutExtension == videoId
                }

                if (audioFile == null) {
                    Log.e(TAG, "Error: No se encontró audio descargado")
                    callback.onProgressUpdate(0, "Error: Audio no descargado", false, null)
                    showErrorNotification("Audio no descargado")
                    return@launch
                }

                // If publishing fails, the temp file itself is scanned, notified and reported.
                val finalFile = moveToPublicStorage(audioFile, title, artist) ?: audioFile
                scanFile(finalFile)
                showCompletedNotification(title, finalFile)
                callback.onProgressUpdate(100, "Descarga completada", true, finalFile)

            } catch (e: Exception) {
                Log.e(TAG, "Error descargando audio", e)
                callback.onProgressUpdate(0, "Error: ${e.message}", false, null)
                showErrorNotification(e.message ?: "Error desconocido")
            }
        }
    }

    /**
     * Detecta si una URL corresponde a una playlist de YouTube
     */
    fun isPlaylistUrl(url: String): Boolean {
        // This is a plain substring test: "watch?v=x&list=y" counts, and so does any query name
        // ending in "list", such as "playlist=".
        return url.contains("list=")
    }

    /**
     * Extrae el playlist_id de una URL de YouTube
     */
    private fun extractPlaylistId(url: String): String? {
        // Example: "...&list=PLab_c-1&index=2" gives "PLab_c-1". The match stops at the first
        // character outside the class, and the result is null when there is no "list=".
        val regex = "list=([a-zA-Z0-9_-]+)".toRegex()
        return regex.find(url)?.groupValues?.get(1)
    }

    /**
     * Obtiene los videos de una playlist usando yt-dlp
     */
    fun getPlaylistVideos(playlistUrl: String, callback: PlaylistCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                awaitUpdate(30_000L)

                val request = YoutubeDLRequest(playlistUrl).apply {
                    // --flat-playlist lists entries without resolving each video, and -J prints
                    // one JSON object for the whole playlist.
                    addOption("--flat-playlist")
                    addOption("-J")
                }
                val json = JSONObject(YoutubeDL.getInstance().execute(request).out)
                val entries = json.optJSONArray("entries")

                val videos = mutableListOf<VideoInfo>()
                if (entries != null) {
                    for (i in 0 until entries.length()) {
                        // Entries that are not objects or that have a blank id are skipped.
                        val entry = entries.optJSONObject(i) ?: continue
                        val id = entry.optString("id", "")
                        if (id.isBlank()) continue
                        val thumbnails = entry.optJSONArray("thumbnails")
                        // Takes the last thumbnail in the array. An empty array gives index -1,
                        // optJSONObject returns null and the URL becomes "".
                        val thumbnailUrl = thumbnails?.optJSONObject(thumbnails.length() - 1)
                            ?.optString("url", "") ?: ""
                        videos.add(VideoInfo(id, entry.optString("title", ""), thumbnailUrl))
                    }
                }
                // Videos keep the playlist's order. The callback runs on the IO thread.
                callback.onResult(videos)
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo playlist", e)
                callback.onResult(emptyList())
            }
        }
    }

    /**
     * Obtiene videos relacionados buscando por el canal (o el título) del video
     */
    fun getRelatedVideos(videoUrl: String, callback: PlaylistCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                awaitUpdate(30_000L)

                val infoRequest = YoutubeDLRequest(videoUrl).apply {
                    addOption("-j")
                    addOption("--no-playlist")
                }
                val info = JSONObject(YoutubeDL.getInstance().execute(infoRequest).out)
                val currentId = info.optString("id", "")
                // The search uses the channel name, or the title when the channel is blank.
                val query = info.optString("channel", "").ifBlank { info.optString("title", "") }

                // "ytsearch10:" asks yt-dlp for up to 10 search results. Because the current video
                // is skipped, at most 10 entries are returned.
                val searchRequest = YoutubeDLRequest("ytsearch10:$query").apply {
                    addOption("--flat-playlist")
                    addOption("-J")
                }
                val json = JSONObject(YoutubeDL.getInstance().execute(searchRequest).out)
                val entries = json.optJSONArray("entries")

                val videos = mutableListOf<VideoInfo>()
                if (entries != null) {
                    for (i in 0 until entries.length()) {
                        val entry = entries.optJSONObject(i) ?: continue
                        val id = entry.optString("id", "")
                        // Drops the video the search started from, along with entries without an
                        // id.
                        if (id.isBlank() || id == currentId) continue
                        val thumbnails = entry.optJSONArray("thumbnails")
                        val thumbnailUrl = thumbnails?.optJSONObject(thumbnails.length() - 1)
                            ?.optString("url", "") ?: ""
                        videos.add(VideoInfo(id, entry.optString("title", ""), thumbnailUrl))
                    }
                }
                callback.onResult(videos)
            } catch (e: Exception) {
                Log.e(TAG, "Error obteniendo videos relacionados", e)
                // Any failure in either yt-dlp run yields an empty list rather than an error.
                callback.onResult(emptyList())
            }
        }
    }
}
