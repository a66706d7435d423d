/*
 * Lets a signed-in user change their password. setupViews makes the back button finish the screen
 * and makes the top bar transparent. editAction takes the tapped View, checks the three password
 * fields, shows a loading tip and sends the current username with both passwords encrypted. A
 * success code saves the returned user with the new encrypted password and closes the screen; any
 * other code or a thrown error clears the loading tip and shows an error.
 */
package com.belvatia.video.production.loginAndVip.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.belvatia.video.production.R
import com.belvatia.video.production.base.BaseActivity
import com.belvatia.video.production.util.EncryptUtils
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.loginAndVip.model.ApiModel
import com.belvatia.video.production.loginAndVip.model.PolicyModel
import io.reactivex.rxjava3.functions.Consumer
import m.f.i.r

class ChangePasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.login_change_password_activity
    }

    override fun setupViews() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
    }

    /**
     * Checks stop at the first failure, before any request is made. For example, a 5-character new
     * password fails, while 6 characters passes to the confirmation check.
     */
    fun editAction(v: View) {
        val oldPassword = findViewById<EditText>(R.id.etPassword).text.toString()
        val newPassword = findViewById<EditText>(R.id.etPassword1).text.toString()
        val confirmNewPassword = findViewById<EditText>(R.id.etPassword2).text.toString()

        if (oldPassword.isEmpty()) {
            showNormalTip(v, "请输入旧密码")
            return
        }
        if (newPassword.isEmpty()) {
            showNormalTip(v, "请输入新密码")
            return
        }
        if (newPassword.length < 6) {
            showNormalTip(v, "新密码的长度不能少于6个字符")
            return
        }
        if (confirmNewPassword != newPassword) {
            showNormalTip(v, "密码不一致")
            return
        }

        showLoading("请稍后...")

        // Both passwords are sent in encrypted form; the new one is also stored with the user
        val encryptedNewPassword = EncryptUtils.encrypt(newPassword)

        val map = r.p("api/updatePsw")
        map.s("appid","YOUR_APP_ID")
        // Reads curUser without a null check, so a current user must already be stored in
        // UserManager.
        map.s("username", UserManager.getInstance().curUser.username)
        map.s("oldPsw", EncryptUtils.encrypt(oldPassword))
        map.s("newPsw", encryptedNewPassword)

        map.b(ApiModel::class.java).g(RxLife.c(this)).a(
            Consumer<ApiModel> {
                hideLoading()
                if (it.code == PolicyModel.SUCCESSCODE) {
                    Toast.makeText(this@ChangePasswordActivity, "密码修改成功", Toast.LENGTH_LONG).show()
                    val user = it.obj
                    // The value saved here is the same one sent as newPsw, so the stored
                    // credentials match the new password on the server.
                    user.password = encryptedNewPassword
                    UserManager.getInstance().saveUser(user)
                    finish()
                } else {
                    // A failure code with an empty msg shows a generic network-error tip;
                    // otherwise the server's own message is shown.
                    if (TextUtils.isEmpty(it.msg)) showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    else showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), it.msg)
                }
            },
            Consumer<Throwable> {
                // Errors that are thrown rather than returned as a code also clear the loading tip
                // first.
                hideLoading()
                showErrorTip(v, "密码修改失败")
            })
    }

}
