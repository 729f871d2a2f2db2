/*
 * Robolectric tests of SplashActivity and its agreement dialog. Agreeing stores the agreement
 * flag, starts MainActivity and finishes the splash. Cancel or back finishes without starting
 * anything, and the description's clickable spans start WebPageActivity. Preferences persist
 * between starts within one test, which is why a second start shows no dialog.
 */
package com.dalvarix.camera.yueyan.feature

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.setting.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AgreementDialog
import unnamed.PreferenceStore
import unnamed.WebPageLauncher

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun start() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * The cast throws if the latest dialog is not an AgreementDialog, so every call also asserts
     * the dialog's type.
     */
    private fun agreementDialog() = ShadowDialog.getLatestDialog() as AgreementDialog

    @Test
    fun agreeingOpensMainAndLaterStartsSkipTheDialog() {
        val splash = start()
        val dialog = agreementDialog()
        assertEquals("欢迎使用人像相机", dialog.findViewById<TextView>(R.id.tv_agreement_title).text.toString())
        dialog.findViewById<TextView>(R.id.tv_splash_agreement_agree).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        assertTrue(PreferenceStore.getBoolean("app_splash_config"))

        // Clears the recorded dialogs, so a null latest dialog afterwards proves that the second
        // start showed none.
        ShadowDialog.reset()
        val again = start()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun cancelOrBackClosesTheApp() {
        val splash = start()
        agreementDialog().findViewById<TextView>(R.id.tv_splash_agreement_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)

        val second = start()
        // Calls onKeyDown on the dialog directly with a back key-down event, instead of sending
        // the key through the window.
        agreementDialog().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(second.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val splash = start()
        val desc = agreementDialog().findViewById<TextView>(R.id.tv_agreement_desc)
        // Each span is clicked directly on the description view. The intent it starts is turned
        // into a URL with WebPageLauncher.pageUrl, so page type 0 gives an asset URL.
        val spans = (desc.text as Spanned).getSpans(0, desc.text.length, ClickableSpan::class.java)
        val pages = spans.map { span ->
            span.onClick(desc)
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(WebPageActivity::class.java.name, intent.component?.className)
            WebPageLauncher.pageUrl(intent)
        }
        assertEquals(
            listOf("file:///android_asset/privacy_user_agreement.html", "file:///android_asset/app_user_agreement.html"),
            pages
        )
        // Clicking a link also sets this separate flag.
        assertTrue(PreferenceStore.getBoolean("agreementDialogIsClick"))
    }
}
