/*
 * Shows a login chooser screen that starts registration, password login or WeChat login, and
 * tracks agreement consent in the selected state of the agree checkbox. WeChat login is a chain of
 * callbacks: startWechatAuth obtains an authorization code, requestWechatToken exchanges it for an
 * openid and access token, requestWechatUserInfo fetches the profile, and registerWechatUser
 * registers the openid. If that account already exists, loginWithPassword logs in with the openid
 * instead. The loading indicator shown at the token step stays up through the chain until a final
 * success or error branch hides it. Every success saves the user, posts a refresh event and closes
 * the screen.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.belvatia.video.production.R
import com.belvatia.video.production.activity.PrivacyActivity
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.config.AppConfig
import com.belvatia.video.production.util.EncryptUtils
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.util.WechatLoginHelper
import com.belvatia.video.production.entity.MessageEvent
import com.belvatia.video.production.loginAndVip.model.ApiModel
import com.belvatia.video.production.loginAndVip.model.PolicyModel
import com.belvatia.video.production.loginAndVip.model.User
import com.belvatia.video.production.loginAndVip.wechatpay.WechatLoginModel
import com.belvatia.video.production.loginAndVip.wechatpay.WechatUserInfo

import io.reactivex.rxjava3.functions.Consumer
import m.f.i.r
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class LoginMiddleActivity : BaseActivity() {
    /**
     * Read from the intent in setupViews and defaults to false. It is passed on to the register
     * and login screens, and after a successful login it decides whether VipActivity opens for a
     * non-VIP user.
     */
    private var isBuy = false
    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        (getViewById(R.id.top_bar) as QMUITopBarLayout).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { view: View? -> finish() }
        (getViewById(R.id.top_bar) as QMUITopBarLayout).setBackgroundAlpha(0)
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    /**
     * Request code 100 matches RegisterActivity.start, and RegisterActivity sets RESULT_OK only
     * after a successful registration, so this chooser closes behind it then; a cancelled
     * registration leaves it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 100) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_middle_activity
    }

    /**
     * Compares the clicked view with the cached views for each known id; a click from any other
     * view does nothing.
     */
    fun onItemBtnClick(view: View) {
        if (view == getViewById(R.id.btn_wechat_login)) {
            startWechatAuth()
        } else if (view == getViewById(R.id.btn_register)) {
            RegisterActivity.start(this, isBuy)
        } else if (view == getViewById(R.id.btn_login)) {
            LoginActivity.start(this, isBuy)
        } else if (view == getViewById(R.id.ll_agree)) {
            // The checkbox has no separate flag: its selected state is the consent record that
            // startWechatAuth reads, and the image is swapped to match it.
            val mAgreeBtn = getViewById(R.id.agree) as ImageView
            mAgreeBtn.isSelected = !mAgreeBtn.isSelected
            if (mAgreeBtn.isSelected) {
                (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_nor)
            }
        } else if (view == getViewById(R.id.tv_user_agreement)) {
            // Opening either document counts as consent: the box is ticked before PrivacyActivity
            // launches, with 1 for the user agreement link and 0 for the privacy policy link.
            val mAgreeBtn: ImageView = getViewById(R.id.agree) as ImageView
            mAgreeBtn.setSelected(true)
            (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 1)
        } else if (view == getViewById(R.id.tv_privacy_policy)) {
            val mAgreeBtn: ImageView = getViewById(R.id.agree) as ImageView
            mAgreeBtn.setSelected(true)
            (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 0)
        }
    }

    /**
     * Without a ticked agreement box, only a warning tip is shown and no WeChat request is made.
     */
    private fun startWechatAuth() {
        val mAgreeBtn = getViewById(R.id.agree) as ImageView
        if (!mAgreeBtn.isSelected) {
            showWarningTip(getViewById(R.id.top_bar), "请阅读并勾选用户协议")
            return
        }
        WechatLoginHelper.init(this, "YOUR_WECHAT_APP_ID")
        // Cancel and failure only show a toast, because no loading indicator has been shown yet; a
        // success passes the authorization code on to the token exchange.
        WechatLoginHelper.getInstance().login(object : WechatLoginHelper.Callback {
            override fun onSuccess(code: String) {
                requestWechatToken(code)
            }

            override fun onCancel() {
                Toast.makeText(mContext, "用户取消", Toast.LENGTH_LONG).show()
            }

            override fun onFailure() {
                Toast.makeText(mContext, "登录失败", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun requestWechatToken(code: String) {
        // This indicator stays visible across the token, user-info, register and possible login
        // requests; each final branch must hide it.
        showLoading("正在登录...")
        // The base URL is joined to the path with no separator, so it must end with "/". For code
        // "abc" the query ends in "code=abc&grant_type=authorization_code".
        val url: String = String.format(
            "%ssns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", AppConfig.wechatApiBaseUrl,
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_APP_SECRET",
            code
        )
        // The success consumer does not hide loading because the chain continues to the user-info
        // request; only the error handler hides it.
        r.k(url).b(WechatLoginModel::class.java).g(RxLife.c(this)).a(
            object : Consumer<WechatLoginModel> {
                override fun accept(wechatLoginModel: WechatLoginModel) {
                    requestWechatUserInfo(
                        wechatLoginModel.openid,
                        wechatLoginModel.access_token
                    )
                }
            }
        ) { throwable ->
            hideLoading()
            Toast.makeText(this@LoginMiddleActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestWechatUserInfo(openid: String, accessToken: String) {
        val url: String = String.format(
            "%ssns/userinfo?access_token=%s&openid=%s&lang=zh_CN", AppConfig.wechatApiBaseUrl,
            accessToken, openid
        )
        r.k(url).b(WechatUserInfo::class.java).g(RxLife.c(this)).a(
            object : Consumer<WechatUserInfo> {
                override fun accept(response: WechatUserInfo) {
                    // A null or empty errcode counts as success and leads to registration; any
                    // other errcode ends the flow with a toast.
                    if (response.errcode == null || response.errcode!!.isEmpty()) {
                        registerWechatUser(response)
                    } else {
                        Toast.makeText(this@LoginMiddleActivity, "登录失败，请重试", Toast.LENGTH_SHORT)
                            .show()
                        hideLoading()
                    }
                }
            }
        ) { throwable ->
            hideLoading()
            Toast.makeText(this@LoginMiddleActivity, "登录失败，请重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called only when registerWechatUser finds the account already exists, with the openid as
     * both username and password. It does not show loading itself and relies on the indicator left
     * on by that chain.
     */
    private fun loginWithPassword(username: String, password: String) {
        // Uses the same encryption as registerWechatUser, so the pwd sent here equals the one
        // registered for the same openid.
        val encryptedPassword = EncryptUtils.encrypt(password)
        val request = r.p("api/dologin")
        request.s("appid", "YOUR_APP_ID")
        request.s("username", username)
        request.s("pwd", encryptedPassword)
        request.b(ApiModel::class.java).g(RxLife.c(this)).a({ apiModel ->
            hideLoading()
            if (apiModel.code == PolicyModel.SUCCESSCODE) {
                Toast.makeText(this@LoginMiddleActivity, "登录成功", Toast.LENGTH_LONG).show()
                val user: User = apiModel.obj
                // The encrypted password, not the plain one, is stored on the user before it is
                // saved.
                user.password = encryptedPassword
                UserManager.getInstance().saveUser(user)
                EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                // The screen closes in every success case; VipActivity opens only when this is a
                // purchase flow and isVip is 0.
                finish()
                if (isBuy && user.isVip == 0) {
                    startActivity<VipActivity>()
                }
            } else {
                // An empty server message falls back to a generic network error text.
                if (TextUtils.isEmpty(apiModel.msg)) {
                    showErrorTip(getViewById(R.id.top_bar), "网络异常，请重试！")
                } else {
                    showErrorTip(getViewById(R.id.top_bar), apiModel.msg)
                }
            }
        }) { throwable ->
            hideLoading()
            showErrorTip(getViewById(R.id.top_bar), "登录失败")
        }
    }

    /**
     * Registers the WeChat account with the openid as username and the encrypted openid as
     * password. loginType "2" marks it apart from the "1" sent by RegisterActivity.
     */
    private fun registerWechatUser(userInfo: WechatUserInfo) {
        val encryptedPassword = EncryptUtils.encrypt(userInfo.openid)
        val request = r.p("api/doRegister")
        request.s("appid", "YOUR_APP_ID")
        request.s("username", userInfo.openid)
        request.s("pwd", encryptedPassword)
        request.s("loginType", "2")
        request.s("nickName", userInfo.nickname)
        // Success finishes the flow. USEREXISTCODE moves on to loginWithPassword without hiding
        // loading, and any other code hides loading and shows the server message.
        request.b(ApiModel::class.java).g(RxLife.c(this)).a({ apiModel ->
            if (apiModel.code == PolicyModel.SUCCESSCODE) {
                hideLoading()
                Toast.makeText(this@LoginMiddleActivity, "登录成功", Toast.LENGTH_LONG).show()
                val user: User = apiModel.obj
                user.password = encryptedPassword
                UserManager.getInstance().saveUser(user)
                EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                finish()
                if (isBuy && user.isVip == 0) {
                    startActivity<VipActivity>()
                }
            } else if (apiModel.code == PolicyModel.USEREXISTCODE) {
                // Account already exists: log in with the WeChat openid instead
                loginWithPassword(userInfo.openid, userInfo.openid)
            } else {
                hideLoading()
                if (TextUtils.isEmpty(apiModel.msg)) {
                    showErrorTip(getViewById(R.id.top_bar), "网络异常，请重试！")
                } else {
                    showErrorTip(getViewById(R.id.top_bar), apiModel.msg)
                }
            }
        }) { throwable ->
            hideLoading()
            showErrorTip(getViewById(R.id.top_bar), "网络异常，请重试！")
        }
    }

    // Caches view lookups by id
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Lazily creates the cache and looks up each id with findViewById once it is found.
     */
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null is not told apart from a miss, so an id with no view is looked up again on
        // every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            // A null context is ignored silently; isBuy goes as the "isBuy" extra that setupViews
            // reads.
            if (context != null) {
                context.startActivity<LoginMiddleActivity>("isBuy" to isBuy)
            }
        }
    }
}
