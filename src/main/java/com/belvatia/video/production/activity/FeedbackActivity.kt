/*
 * Displays a feedback screen whose back button and submit button both close the activity; submit
 * first shows a long thank-you toast.
 */
package com.belvatia.video.production.activity

import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity

class FeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("给点意见")
        // Unlike the about screen, this back button calls finish directly rather than
        // onBackPressed.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            Toast.makeText(this@FeedbackActivity, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }

}
