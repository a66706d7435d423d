/*
 * Drives the main, settings, privacy, about and feedback screens under Robolectric, checking which
 * screen each tap starts and what each page shows. Each test builds its activities, clicks views,
 * and reads started intents from the activity's shadow. Each read takes one intent off the
 * shadow's queue, so the next read sees the following start. The settings test also shares state
 * through UserManager and EventBus: it saves a user, posts a refresh event and reads the label
 * back.
 */
package com.belvatia.video.production

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.video.production.activity.AboutUsActivity
import com.belvatia.video.production.activity.FeedbackActivity
import com.belvatia.video.production.activity.MainActivity
import com.belvatia.video.production.activity.MyVideoActivity
import com.belvatia.video.production.activity.PrivacyActivity
import com.belvatia.video.production.activity.SettingActivity
import com.belvatia.video.production.config.AppConfig
import com.belvatia.video.production.entity.MessageEvent
import com.belvatia.video.production.loginAndVip.model.User
import com.belvatia.video.production.loginAndVip.ui.LoginMiddleActivity
import com.belvatia.video.production.loginAndVip.ui.UserActivity
import com.belvatia.video.production.loginAndVip.ui.VipActivity
import com.belvatia.video.production.util.UserManager
import com.google.gson.Gson
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The main screen's own buttons, settings and the info pages. */
@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist before the
     * test touches them.
     */
    private fun <T : Activity> open(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /**
     * The scroll plus an idle of the main looper let the list lay out and bind that row; without
     * them the holder is null and the !! fails the test.
     */
    private fun row(activity: Activity, recyclerId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(recyclerId)
        list.scrollToPosition(position)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Takes the next started intent off the shadow's queue, so two calls in a row see two
     * different starts; if nothing was started, reading the component throws.
     */
    private fun nextClass(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun mainOpensSettingsAndMyVideosAndGoesOnWhateverThePermissionAnswer() {
        val main = open(MainActivity::class.java)
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        val videos = File(App.getContext().videoPath).apply { delete() }
        // Answers PERMISSION_DENIED for every requested permission, one entry per name (two names
        // give a two-element array); the screen must still make its folders and go on.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertTrue("the fallback setup made the folders", videos.isDirectory)

        main.findViewById<View>(R.id.top_bar_left_image).performClick()
        assertEquals(SettingActivity::class.java.name, nextClass(main))
        main.findViewById<View>(R.id.btnMyVideos).performClick()
        assertEquals(MyVideoActivity::class.java.name, nextClass(main))
    }

    @Test
    fun settingsLabelFollowsTheUserAndRowsOpenTheirPages() {
        val setting = open(SettingActivity::class.java)
        val label = setting.findViewById<TextView>(R.id.tv_personal)
        assertEquals("登录/注册", label.text.toString())
        // Logged out, the VIP row and the label go through login first.
        row(setting, R.id.recycler_setting, 0)
        val login = shadowOf(setting).nextStartedActivity
        assertEquals(LoginMiddleActivity::class.java.name, login.component!!.className)
        // The intent from row 0 must carry isBuy set to true; the false default makes a missing
        // extra fail.
        assertTrue(login.getBooleanExtra("isBuy", false))
        label.performClick()
        assertEquals(LoginMiddleActivity::class.java.name, nextClass(setting))

        // With loginType "1" the label shows the username, here acc001. The check comes straight
        // after post with no looper idling, so the refresh must reach the label during the post
        // itself.
        UserManager.getInstance().saveUser(Gson().fromJson("""{"username":"acc001","nickName":"Nick","loginType":"1"}""", User::class.java))
        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
        assertEquals("acc001", label.text.toString())
        // With loginType "2" the same fields give the nickname, Nick, instead.
        UserManager.getInstance().saveUser(Gson().fromJson("""{"username":"o123","nickName":"Nick","loginType":"2"}""", User::class.java))
        EventBus.getDefault().post(MessageEvent.refreshUserEvent())
        assertEquals("Nick", label.text.toString())
        label.performClick()
        assertEquals(UserActivity::class.java.name, nextClass(setting))

        // Expected page for each row in list order, with the int extra "type" to check, or null to
        // skip it; the privacy page appears twice, told apart only by type 0 and 1.
        val pages = listOf(VipActivity::class.java.name to null, PrivacyActivity::class.java.name to 0,
            FeedbackActivity::class.java.name to null, PrivacyActivity::class.java.name to 1, AboutUsActivity::class.java.name to null)
        // Row 0 now opens VipActivity rather than the login screen, since a user is saved.
        pages.forEachIndexed { position, (page, type) ->
            row(setting, R.id.recycler_setting, position)
            val intent = shadowOf(setting).nextStartedActivity
            assertEquals(page, intent.component!!.className)
            // A default of -1 makes a missing "type" extra fail the check.
            if (type != null) assertEquals(type, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun privacyPagesLoadTheirAssetTitleAndScripts() {
        // Maps each type to its expected title and asset name; type 7 is expected to give the same
        // title and page as type 1.
        val pages = mapOf(0 to ("隐私政策" to "privacy_policy"), 1 to ("用户协议" to "user_agreement"),
            2 to ("购买须知" to "vip"), 7 to ("用户协议" to "user_agreement"))
        for ((type, expected) in pages) {
            val intent = android.content.Intent(App.getContext(), PrivacyActivity::class.java).putExtra("type", type)
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            val web = page.findViewById<WebView>(R.id.webView)
            val url = shadowOf(web).lastLoadedUrl
            assertEquals("file:///android_asset/${expected.second}.html", url)
            assertTrue(App.getContext().assets.open("${expected.second}.html").bufferedReader().readText().contains("<script src=\"pages.js\">"))
            // The title bar's text is taken from the first QMUIQQFaceView in the window's view
            // tree whose text is not empty.
            val title = TestSupport.views(page.window.decorView).filterIsInstance<QMUIQQFaceView>().first { it.text.isNotEmpty() }
            assertEquals(expected.first, title.text.toString())
            // Robolectric's WebView only records the loaded URL, so the test fires onPageFinished
            // itself to run the page's script step.
            shadowOf(web).webViewClient.onPageFinished(web, url)
            val script = shadowOf(web).lastEvaluatedJavascript
            // Only type 2 must end with the setqq call carrying the customer QQ; for every other
            // type the last evaluated script must be anything else, including none.
            assertEquals(type == 2, script == "setqq('${AppConfig.customerQq}')")
        }
    }

    @Test
    fun aboutShowsItsTextsAndFeedbackThanksAndCloses() {
        val about = open(AboutUsActivity::class.java)
        assertEquals("客服QQ: ${AppConfig.customerQq}", about.findViewById<TextView>(R.id.tv_customer_service).text.toString())
        val feedback = open(FeedbackActivity::class.java)
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }
}
