/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the type extra that launch
 * puts on the intent. After each page finishes loading, JavaScript calls fill in the company and
 * app names, and for type 2 also the membership text and the QQ number; their results go to no-op
 * callbacks. The top bar title follows the same type.
 */
package com.belvatia.video.production.activity

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.config.AppConfig
import org.jetbrains.anko.startActivity

class PrivacyActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setupViews() {
        // A missing extra reads as 0, which opens the privacy policy.
        val type = intent.getIntExtra("type", 0)

        // JavaScript must be enabled for the page functions called through evaluateJavascript to
        // run.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            // Calls are made once the page has loaded, so the page's functions exist when invoked.
            // The values are placed inside single-quoted JavaScript strings, so they must contain
            // no single quote.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                findViewById<WebView>(R.id.webView).evaluateJavascript(
                    "setCompany('${getString(R.string.companyname)}')",
                    CompanyScriptCallback
                )
                findViewById<WebView>(R.id.webView).evaluateJavascript(
                    "textModify('${getString(R.string.app_name)}')",
                    AppNameScriptCallback
                )

                // 协议类型, 0:隐私政策, 1:用户协议，2:会员说明
                if (type == 2) {
                    findViewById<WebView>(R.id.webView).evaluateJavascript(
                        "setVipContent('视频制作/视频剪辑/快速编辑导出/无广告导入')",
                        VipContentScriptCallback
                    )
                    findViewById<WebView>(R.id.webView).evaluateJavascript(
                        "setqq('${AppConfig.customerQq}')",
                        QqScriptCallback
                    )
                }
            }
        }

        when (type) {
            // 协议类型, 0:隐私政策, 1:用户协议，2:会员说明
            0 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("隐私政策")
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/privacy_policy.html")
            }
            1 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
            2 -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("购买须知")
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("用户协议")
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/user_agreement.html")
            }
        }

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
    }

    companion object {

        @JvmStatic
        fun launch(context: Context?, type: Int) {
            context ?: return

            context.startActivity<PrivacyActivity>(
                "type" to type
            )
        }

    }

}
