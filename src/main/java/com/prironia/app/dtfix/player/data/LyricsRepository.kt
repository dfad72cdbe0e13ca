package com.prironia.app.dtfix.player.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Looks lyrics up on the lyrics web API (GET /api/search?track_name=&artist_name=, an array of
 * matches with trackName, artistName, plainLyrics and syncedLyrics in LRC). Its base address is
 * the setting "lyrics.url" (system property), by default the public service.
 */
object LyricsRepository {

    class LyricsResult(
        val trackName: String,
        val artistName: String,
        val plainLyrics: String?,
        val syncedLyrics: String?
    ) {
        val parsedLyrics: List<LyricLine> =
            if (!syncedLyrics.isNullOrBlank()) LrcParser.parse(syncedLyrics)
            else plainLyrics.orEmpty().lines().filter { it.isNotBlank() }.map { LyricLine(0, it.trim()) }

        fun hasSyncedLyrics(): Boolean = !syncedLyrics.isNullOrBlank() && parsedLyrics.isNotEmpty()
    }

    /** The best match (synced lyrics first), or null when nothing is found or the API can't be reached. */
    suspend fun searchLyrics(track: String, artist: String?): LyricsResult? = withContext(Dispatchers.IO) {
        try {
            val base = System.getProperty("lyrics.url") ?: "https://lrclib.net"
            var query = "track_name=" + URLEncoder.encode(track, "UTF-8")
            if (!artist.isNullOrBlank()) query += "&artist_name=" + URLEncoder.encode(artist, "UTF-8")
            val conn = URL("$base/api/search?$query").openConnection() as HttpURLConnection
            conn.connectTimeout = 10_000
            conn.readTimeout = 10_000
            try {
                if (conn.responseCode != 200) return@withContext null
                val matches = JSONArray(conn.inputStream.bufferedReader().readText())
                val results = (0 until matches.length()).map { i ->
                    val m = matches.getJSONObject(i)
                    LyricsResult(
                        m.optString("trackName"), m.optString("artistName"),
                        m.optString("plainLyrics").takeIf { it.isNotEmpty() && it != "null" },
                        m.optString("syncedLyrics").takeIf { it.isNotEmpty() && it != "null" })
                }.filter { it.parsedLyrics.isNotEmpty() }
                results.firstOrNull { it.hasSyncedLyrics() } ?: results.firstOrNull()
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }
}
