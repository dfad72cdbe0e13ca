/* Stand-in for youtubedl-android, whose Python launcher is an Android binary that cannot run on
 * this host: each request runs Debian's yt-dlp as a process (executable from the setting
 * "youtubedl.executable", default yt-dlp). Links to the video site go to the video-site stand-in. */
package com.yausername.youtubedl_android

class YoutubeDLException(message: String) : Exception(message)
