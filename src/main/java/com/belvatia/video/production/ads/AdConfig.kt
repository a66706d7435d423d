package com.belvatia.video.production.ads

object AdConfig {
    const val USE_RECORD_KEY = "use_record"

    var skipPermissionRequest = false

    /** Turned off once the user becomes VIP. */
    var adEnabled = true
}
