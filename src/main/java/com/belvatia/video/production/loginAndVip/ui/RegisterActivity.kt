/*
 * Shows an account registration form that checks the input locally, sends a register request with
 * an encrypted password, and on success saves the user and closes. Validation stops at the first
 * failing check and shows a warning tip, so at most one message appears per tap. Only a successful
 * registration sets RESULT_OK, which is what lets a caller that used request code 100 close behind
 * it. Agreement consent is kept in the selected state of the agree checkbox, as on the chooser
 * screen.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.belvatia.video.production.R
import com.belvatia.video.production.activity.PrivacyActivity
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.EncryptUtils
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.entity.MessageEvent
import com.belvatia.video.production.loginAndVip.model.ApiModel
import com.belvatia.video.production.loginAndVip.model.PolicyModel
import com.belvatia.video.production.loginAndVip.model.User

import io.reactivex.rxjava3.functions.Consumer
import m.f.i.r
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class RegisterActivity : BaseActivity() {
    /**
     * Taken from the intent extra in setupViews, with a default of false; after success, it opens
     * VipActivity for users whose isVip is 0.
     */
    private var isBuy = false
    override fun setupViews() {
        (getViewById(R.id.top_bar) as QMUITopBarLayout).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener { view: View? -> finish() }
        (getViewById(R.id.top_bar) as QMUITopBarLayout).setBackgroundAlpha(0)
        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    override fun getLayoutId(): Int {
        return R.layout.login_register_activity
    }

    /**
     * Dispatches by comparing the clicked view with cached views; tapping either document link
     * also ticks the agreement box before PrivacyActivity opens, with 1 for the user agreement and
     * 0 for the privacy policy.
     */
    fun registerAction(v: View) {
        if (v == getViewById(R.id.btn_register)) {
            submitRegister()
        } else if (v == getViewById(R.id.ll_agree)) {
            val mAgreeBtn = getViewById(R.id.agree) as ImageView
            mAgreeBtn.isSelected = !mAgreeBtn.isSelected
            if (mAgreeBtn.isSelected) {
                (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_nor)
            }
        } else if (v == getViewById(R.id.tv_user_agreement)) {
            val mAgreeBtn: ImageView = getViewById(R.id.agree) as ImageView
            mAgreeBtn.setSelected(true)
            (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 1)
        } else if (v == getViewById(R.id.tv_privacy_policy)) {
            val mAgreeBtn: ImageView = getViewById(R.id.agree) as ImageView
            mAgreeBtn.setSelected(true)
            (getViewById(R.id.agree) as ImageView).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 0)
        }
    }

    /**
     * Checks run in a fixed order: account empty, account under 6 characters, password empty,
     * password under 6 characters, confirmation mismatch, then agreement. For example, account
     * "abc12" stops at the second check because its length is 5.
     */
    private fun submitRegister() {
        val username = (getViewById(R.id.et_account) as EditText).text.toString()
        val mPassword = (getViewById(R.id.et_password) as EditText).text.toString()
        val mAgainPwd = (getViewById(R.id.et_password1) as EditText).text.toString()
        if (username.isEmpty()) {
            showWarningTip(getViewById(R.id.top_bar), "请输入账号")
            return
        }
        if (username.length < 6) {
            showWarningTip(getViewById(R.id.top_bar), "账号的长度不能少于6个字符")
            return
        }
        if (mPassword.isEmpty()) {
            showWarningTip(getViewById(R.id.top_bar), "请输入密码")
            return
        }
        if (mPassword.length < 6) {
            showWarningTip(getViewById(R.id.top_bar), "密码的长度不能少于6个字符")
            return
        }
        // An exact string comparison, so a difference in case or spacing counts as a mismatch.
        if (mPassword != mAgainPwd) {
            showWarningTip(getViewById(R.id.top_bar), "密码不一致")
            return
        }
        val mAgreeBtn = getViewById(R.id.agree) as ImageView
        if (!mAgreeBtn.isSelected) {
            showWarningTip(getViewById(R.id.top_bar), "请阅读并勾选用户协议")
            return
        }
        // Loading is shown only after every check passes and is hidden at the start of both the
        // success and error handlers.
        showLoading("请稍后...")
        val encryptedPassword = EncryptUtils.encrypt(mPassword)
        val request = r.p("api/doRegister")
        request.s("appid", "YOUR_APP_ID")
        request.s("username", username)
        request.s("pwd", encryptedPassword)
        // Marks a password account, unlike the "2" sent for WeChat registration.
        request.s("loginType", "1")
        request.b(ApiModel::class.java).g(RxLife.c(this)).a(
            object : Consumer<ApiModel> {
                override fun accept(apiModel: ApiModel) {
                    hideLoading()
                    if (apiModel.code == PolicyModel.SUCCESSCODE) {
                        Toast.makeText(this@RegisterActivity, "注册成功", Toast.LENGTH_LONG).show()
                        val user: User = apiModel.obj
                        user.password = encryptedPassword
                        UserManager.getInstance().saveUser(user)
                        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
                        // The result is set before finish so the caller receives RESULT_OK for
                        // request 100 and can close too.
                        this@RegisterActivity.setResult(RESULT_OK)
                        this@RegisterActivity.finish()
                        if (isBuy && user.isVip == 0) {
                            this@RegisterActivity.startActivity<VipActivity>()
                        }
                    } else if (apiModel.code == PolicyModel.USEREXISTCODE) {
                        // An existing account only shows an error tip; the form stays open for
                        // another try.
                        showErrorTip(getViewById(R.id.top_bar), "账号已存在")
                    } else {
                        if (TextUtils.isEmpty(apiModel.msg)) {
                            showErrorTip(getViewById(R.id.top_bar), "网络异常，请重试！")
                        } else {
                            showErrorTip(getViewById(R.id.top_bar), apiModel.msg)
                        }
                    }
                }
            }
        ) { e ->
            hideLoading()
            showErrorTip(getViewById(R.id.top_bar), "网络异常，请重试！")
        }
    }

    // Caches view lookups by id
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Caches views found by id; ids with no view are looked up again each call, because a cached
     * null counts as a miss.
     */
    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }

        return view
    }

    companion object {
        /**
         * Uses request code 100, which LoginMiddleActivity.onActivityResult checks; a null
         * activity opens nothing.
         */
        fun start(activity: Activity?, isBuy: Boolean) {
            if (activity != null) {
                activity.startActivityForResult<RegisterActivity>(100, "isBuy" to isBuy)
            }
        }
    }
}
