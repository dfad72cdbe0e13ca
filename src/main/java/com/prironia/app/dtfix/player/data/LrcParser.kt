package com.prironia.app.dtfix.player.data

/** Reads LRC text: lines such as "[01:02.35]text", several time tags allowed on one line. */
object LrcParser {
    private val timeTag = Regex("""\[(\d+):(\d{1,2})(?:[.:](\d{1,3}))?]""")

    fun parse(lrc: String): List<LyricLine> {
        val lines = ArrayList<LyricLine>()
        for (raw in lrc.lines()) {
            val tags = timeTag.findAll(raw).toList()
            if (tags.isEmpty()) continue
            val text = raw.substring(tags.last().range.last + 1).trim()
            for (tag in tags) {
                val (min, sec, frac) = tag.destructured
                val fracMs = when (frac.length) {
                    0 -> 0L
                    1 -> frac.toLong() * 100
                    2 -> frac.toLong() * 10
                    else -> frac.toLong()
                }
                lines.add(LyricLine(min.toLong() * 60_000 + sec.toLong() * 1000 + fracMs, text))
            }
        }
        return lines.sortedBy { it.timeMs }
    }

    /** The index of the line being sung at positionMs, or -1 before the first line. */
    fun findCurrentIndex(lines: List<LyricLine>, positionMs: Long): Int {
        var index = -1
        for (i in lines.indices) {
            if (lines[i].timeMs <= positionMs) index = i else break
        }
        return index
    }
}
