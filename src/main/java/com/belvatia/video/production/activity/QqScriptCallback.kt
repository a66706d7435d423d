/*
 * Discards the value returned by the page's setqq script call.
 */
package com.belvatia.video.production.activity

import android.webkit.ValueCallback

object QqScriptCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) = Unit
}
