/*
 * Base screen: onCreate applies the status bar style the subclass asks for, inflates getLayoutId
 * and then calls setupViews. It also owns a single loading dialog, shows tips that close
 * themselves, puts a full-screen ad before opening a page, and creates the app folders.
 */
package com.belvatia.video.production.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belvatia.video.production.App
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.ads.AdManager
import com.belvatia.video.production.util.UserManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mActivity: Activity
    lateinit var mContext: Context
    private var loadingDialog: QMUITipDialog? = null

    protected abstract fun getLayoutId(): Int

    protected abstract fun setupViews()

    protected open fun isTopBarEnabled(): Boolean = false

    protected open fun isImmersiveStatusBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        mContext = this
        if (isTopBarEnabled()) QMUIStatusBarHelper.setStatusBarLightMode(this)
        if (isImmersiveStatusBar()) QMUIStatusBarHelper.translucent(this)
        // setupViews must follow setContentView, because subclasses look up their views by id
        // there.
        setContentView(getLayoutId())
        setupViews()
    }

    fun showLoading(msg: String) {
        // Any previous loading dialog is dismissed first, so loadingDialog holds at most one.
        hideLoading()
        loadingDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg).create().apply { show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showNormalTip(view: View?, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_NOTHING)

    fun showErrorTip(view: View?, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)

    fun showWarningTip(view: View?, msg: String?) = showTip(view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO)

    private fun showTip(view: View?, msg: String?, icon: Int) {
        // Tips are not kept in loadingDialog. Each one closes 1500 ms later, posted on the given
        // view, or on the window's decor view when view is null.
        val dialog = QMUITipDialog.Builder(this).setIconType(icon).setTipWord(msg).create()
        dialog.show()
        (view ?: window.decorView).postDelayed({ dialog.dismiss() }, 1500)
    }

    /**
     * Opens the page through startSelection; with showAd, a non-VIP user with ads enabled sees the
     * full-screen ad first and the page opens when it closes.
     */
    fun openPage(showAd: Boolean, reloadAd: Boolean) {
        // The ad is shown only when all three hold: showAd is asked for, ads are enabled and the
        // user is not VIP. Otherwise the page opens at once.
        if (showAd && AdConfig.adEnabled && !UserManager.getInstance().isVip) {
            AdManager.getInstance().apply {
                setActivity(this@BaseActivity)
                showFullScreenAd { startSelection() }
            }
        } else {
            startSelection()
        }
        // Reloading does not depend on showAd, so a new full-screen ad can be fetched even when
        // none was shown.
        if (reloadAd) {
            AdManager.getInstance().apply {
                setActivity(this@BaseActivity)
                loadFullScreenAd(false)
            }
        }
    }

    protected open fun startSelection() = Unit

    /** Setup that goes on whatever the user answered to the storage permission: the app folders. */
    fun runPermissionFallback() {
        // Calling each path getter creates its folder; the returned paths are discarded.
        App.getContext().run {
            videoPath
            picturePath
            tempPath
        }
    }
}
