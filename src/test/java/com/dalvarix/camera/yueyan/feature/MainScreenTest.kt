/*
 * Robolectric tests of the main screen. Each test gets its own MainActivity, set up to the visible
 * state. The helpers click a view and then drain the main looper, so posted work such as fragment
 * transactions has run before any assertion. Started activities are read back from the activity's
 * shadow, and toasts and dialogs from ShadowToast and ShadowDialog. The tests cover the tabs
 * across recreation, the double back press, the camera entries, the mine rows, and the two confirm
 * dialogs that end in a delayed exit.
 */
package com.dalvarix.camera.yueyan.feature

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.camera.CameraPreActivity
import com.dalvarix.camera.yueyan.feature.setting.AboutUsActivity
import com.dalvarix.camera.yueyan.feature.setting.FeedbackActivity
import com.dalvarix.camera.yueyan.feature.setting.WebPageActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.CameraFragment
import unnamed.MineFragment
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts from a freshly built
     * activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main = controller.get()

    /**
     * Idling after the click lets handlers the click posted run before the caller asserts.
     */
    private fun click(id: Int) {
        main.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * single throws when zero or several fragments of the type are attached, so every call also
     * asserts there is no duplicate.
     */
    private fun fragment(type: Class<*>) = main.supportFragmentManager.fragments.single { type.isInstance(it) }

    /**
     * Removes and returns the oldest started intent not yet read, so consecutive calls walk
     * through the starts in order.
     */
    private fun nextStarted(): Intent = shadowOf(main).nextStartedActivity

    private fun openMine() = click(R.id.ll_two)

    /**
     * Clicks confirm on the most recently shown dialog without idling, so only effects that happen
     * synchronously are visible right after.
     */
    private fun confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_sure).performClick()
    }

    @Test
    fun tabsSwitchBetweenCameraAndMine() {
        assertTrue(main.findViewById<View>(R.id.ll_one).isSelected)
        assertEquals(main.getColor(R.color.eajat_deawarilufo), main.findViewById<TextView>(R.id.tv_one).currentTextColor)

        openMine()
        assertTrue(fragment(MineFragment::class.java).isVisible)
        assertTrue(fragment(CameraFragment::class.java).isHidden)
        assertEquals("V1.0.0", main.findViewById<TextView>(R.id.tv_version_code).text.toString())
        assertFalse(main.findViewById<View>(R.id.ll_one).isSelected)

        click(R.id.ll_one)
        assertTrue(fragment(CameraFragment::class.java).isVisible)
        assertTrue(fragment(MineFragment::class.java).isHidden)
        assertEquals(main.getColor(R.color.eajat_deawarilufo), main.findViewById<TextView>(R.id.tv_one).currentTextColor)

        // Recreated on the mine tab: the restored fragments are reused, and the camera tab shows.
        openMine()
        // recreate saves state, destroys the activity and rebuilds it, and the fragment manager
        // restores the fragments. Counting CameraFragment checks that the restored one is reused
        // rather than a second one being added.
        val restored = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val cameras = restored.supportFragmentManager.fragments.filterIsInstance<CameraFragment>()
        assertEquals(1, cameras.size)
        assertTrue(cameras.single().isVisible)
        assertTrue(restored.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().isHidden)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        // No clock time passes between the two presses, so the second one falls inside the
        // two-second window. The first press only toasts; the second finishes the activity.
        @Suppress("DEPRECATION") main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        @Suppress("DEPRECATION") main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachCameraEntryOpensItsIntro() {
        // Clicks the four entries in order and collects each intent's camera_type. A value of 0
        // would mean the extra was missing.
        val types = listOf(R.id.cl_camera_bbfx, R.id.cl_camera_rxmh, R.id.cl_camera_rxtx, R.id.cl_camera_lzpxf).map {
            click(it)
            val intent = nextStarted()
            assertEquals(CameraPreActivity::class.java.name, intent.component?.className)
            intent.getIntExtra("camera_type", 0)
        }
        assertEquals(listOf(1, 2, 3, 4), types)
    }

    @Test
    fun mineRowsOpenTheirScreensAndPages() {
        openMine()
        click(R.id.cl_version_update)
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        click(R.id.cl_feedback)
        assertEquals(FeedbackActivity::class.java.name, nextStarted().component?.className)
        click(R.id.cl_about_us)
        // The started intent is fed to a real AboutUsActivity so that its version text can be
        // read.
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, nextStarted()).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_about_us_version).text.toString())

        // Each row's intent builds a WebPageActivity, and the test pairs its title with the URL
        // its WebView last loaded.
        val urls = listOf(R.id.cl_user_agreement, R.id.cl_privacy_policy, R.id.tv_copyright_text).map {
            click(it)
            val page = Robolectric.buildActivity(WebPageActivity::class.java, nextStarted()).setup().get()
            page.findViewById<TextView>(R.id.tv_web_page_title).text.toString() to
                shadowOf(page.findViewById<WebView>(R.id.wv_web_page)).lastLoadedUrl
        }
        assertEquals(
            listOf(
                "用户协议" to "file:///android_asset/app_user_agreement.html",
                "隐私协议" to "file:///android_asset/privacy_user_agreement.html",
                "ICP/IP地址/域名信息备案管理系统" to "https://beian.miit.gov.cn/#/Integrated/recordQuery"
            ),
            urls
        )
    }

    @Test
    fun revokingForgetsTheAgreementAndClosesAfterThreeSeconds() {
        // Sets the flag first, so the final assertion shows that revoking cleared it.
        PreferenceStore.put("app_splash_config", true)
        openMine()
        click(R.id.cl_revoke_agreement)
        confirmLatestDialog()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        // The looper clock only moves when told to. After 2900 ms the delayed finish has not run;
        // 100 ms more reaches 3000 ms and it has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(main.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(main.isFinishing)
        assertFalse(PreferenceStore.getBoolean("app_splash_config"))
    }

    @Test
    fun accountDeletionAsksTwiceThenToastsTheExit() {
        openMine()
        click(R.id.cl_account_deletion)
        // Kept so the test can check that the first confirm opened a different, second dialog.
        val first = ShadowDialog.getLatestDialog()
        confirmLatestDialog()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first)
        confirmLatestDialog()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
    }
}
