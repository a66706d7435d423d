/*
 * Shows a consent dialog with two tappable titles in its message; they open PrivacyActivity with
 * type 1 and type 0. The "agreed" flag in the "privacy" preferences decides whether the dialog
 * shows at all. Only the positive button writes that flag, so declining brings the dialog back on
 * the next call. The dialog cannot be cancelled, which means one of the two buttons always closes
 * it and tells the listener which one. The Boolean result says whether the dialog was shown.
 */
package com.belvatia.video.production.view

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import com.belvatia.video.production.activity.PrivacyActivity

object PrivacyDialog {

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
        val sp = activity.getSharedPreferences("privacy", Context.MODE_PRIVATE)
        if (sp.getBoolean("agreed", false)) return false
        val text = "欢迎使用本应用！请您仔细阅读并充分理解《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意以上条款。"
        val message = SpannableString(text)
        link(message, "《用户协议》") { PrivacyActivity.launch(activity, 1) }
        link(message, "《隐私政策》") { PrivacyActivity.launch(activity, 0) }
        val dialog = AlertDialog.Builder(activity)
            .setTitle("用户协议和隐私政策")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("同意") { d, _ ->
                sp.edit().putBoolean("agreed", true).apply()
                d.dismiss()
                listener.onPositiveClick()
            }
            .setNegativeButton("不同意") { d, _ ->
                d.dismiss()
                listener.onNegtiveClick()
            }
            .show()
        // The message TextView can be found only after show(). Without LinkMovementMethod, the
        // spans would not react to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return true
    }

    private fun link(message: SpannableString, word: String, action: () -> Unit) {
        // Only the first occurrence of word gets the link.
        val start = message.indexOf(word)
        message.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = action()
        }, start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
