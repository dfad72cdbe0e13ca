/* Stand-in for youtubedl-android, whose Python launcher is an Android binary that cannot run on
 * this host: each request runs Debian's yt-dlp as a process (executable from the setting
 * "youtubedl.executable", default yt-dlp). Links to the video site go to the video-site stand-in. */
package com.yausername.youtubedl_android

class YoutubeDLRequest(private val urls: List<String>) {
    private val options = ArrayList<Pair<String, String?>>()

    constructor(url: String) : this(listOf(url))

    fun addOption(option: String): YoutubeDLRequest {
        options.add(option to null)
        return this
    }

    fun addOption(option: String, argument: String): YoutubeDLRequest {
        options.add(option to argument)
        return this
    }

    internal fun buildCommand(mapUrl: (String) -> String): List<String> {
        val out = ArrayList<String>()
        for ((option, argument) in options) {
            out.add(option)
            if (argument != null) out.add(if (option == "--ffmpeg-location") YoutubeDL.ffmpegLocation(argument) else argument)
        }
        urls.mapTo(out, mapUrl)
        return out
    }
}
