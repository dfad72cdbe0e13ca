/*
 * Wraps the activity's fetchLyrics call as a separately invokable step.
 */
package com.prironia.app.dtfix.player

internal class FetchLyricsStep(private val activity: PlayerLyricsActivity) {
    fun execute() = activity.fetchLyrics()
}
