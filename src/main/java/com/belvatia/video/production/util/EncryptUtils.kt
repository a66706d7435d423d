package com.belvatia.video.production.util

import java.security.MessageDigest

object EncryptUtils {

    /** A password is sent and kept only as its MD5 hex digest. */
    fun encrypt(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
