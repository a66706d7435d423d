/*
 * Acts as a gate before LauncherActivity: it asks PrivacyDialog to show, opens the launcher on
 * accept, and just closes on decline. If showPrivacy returns false, the launcher opens straight
 * away.
 */
package com.belvatia.video.production.activity

import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.view.PrivacyDialog
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_start
    }

    override fun setupViews() {
        val hasShow = PrivacyDialog.showPrivacy(this, object : PrivacyDialog.OnClickBottomListener {

            override fun onPositiveClick() {
                startActivity<LauncherActivity>()
                // Finishing here keeps this screen off the back stack once the launcher is opened.
                finish()
            }

            override fun onNegtiveClick() {
                finish()
            }
        })

        if (!hasShow) {
            startActivity<LauncherActivity>()
            finish()
        }
    }
}
