/* Stand-in for youtubedl-android, whose Python launcher is an Android binary that cannot run on
 * this host: each request runs Debian's yt-dlp as a process (executable from the setting
 * "youtubedl.executable", default yt-dlp). Links to the video site go to the video-site stand-in. */
package com.yausername.youtubedl_android

import android.content.Context
import com.yausername.youtubedl_android.mapper.VideoFormat
import com.yausername.youtubedl_android.mapper.VideoInfo
import org.json.JSONObject
import stubs.videosite.VideoSiteServer
import java.io.File

object YoutubeDL {
    private val progressLine = Regex("""\[download\]\s+(\d+(?:\.\d+)?)%(?:.*ETA\s+(?:(\d+):)?(\d+):(\d+))?""")
    private val siteLink = Regex("""^https?://(?:www\.|m\.)?(?:youtube\.com/(?:watch\?(?:.*&)?v=|shorts/|embed/)|youtu\.be/)([\w-]+)""")

    enum class UpdateChannel {
        STABLE, NIGHTLY;

        companion object {
            @JvmField
            val _STABLE = STABLE
        }
    }

    enum class UpdateStatus { DONE, ALREADY_UP_TO_DATE }

    @JvmStatic
    fun getInstance(): YoutubeDL = this

    private fun executable(): String = System.getProperty("youtubedl.executable") ?: "yt-dlp"

    /** Checks that yt-dlp can be run. */
    @Throws(YoutubeDLException::class)
    fun init(appContext: Context) {
        try {
            // appContext is not used and nothing is unpacked; the library's init instead extracts
            // its bundled Python and yt-dlp into the app's storage before any request can run.
            val proc = ProcessBuilder(executable(), "--version").redirectErrorStream(true).start()
            proc.inputStream.readBytes()
            if (proc.waitFor() != 0) throw YoutubeDLException("yt-dlp --version failed")
        } catch (e: java.io.IOException) {
            throw YoutubeDLException("yt-dlp not found: " + e.message)
        }
    }

    /** The system's yt-dlp is kept up to date by its package manager. */
    fun updateYoutubeDL(appContext: Context, updateChannel: UpdateChannel): UpdateStatus =
        UpdateStatus.ALREADY_UP_TO_DATE

    @Throws(YoutubeDLException::class, InterruptedException::class)
    fun getInfo(request: YoutubeDLRequest): VideoInfo {
        request.addOption("--dump-json")
        val json = JSONObject(execute(request).out.lineSequence().first { it.startsWith("{") })
        val formats = ArrayList<VideoFormat>()
        val array = json.optJSONArray("formats")
        for (i in 0 until (array?.length() ?: 0)) {
            val f = array!!.getJSONObject(i)
            val headers = HashMap<String, String>()
            f.optJSONObject("http_headers")?.let { h -> h.keys().forEach { headers[it] = h.getString(it) } }
            formats.add(VideoFormat(f.optString("format_id"), f.optString("ext"), f.optString("vcodec", "none"),
                f.optString("acodec", "none"), f.optInt("width"), f.optInt("height"), f.optString("format_note"),
                f.optString("url"), headers))
        }
        return VideoInfo(json.optString("title"), if (json.has("url")) json.getString("url") else null, formats)
    }

    /**
     * processId is ignored here, while the library keeps each running process under its id so that
     * destroyProcessById can stop it.
     */
    @JvmOverloads
    @Throws(YoutubeDLException::class, InterruptedException::class)
    fun execute(
        request: YoutubeDLRequest,
        processId: String? = null,
        callback: ((Float, Long, String) -> Unit)? = null
    ): YoutubeDLResponse {
        val command = ArrayList<String>()
        command.add(executable())
        command.add("--newline")
        command.addAll(request.buildCommand { url ->
            siteLink.find(url)?.let { VideoSiteServer.baseUrl() + "/watch/" + it.groupValues[1] } ?: url
        })
        val proc = try {
            ProcessBuilder(command).start()
        } catch (e: java.io.IOException) {
            throw YoutubeDLException("can't run yt-dlp: " + e.message)
        }
        val err = StringBuilder()
        val errReader = Thread { err.append(proc.errorStream.bufferedReader().readText()) }
        errReader.start()
        val out = StringBuilder()
        proc.inputStream.bufferedReader().forEachLine { line ->
            out.append(line).append('\n')
            val m = progressLine.find(line)
            if (callback != null) {
                val eta = m?.let { g ->
                    (g.groupValues[2].toLongOrNull() ?: 0) * 3600 + (g.groupValues[3].toLongOrNull() ?: 0) * 60 +
                        (g.groupValues[4].toLongOrNull() ?: 0)
                } ?: 0L
                callback(m?.groupValues?.get(1)?.toFloat() ?: 0f, eta, line)
            }
        }
        val exitCode = proc.waitFor()
        errReader.join()
        if (exitCode != 0) throw YoutubeDLException(err.toString().trim().ifEmpty { "yt-dlp exit code $exitCode" })
        return YoutubeDLResponse(command, exitCode, out.toString(), err.toString())
    }

    /** Where yt-dlp finds ffmpeg when the app's own library folder has none. */
    internal fun ffmpegLocation(given: String): String =
        if (File(given, "ffmpeg").canExecute() || File(given).let { it.isFile && it.canExecute() }) given
        else "/usr/bin/ffmpeg"
}
