/*
 * Discards the value returned by the page's textModify script call.
 */
package com.belvatia.video.production.activity

import android.webkit.ValueCallback

object AppNameScriptCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) = Unit
}
