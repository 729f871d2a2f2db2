/*
 * Drives one long scenario through real activities, chaining each screen from the intent the
 * previous one started and drawing each screen to a PNG. The app finds the visual API through the
 * visual.api.url system property. That property is set from a local server and, together with
 * stopping the server, undone in finally even when a step fails. Work that finishes off the main
 * thread, such as loading the animation or the styled picture, is waited for with waitOnMain.
 */
package com.dalvarix.camera.yueyan.feature

import VisualApiServer
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.camera.BbfxActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.waitOnMain

/**
 * Not part of the suite (its name doesn't end in Test): the README's command runs it to use the
 * app as a person would, with the visual API stand-in of stubs/ running: start from the launcher, agree,
 * reach the main screen and its mine tab, open a feature's intro, style a picture through the
 * visual API stand-in, and open the feedback screen. A PNG of each screen goes to
 * target/walkthrough (or -Dwalkthrough.out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Walkthrough {

    /**
     * Made when the class is instantiated. mkdirs also creates missing parents and does nothing if
     * the folder exists.
     */
    private val out = File(System.getProperty("walkthrough.out", "target/walkthrough")).apply { mkdirs() }

    /**
     * Idles first so that pending layout and posted work are drawn. The view must already have a
     * nonzero width and height, since createBitmap throws on zero.
     */
    private fun save(view: View, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Builds and sets up an activity of the class named in the next started intent. It throws if
     * no intent was recorded or the intent has no component.
     */
    private fun Activity.open(): Activity = shadowOf(this).nextStartedActivity.let { intent ->
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    @Test
    fun walkThroughTheApp() {
        val visual = VisualApiServer(0)
        // The app reads the server's address from this property when it makes its requests.
        System.setProperty("visual.api.url", visual.url())
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            save(dialog.window!!.decorView, "1-agreement")
            dialog.findViewById<View>(R.id.tv_splash_agreement_agree).performClick()

            val main = splash.open()
            assertEquals(MainActivity::class.java, main.javaClass)
            save(main.window.decorView, "2-main-camera-tab")
            main.click(R.id.cl_camera_bbfx)
            val intro = main.open()
            // The intro's animation loads asynchronously, so the screenshot waits until a
            // composition is set.
            waitOnMain("the animation") { intro.findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).composition != null }
            save(intro.window.decorView, "3-hair-style-intro")
            main.click(R.id.ll_two)
            save(main.window.decorView, "4-main-mine-tab")
            main.click(R.id.cl_feedback)
            save(main.open().window.decorView, "5-feedback")

            // A single-colour 240 by 320 JPEG is written next to the screenshots as the picture to
            // style.
            val picture = File(out, "picture.jpg").apply {
                outputStream().use {
                    Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 170, 140)) }
                        .compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            }
            // The styling screen is built directly from a selected_image path and camera_type 1,
            // without going through the picker.
            val intent = Intent(main, BbfxActivity::class.java).putExtra("selected_image", picture.path).putExtra("camera_type", 1)
            val hair = Robolectric.buildActivity(BbfxActivity::class.java, intent).setup().get()
            hair.click(R.id.rl_bbfx_liuhai)
            val shown = hair.findViewById<ImageView>(R.id.iv_bbfx_picture)
            // Waits until the server has recorded a request and the image view holds a decoded
            // bitmap.
            waitOnMain("the styled picture") { visual.requests.isNotEmpty() && shown.drawable is BitmapDrawable }
            save(hair.window.decorView, "6-hair-style-result")
        } finally {
            visual.stop()
            System.clearProperty("visual.api.url")
        }
    }
}
