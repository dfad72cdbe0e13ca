/*
 * Reads the whole lyrics file into one string, decoded as UTF-8.
 */
package com.prironia.app.dtfix.player

import java.io.File

internal class LrcContentReader(private val localLrc: File) {
    fun load(): String = localLrc.readText()
}
