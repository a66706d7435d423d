/*
 * Discards the value returned by the page's setVipContent script call.
 */
package com.belvatia.video.production.activity

import android.webkit.ValueCallback

object VipContentScriptCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) = Unit
}
