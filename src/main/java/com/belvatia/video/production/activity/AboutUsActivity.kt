/*
 * Shows the about screen: a titled top bar whose back button calls onBackPressed, the launcher
 * icon drawn with rounded corners through Glide, and three text fields for the version, the
 * customer-service QQ number and the service hours.
 */
package com.belvatia.video.production.activity

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.config.AppConfig

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    /**
     * Suppressed because the version and QQ lines are set from built strings rather than string
     * resources.
     */
    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("关于我们")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { onBackPressed() }

        Glide.with(this)
            .load(R.mipmap.ic_launcher)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
            .into(findViewById<ImageView>(R.id.logo))

        findViewById<TextView>(R.id.tv_app_version).text = "V1.1"
        findViewById<TextView>(R.id.tv_customer_service).text = "客服QQ: ${AppConfig.customerQq}"
        findViewById<TextView>(R.id.tv_service_des).text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
    }

}
