/*
 * Orders files by name string, case-sensitively, ignoring their parent directories.
 */
package com.prironia.app.dtfix.player

import java.io.File

internal class FileNameComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int = compareValues(o1.name, o2.name)
}
