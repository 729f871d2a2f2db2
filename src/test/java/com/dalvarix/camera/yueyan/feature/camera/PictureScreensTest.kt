/*
 * Robolectric tests with native graphics for the four picture screens. Each screen talks to a
 * local visual API server whose address reaches the app through the visual.api.url system
 * property. A grey 64 by 48 JPEG in a temporary file is passed as selected_image. Results are
 * judged by the centre pixel of the shown or saved bitmap within a tolerance, since JPEG encoding
 * shifts colours. Expected colours come from VisualApiServer.restyle, and each server's requests
 * list records its calls as action and type. After every test, all its servers are stopped and the
 * property is cleared.
 */
package com.dalvarix.camera.yueyan.feature.camera

import VisualApiServer
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.dalvarix.camera.yueyan.R
import java.io.File
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ErrorDialog
import unnamed.FileUtils
import unnamed.LoadingDialog
import unnamed.waitOnMain

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureScreensTest {

    @get:Rule
    val temp = TemporaryFolder()
    /**
     * Every server a test starts, so the cleanup can stop them all, including both servers of a
     * retry test.
     */
    private val servers = mutableListOf<VisualApiServer>()
    private val grey = Color.rgb(120, 120, 120)
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Saved pictures are looked for in a folder named after the app under the storage directory.
     */
    private val gallery get() = File(FileUtils.getStorageDirectory(), app.getString(R.string.app_name))

    @After
    fun stop() {
        servers.forEach { it.stop() }
        System.clearProperty("visual.api.url")
    }

    /**
     * With the default secret the server accepts the client's signature. Passing any other secret
     * makes it refuse, which failsThenRetries uses to get an error answer.
     */
    private fun serve(secretKey: String = "YOUR_SECRET_KEY") =
        VisualApiServer(0, "YOUR_ACCESS_KEY", secretKey).also {
            servers += it
            // The property is set for each new server, so the newest server is the one the app
            // calls next.
            System.setProperty("visual.api.url", it.url())
        }

    private fun open(screen: Class<out Activity>, cameraType: Int): Activity {
        val picture = temp.newFile("picture.jpg")
        picture.outputStream().use {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(grey) }
                .compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        val intent = Intent(app, screen).putExtra("selected_image", picture.path).putExtra("camera_type", cameraType)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Compares red, green and blue of the centre pixel separately, shifting by 16, 8 and 0 and
     * masking with 255, and each channel must differ by less than 12. For example, an expected 120
     * passes against 128 but fails against 133.
     */
    private fun near(expected: Int, bitmap: Bitmap?) = bitmap != null &&
        bitmap.getPixel(bitmap.width / 2, bitmap.height / 2).let { actual ->
            listOf(16, 8, 0).all { abs((expected shr it and 255) - (actual shr it and 255)) < 12 }
        }

    /**
     * Returns false while the view holds no BitmapDrawable.
     */
    private fun Activity.shows(id: Int, colour: Int) =
        near(colour, (findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Saving must finish the screen and leave exactly one file in the gallery folder, and that
     * file's decoded centre must match colour.
     */
    private fun savesAndCloses(screen: Activity, save: Int, colour: Int) {
        screen.click(save)
        assertTrue(screen.isFinishing)
        val saved = gallery.listFiles()!!.single()
        assertTrue(near(colour, FileUtils.decodeBitmap(saved.readBytes())))
    }

    private fun stylesKeepsAndSaves(screen: Class<out Activity>, mode: Int, ids: IntArray, action: String, type: String) {
        // ids hold, in order, the style option, the original option, the picture view and the save
        // button.
        val (option, original, picture, save) = ids.toList()
        val server = serve()
        val activity = open(screen, mode)
        val styled = VisualApiServer.restyle(action, type, grey)
        // Back to the original before the answer comes: it is kept for the style that asked.
        activity.click(option)
        activity.click(original)
        // single asserts that exactly one loading dialog was shown; the wait ends when the answer
        // closes it.
        waitOnMain("the answer") { !ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single().isShowing }
        waitOnMain("the original") { activity.shows(picture, grey) }
        activity.click(option)
        waitOnMain("the kept picture") { activity.shows(picture, styled) }
        // A single recorded request proves that the second click on the option reused the kept
        // result instead of asking again.
        assertEquals(listOf("$action $type"), server.requests)
        savesAndCloses(activity, save, styled)
    }

    private fun failsThenRetries(screen: Class<out Activity>, mode: Int, ids: IntArray, action: String, type: String,
                                 stopped: Boolean) {
        val (option, _, picture, save) = ids.toList()
        // When stopped is true the server is already down, so no request reaches it. Otherwise the
        // server runs but refuses the client's signature.
        val failing = if (stopped) serve().apply { stop() } else serve(secretKey = "not the client's key")
        val activity = open(screen, mode)
        activity.click(option)
        waitOnMain("the failure dialog") { ShadowDialog.getLatestDialog() is ErrorDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().single().isShowing)
        // Saving while the failure dialog is up only toasts and keeps the screen open.
        activity.click(save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        dialog.findViewById<View>(R.id.tv_picture_fail_sure).performClick()
        assertFalse(dialog.isShowing)
        // A new working server takes over the address before the retry.
        val working = serve()
        activity.click(option)
        waitOnMain("the retried picture") { activity.shows(picture, VisualApiServer.restyle(action, type, grey)) }
        // A stopped server records nothing, while a refusing one records the failed attempt.
        assertEquals(if (stopped) listOf() else listOf("$action $type"), failing.requests)
        assertEquals(listOf("$action $type"), working.requests)
    }

    private val bbfx = intArrayOf(R.id.rl_bbfx_zhifa, R.id.rl_bbfx_yuantu, R.id.iv_bbfx_picture, R.id.tv_bbfx_save)
    private val rxmh = intArrayOf(R.id.rl_rxmh_gangman, R.id.rl_rxmh_yuantu, R.id.iv_rxmh_picture, R.id.tv_rxmh_save)
    private val rxtx = intArrayOf(R.id.rl_rxtx_bopu, R.id.rl_rxtx_yuantu, R.id.iv_rxtx_picture, R.id.tv_rxtx_save)

    @Test
    fun bbfxStylesKeepsAndSaves() = stylesKeepsAndSaves(BbfxActivity::class.java, 1, bbfx, "HairStyle", "901")

    @Test
    fun rxmhStylesKeepsAndSaves() = stylesKeepsAndSaves(RxmhActivity::class.java, 2, rxmh, "JPCartoon", "hkcartoon")

    @Test
    fun rxtxStylesKeepsAndSaves() = stylesKeepsAndSaves(RxtxActivity::class.java, 3, rxtx, "PotraitEffect", "bopu_cartoon")

    @Test
    fun bbfxFailureShowsTheDialogAndRetries() =
        failsThenRetries(BbfxActivity::class.java, 1, bbfx, "HairStyle", "901", stopped = false)

    @Test
    fun rxmhFailureShowsTheDialogAndRetries() =
        failsThenRetries(RxmhActivity::class.java, 2, rxmh, "JPCartoon", "hkcartoon", stopped = true)

    @Test
    fun rxtxFailureShowsTheDialogAndRetries() =
        failsThenRetries(RxtxActivity::class.java, 3, rxtx, "PotraitEffect", "bopu_cartoon", stopped = false)

    @Test
    fun lzpxfRepairsOnOpeningAndSaves() {
        val server = serve()
        // No click is made: this screen sends its request as soon as it opens.
        val activity = open(LzpxfActivity::class.java, 4)
        val repaired = VisualApiServer.restyle("ConvertPhoto", "", grey)
        waitOnMain("the repaired picture") { activity.shows(R.id.iv_lzpxf_picture, repaired) }
        // Requests are recorded as action, a space, then type. With an empty type, that leaves a
        // trailing space.
        assertEquals(listOf("ConvertPhoto "), server.requests)
        savesAndCloses(activity, R.id.tv_lzpxf_save, repaired)
    }
}
