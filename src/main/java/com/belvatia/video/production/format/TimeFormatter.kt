package com.belvatia.video.production.format

import java.util.Locale

object TimeFormatter {

    /** Milliseconds as mm:ss, e.g. 65000 gives 01:05. */
    fun formatTime(ms: Int): String {
        val seconds = ms / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** The length of a slice, e.g. ("裁剪时长：", 12, 2) gives 裁剪时长：00:10. */
    fun formatDuration(prefix: String, endSec: Int, startSec: Int): String {
        return prefix + formatTime((endSec - startSec) * 1000)
    }
}
