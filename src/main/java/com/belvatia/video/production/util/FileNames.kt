package com.belvatia.video.production.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileNames {

    /** A name part that differs between two saves, e.g. 20261216184827123. */
    @JvmStatic
    fun timeStamp(): String = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(Date())
}
