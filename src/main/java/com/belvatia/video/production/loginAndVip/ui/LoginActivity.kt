/*
 * Signs a user in with an account and password, but only after the user has agreed to the policy
 * terms. setupViews wires up the back button, makes the top bar transparent, creates and registers
 * a WeChat API handle, and reads the isBuy flag that start passes. loginAction works out which
 * view was tapped and then toggles the agreement checkbox, opens a policy page or calls doLogin.
 * On success, doLogin saves the user, posts a refresh event and returns RESULT_OK to the caller.
 * In a purchase flow it also opens VipActivity for a user who is not a VIP.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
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
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.functions.Consumer
import m.f.i.r
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class LoginActivity : BaseActivity() {
    companion object {
        // Opens the login screen for a result; with isBuy a non-VIP user is sent on to the VIP page after login
        fun start(activity: Activity?, isBuy: Boolean) {
            activity?.apply {
                // Request code 100 tags this screen's result for the calling activity. When
                // activity is null, start does nothing.
                startActivityForResult<LoginActivity>(
                    100,
                    "isBuy" to isBuy
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_login_activity
    }

    /**
     * Set only in setupViews. Because it is lateinit, reading it before setupViews runs throws.
     */
    private lateinit var wxApi: IWXAPI
    private var isBuy = false

    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")

        // Defaults to false when the caller passed no isBuy, and then doLogin never opens the VIP
        // page.
        isBuy = intent.getBooleanExtra("isBuy",false)
    }


    /**
     * Compares v with each known view in turn. A view that matches none of them does nothing.
     */
    fun loginAction(v: View) {
        if (v == findViewById<QMUIAlphaImageButton>(R.id.loginButton)) {
            doLogin()
        } else if (v == findViewById<LinearLayout>(R.id.agreeLayout)) {
            // The ImageView's selected state is the only record of agreement, and doLogin reads
            // it. The checkbox image is swapped to match that state.
            findViewById<ImageView>(R.id.agree).isSelected = !findViewById<ImageView>(R.id.agree).isSelected
            if (findViewById<ImageView>(R.id.agree).isSelected) {
                findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
            } else {
                findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_nor)
            }
        } else if (v == findViewById<TextView>(R.id.privacyText)) {
            // Tapping either policy link counts as agreeing, so the box is ticked before the page
            // opens. The launch argument is 0 for privacyText and 1 for userAgreementText.
            findViewById<ImageView>(R.id.agree).isSelected = true
            findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 0)
        } else if (v == findViewById<TextView>(R.id.userAgreementText)) {
            findViewById<ImageView>(R.id.agree).isSelected = true
            findViewById<ImageView>(R.id.agree).setImageResource(R.mipmap.login_checkbox_sel)
            PrivacyActivity.launch(this, 1)
        }
    }

    /**
     * Checks stop at the first failure, in this order: empty account, empty password, then an
     * unticked agreement box. Every tip is anchored to the top bar.
     */
    private fun doLogin() {
        val username = findViewById<EditText>(R.id.etAccount).text.toString()
        val password = findViewById<EditText>(R.id.etPassword).text.toString()

        if (username.isEmpty()) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入账号")
            return
        }
        if (password.isEmpty()) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入密码")
            return
        }
        if (!findViewById<ImageView>(R.id.agree).isSelected) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请阅读并勾选用户协议")
            return
        }

        showLoading("正在登录...")

        // The password is encrypted once, and that value is used both as pwd and on the saved
        // user.
        val encryptedPassword = EncryptUtils.encrypt(password)

        val map = r.p("api/dologin")
        map.s("appid","YOUR_APP_ID")
        map.s("username", username)
        map.s("pwd", encryptedPassword)

        map.b(ApiModel::class.java).g(RxLife.c(this)).a(
            Consumer<ApiModel> {
                hideLoading()
                if (it.code == PolicyModel.SUCCESSCODE) {
                    Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_LONG).show()
                    val user = it.obj
                    user.password = encryptedPassword
                    UserManager.getInstance().saveUser(user)
                    // The event is posted only after saveUser has been called for the new user.
                    EventBus.getDefault().post(MessageEvent.refreshUserEvent())

                    // The result is set before finish, so the caller that used request code 100
                    // receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()

                    // Runs after finish from this activity's context. For example, isBuy true with
                    // isVip 0 opens VipActivity, while isVip 1 or isBuy false only closes the
                    // screen.
                    if(isBuy && user.isVip == 0){
                        startActivity<VipActivity>()
                    }
                } else {
                    // A failure code with an empty msg falls back to a generic network-error tip.
                    if (TextUtils.isEmpty(it.msg)) showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    else showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), it.msg)
                }
            },
            Consumer<Throwable> {
                // Thrown request errors clear the loading tip and show a fixed login-failed
                // message on the top bar.
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败")
            })
    }


}
