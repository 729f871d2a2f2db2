package com.dalvarix.camera.yueyan.feature

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.dalvarix.camera.yueyan.R

/**
 * Not part of the suite (its name doesn't end in Test): the README's command runs it to start the
 * app from its launcher as a person would, agree, reach the main screen and its mine tab, and save
 * a PNG of each screen it reaches into target/walkthrough.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Walkthrough {

    private val out = File(System.getProperty("walkthrough.out", "target/walkthrough")).apply { mkdirs() }

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun walkThroughTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        save(dialog.window!!.decorView, "1-agreement")
        dialog.findViewById<View>(R.id.tv_splash_agreement_agree).performClick()

        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        save(main.window.decorView, "2-main-camera-tab")
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        save(main.window.decorView, "3-main-mine-tab")
    }
}
