package com.belvatia.video.production

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.video.production.config.AppConfig
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.AccountServer
import java.io.File
import java.net.URI

/** Shared steps of the tests: media made with ffmpeg, the server, waiting, and finding views by text. */
object TestSupport {

    fun ffmpeg(vararg args: String): Boolean =
        ProcessBuilder(listOf("ffmpeg", "-y", "-loglevel", "error") + args).inheritIO().start().waitFor() == 0

    /** A short clip with sound in shared storage, where the picker finds it. */
    fun clip(name: String, seconds: Double = 2.0): String {
        val f = File(Environment.getExternalStorageDirectory(), "DCIM/$name.mp4").apply { parentFile!!.mkdirs() }
        assertTrue(ffmpeg("-f", "lavfi", "-i", "testsrc=duration=$seconds:size=160x120:rate=10", "-f", "lavfi", "-i",
            "sine=duration=$seconds", "-shortest", "-pix_fmt", "yuv420p", f.path))
        return f.path
    }

    /** A picture in shared storage; its name's ending (jpg, png, ...) gives its format. */
    fun image(name: String): String {
        val f = File(Environment.getExternalStorageDirectory(), "Pictures/$name").apply { parentFile!!.mkdirs() }
        assertTrue(ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1", f.path))
        return f.path
    }

    /** True when ffmpeg reads the whole file without error. */
    fun readable(path: String) = File(path).length() > 0 && ffmpeg("-v", "error", "-i", path, "-f", "null", "-")

    fun startServer() {
        AccountServer.start(URI(AppConfig.serverBaseUrl).port)
        AppConfig.wechatApiBaseUrl = AppConfig.serverBaseUrl
    }

    /** Idles the main looper until done() holds, for work on other threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    fun findText(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts shown by the latest dialog (a tip, a message box). */
    fun dialogTexts(): List<String> =
        dialog()?.window?.decorView?.let { views(it).filterIsInstance<TextView>().map { v -> v.text.toString() } } ?: emptyList()

    fun clickInDialog(text: String) {
        findText(dialog()!!.window!!.decorView, text)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Starts the activity that `from` started last, as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertTrue("${intent.component} is not $type", intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
