/*
 * Robolectric tests that drive the register, login, login hub, password change, user centre and
 * VIP screens by calling their click handlers. They then check the current user UserManager holds,
 * the activity results and the dialog or toast texts. Most tests call startServer() first and use
 * uniquely named accounts. Tests that change process-wide switches, such as the pay answer or
 * AdConfig.adEnabled, reset them in finally so later tests start from the defaults.
 */
package com.belvatia.video.production

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.belvatia.video.production.TestSupport.clickInDialog
import com.belvatia.video.production.TestSupport.dialogTexts
import com.belvatia.video.production.TestSupport.startServer
import com.belvatia.video.production.TestSupport.waitFor
import com.belvatia.video.production.activity.PrivacyActivity
import com.belvatia.video.production.activity.SettingActivity
import com.belvatia.video.production.ads.AdConfig
import com.belvatia.video.production.config.AppConfig
import com.belvatia.video.production.loginAndVip.ui.ChangePasswordActivity
import com.belvatia.video.production.loginAndVip.ui.LoginActivity
import com.belvatia.video.production.loginAndVip.ui.LoginMiddleActivity
import com.belvatia.video.production.loginAndVip.ui.RegisterActivity
import com.belvatia.video.production.loginAndVip.ui.UserActivity
import com.belvatia.video.production.loginAndVip.ui.VipActivity
import com.belvatia.video.production.loginAndVip.wechatpay.WechatPayTools
import com.belvatia.video.production.util.EncryptUtils.encrypt
import com.belvatia.video.production.util.UserManager
import com.belvatia.video.production.loginAndVip.model.User
import com.google.gson.Gson
import java.time.Duration
import m.f.i.r
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Account and VIP screens against the in-process account server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so each use calls UserManager.getInstance() again.
     */
    private val users get() = UserManager.getInstance()

    /**
     * setup() takes the activity through create, start and resume, so views and handlers are ready
     * before any tap.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null) = Robolectric.buildActivity(c, i).setup().get()

    private fun fill(a: Activity, vararg p: Pair<Int, String>) = p.forEach { a.findViewById<EditText>(it.first).setText(it.second) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Waits until the latest dialog (tip or message box) shows [t]; QMUI ends dialog titles with a zero-width space. */
    private fun shows(t: String) = waitFor { dialogTexts().any { it.removeSuffix("\u200B") == t } }

    /**
     * nextStartedActivity consumes the recorded intent, so consecutive calls check consecutive
     * launches.
     */
    private fun opened(a: Activity, c: Class<*>): Intent =
        shadowOf(a).nextStartedActivity.also { assertEquals(c.name, it.component?.className) }

    /**
     * nanoTime keeps names distinct between tests, since re-registering a taken name is refused.
     */
    private fun uniqueName() = "user${System.nanoTime()}"

    private fun register(name: String, pw: String, agree: Boolean = true) = start(RegisterActivity::class.java).apply {
        fill(this, R.id.et_account to name, R.id.et_password to pw, R.id.et_password1 to pw)
        // The agreement row is tapped before the register button when agree is true.
        if (agree) registerAction(findViewById(R.id.ll_agree))
        registerAction(findViewById(R.id.btn_register))
    }

    /** A fresh account, registered on the server and saved as the logged-in user. */
    private fun signUp(pw: String = "secret1"): String {
        val name = uniqueName()
        register(name, pw)
        // The wait ends once the new name is the current user.
        waitFor { users.curUser?.username == name }
        return name
    }

    @Test
    fun registerChecksAgreementSavesPostsAndRefusesDuplicate() {
        startServer()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup()
        // Before any login, the settings label shows the login/register prompt.
        assertEquals("登录/注册", text(setting.get(), R.id.tv_personal))
        register("", "secret1")
        shows("请输入账号")
        val name = uniqueName()
        val a = register(name, "secret1", agree = false)
        shows("请阅读并勾选用户协议")
        // The same screen is reused after the agreement refusal: the box is ticked, then the form
        // is submitted again.
        a.registerAction(a.findViewById(R.id.ll_agree))
        a.registerAction(a.findViewById(R.id.btn_register))
        waitFor { a.isFinishing }
        val u = users.curUser
        // The saved password is encrypt() of the typed one, and loginType is "1" on this path.
        assertEquals(listOf(name, encrypt("secret1"), "1"), listOf(u.username, u.password, u.loginType))
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        assertEquals(name, text(setting.get(), R.id.tv_personal)) // the refresh event reached the label
        setting.destroy()
        // A second registration under the name just taken is refused.
        register(name, "secret1")
        shows("账号已存在")
    }

    @Test
    fun loginChecksAgreementWrongPasswordThenSavesAndOpensVip() {
        startServer()
        val name = signUp("secret1")
        users.logout()
        // With isBuy set, a successful login goes on to VipActivity, which the last assertion
        // checks.
        val a = start(LoginActivity::class.java, Intent().putExtra("isBuy", true))
        val go = { a.loginAction(a.findViewById(R.id.loginButton)) }
        go()
        shows("请输入账号")
        fill(a, R.id.etAccount to name, R.id.etPassword to "wrong1")
        go()
        // The agreement check runs before the password is tried, so a wrong password still yields
        // the agreement message first.
        shows("请阅读并勾选用户协议")
        a.loginAction(a.findViewById(R.id.agreeLayout))
        go()
        shows("账号或密码错误")
        // A refused login leaves no current user.
        assertNull(users.curUser)
        fill(a, R.id.etPassword to "secret1")
        go()
        waitFor { a.isFinishing }
        assertEquals(encrypt("secret1"), users.curUser.password)
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        opened(a, VipActivity::class.java)
    }

    @Test
    fun loginMiddleOpensPagesAndWechatRegistersThenLogsIn() {
        startServer()
        val m = start(LoginMiddleActivity::class.java)
        val tap = { id: Int -> m.onItemBtnClick(m.findViewById(id)) }
        tap(R.id.btn_wechat_login)
        shows("请阅读并勾选用户协议")
        tap(R.id.btn_register)
        opened(m, RegisterActivity::class.java)
        tap(R.id.btn_login)
        opened(m, LoginActivity::class.java)
        tap(R.id.tv_user_agreement)
        // The agreement link opens PrivacyActivity with type 1 and the privacy link with type 0,
        // the same codes PrivacyDialog passes.
        assertEquals(1, opened(m, PrivacyActivity::class.java).getIntExtra("type", -1))
        tap(R.id.tv_privacy_policy) // opening a page ticks the box
        assertEquals(0, opened(m, PrivacyActivity::class.java).getIntExtra("type", -1))
        // There is no separate tick here, because the page opening above already ticked the box
        // and this tap signs in.
        tap(R.id.btn_wechat_login)
        waitFor { m.isFinishing }
        val u = users.curUser
        assertEquals("2", u.loginType)
        assertEquals("微信用户" + u.username.takeLast(4), u.nickName)
        // A WeChat account gets loginType "2", a nickname ending in the username's last four
        // characters, and encrypt(username) as its password.
        assertEquals(encrypt(u.username), u.password)
        // The account exists now: the next WeChat sign-in logs in with it.
        users.logout()
        val again = start(LoginMiddleActivity::class.java)
        // A new hub starts unticked, so the box is tapped before the second WeChat sign-in.
        again.onItemBtnClick(again.findViewById(R.id.ll_agree))
        again.onItemBtnClick(again.findViewById(R.id.btn_wechat_login))
        waitFor { again.isFinishing }
        assertEquals(u.username, users.curUser.username)
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun changePasswordChecksThenSavesNewPassword() {
        startServer()
        signUp("secret1")
        val a = start(ChangePasswordActivity::class.java)
        val go = { a.editAction(a.findViewById(R.id.btnSubmit)) }
        fill(a, R.id.etPassword to "secret1", R.id.etPassword1 to "12345", R.id.etPassword2 to "12345")
        go()
        // A five-character new password fails the length rule.
        shows("新密码的长度不能少于6个字符")
        fill(a, R.id.etPassword1 to "secret2", R.id.etPassword2 to "secret3")
        go()
        // This password has a valid length, but its confirmation differs.
        shows("密码不一致")
        fill(a, R.id.etPassword2 to "secret2")
        go()
        waitFor { a.isFinishing }
        assertEquals(encrypt("secret2"), users.curUser.password)
    }

    @Test
    fun userCenterShowsUserLogsOutAndDeletesAccount() {
        startServer()
        val name = signUp("secret1")
        val u = users.curUser
        val a = start(UserActivity::class.java)
        assertEquals(name, text(a, R.id.username))
        assertEquals("未开通会员", text(a, R.id.vipState))
        a.btnClick(a.findViewById(R.id.logout))
        assertNull(users.curUser)
        // Saving the same user object again logs back in without a new registration, ready for the
        // delete path.
        users.saveUser(u)
        val b = start(UserActivity::class.java)
        b.btnClick(b.findViewById(R.id.delAccount))
        // Deleting the account needs a confirmation in a dialog first.
        clickInDialog("注销")
        waitFor { b.isFinishing }
        assertNull(users.curUser)
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        // The server no longer knows the account.
        val login = start(LoginActivity::class.java)
        fill(login, R.id.etAccount to name, R.id.etPassword to "secret1")
        login.loginAction(login.findViewById(R.id.agreeLayout))
        login.loginAction(login.findViewById(R.id.loginButton))
        shows("账号或密码错误")
    }

    @Test
    fun vipShowsFailDialogWhenServerUnreachable() {
        r.setBaseUrl("http://127.0.0.1:1/")
        try {
            start(VipActivity::class.java)
            // The load failure is reported in a dialog with this text.
            shows("会员数据加载失败")
        } finally {
            // Restored in finally, so a failed wait still puts AppConfig.serverBaseUrl back before
            // the tests that follow.
            r.setBaseUrl(AppConfig.serverBaseUrl)
        }
    }

    @Test
    fun vipLoadsPricesPayUnpaidThenPaidOpensVip() {
        startServer()
        signUp()
        val a = start(VipActivity::class.java)
        waitFor { text(a, R.id.price1).isNotEmpty() }
        // Price1 must be one of the three plan prices, and the pay price starts as the first
        // plan's price.
        assertTrue(text(a, R.id.price1) in listOf("30", "98", "198"))
        assertEquals(text(a, R.id.price1), text(a, R.id.payPrice))
        val pay = { a.viewClick(a.findViewById(R.id.payButton)) }
        // The pay answer is unpaid by default, so the first tap only shows the incomplete-payment
        // dialog and grants nothing.
        pay()
        shows("支付未完成")
        assertFalse(users.isVip)
        try {
            WechatPayTools.setAnswerPaidForTest(true)
            pay()
            waitFor { a.isFinishing }
            assertTrue(users.isVip)
            // Becoming VIP switches ads off.
            assertFalse(AdConfig.adEnabled)
            assertEquals(RESULT_OK, shadowOf(a).resultCode)
        } finally {
            // Both globals are reset even on failure, so other tests keep ads on and payments
            // unpaid.
            WechatPayTools.setAnswerPaidForTest(false)
            AdConfig.adEnabled = true
        }
    }

    @Test
    fun paidOrderThatTheServerRefusesIsRetriedThenKeptLocally() {
        startServer()
        // Logged in, but unknown to the server: api/updateVip refuses every try.
        users.saveUser(Gson().fromJson("""{"username":"${uniqueName()}","loginType":"1"}""", User::class.java))
        val a = start(VipActivity::class.java)
        waitFor { text(a, R.id.price1).isNotEmpty() }
        try {
            WechatPayTools.setAnswerPaidForTest(true)
            a.viewClick(a.findViewById(R.id.payButton))
            // Each poll advances the main looper by a second, so delayed retries run until the
            // screen gives up and finishes.
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); a.isFinishing }
            assertTrue(users.isVip)
            // VIP is granted locally anyway, and the saved user carries the openVipFaild flag.
            assertTrue(Gson().toJson(users.curUser).contains("\"openVipFaild\":true"))
        } finally {
            WechatPayTools.setAnswerPaidForTest(false)
            AdConfig.adEnabled = true
        }
    }
}
