/*
 * Wraps the activity's playCurrentIndex call as a separately invokable step.
 */
package com.prironia.app.dtfix.player

internal class PlayCurrentIndexStep(private val activity: PlayerLyricsActivity) {
    fun execute() = activity.playCurrentIndex()
}
