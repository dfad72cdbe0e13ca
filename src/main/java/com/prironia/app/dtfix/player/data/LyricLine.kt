package com.prironia.app.dtfix.player.data

/** One line of lyrics and the time (ms into the song) at which it is sung; 0 for unsynced lines. */
data class LyricLine(val timeMs: Long, val text: String)
