/*
 * Discards the value returned by the page's setCompany script call.
 */
package com.belvatia.video.production.activity

import android.webkit.ValueCallback

object CompanyScriptCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) = Unit
}
