/*
 * Launches the app through StartActivity: the first run shows a consent dialog, and agreeing leads
 * on to LauncherActivity and then MainActivity. Declining finishes the screen with nothing
 * started. The agreement persists, so a second StartActivity in the same test skips the dialog.
 */
package com.belvatia.video.production

import com.belvatia.video.production.TestSupport.clickInDialog
import com.belvatia.video.production.TestSupport.next
import com.belvatia.video.production.activity.LauncherActivity
import com.belvatia.video.production.activity.MainActivity
import com.belvatia.video.production.activity.StartActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app at its launcher: consent on the first run, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun firstRunAsksConsentThenOpensMain() {
        TestSupport.startServer()
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // Nothing starts until the dialog is answered.
        assertNull(shadowOf(start).peekNextStartedActivity())
        clickInDialog("同意")
        // Each next() takes the intent started by the previous screen and builds that activity, so
        // the chain fails if any hop goes elsewhere.
        val main = next(next(start, LauncherActivity::class.java), MainActivity::class.java)
        assertTrue(start.isFinishing && !main.isFinishing)
        assertNull("no framework action bar above the screen's own top bar", main.actionBar)
        // A later launch goes straight on.
        val again = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        next(again, LauncherActivity::class.java)
    }

    @Test
    fun declineClosesWithoutOpening() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        clickInDialog("不同意")
        assertTrue(start.isFinishing)
        assertNull(shadowOf(start).peekNextStartedActivity())
    }
}
