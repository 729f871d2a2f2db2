/*
 * Robolectric tests of TakePictureActivity bound through CameraX to the back camera "0" and front
 * camera "1" that FakeCameras registers. openBound installs those cameras, builds the activity and
 * polls the main looper until the private imageCapture field, read by reflection in capture, has a
 * bound camera. The tests then click the flash and switch buttons and check the icon, the flash
 * mode and the lens. A test that installs no camera expects the binding failure toast instead.
 * After each test the process-wide camera provider is shut down, so the next test binds from
 * scratch.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.app.Activity
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import com.dalvarix.camera.yueyan.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.waitOnMain

@RunWith(RobolectricTestRunner::class)
class TakePictureActivityTest {
    @After
    fun shutDownCameraX() {
        // The provider outlives the test; its shutdown finishes on the main looper.
        val done = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication()).get().shutdownAsync()
        waitOnMain("the camera provider") { done.isDone }
    }

    private fun openBound(): TakePictureActivity {
        FakeCameras.install(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(TakePictureActivity::class.java).setup().get()
        // Binding completes asynchronously. Until it does, imageCapture can be null or lack a
        // camera, so the test waits for both before clicking anything.
        waitOnMain("the binding") { capture(activity)?.camera != null }
        return activity
    }

    /**
     * Reads the private field by reflection, so renaming it in the activity makes every test here
     * throw NoSuchFieldException.
     */
    private fun capture(activity: Activity) = TakePictureActivity::class.java.getDeclaredField("imageCapture")
        .apply { isAccessible = true }.get(activity) as ImageCapture?

    @Test
    fun flashButtonSwitchesIconAndCaptureFlashMode() {
        val activity = openBound()
        // A successful binding must not show the failure toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        val light = activity.findViewById<ImageView>(R.id.iv_take_picture_light)
        assertEquals(R.mipmap.icon_take_picture_light, shadowOf(light.drawable).createdFromResId)
        // Each click toggles both the icon and the capture's flash mode, so two clicks return to
        // the plain icon and FLASH_MODE_OFF.
        light.performClick()
        assertEquals(R.mipmap.icon_take_picture_light_on, shadowOf(light.drawable).createdFromResId)
        assertEquals(ImageCapture.FLASH_MODE_ON, capture(activity)!!.flashMode)
        light.performClick()
        assertEquals(R.mipmap.icon_take_picture_light, shadowOf(light.drawable).createdFromResId)
        assertEquals(ImageCapture.FLASH_MODE_OFF, capture(activity)!!.flashMode)
    }

    @Test
    fun switchButtonRebindsWithTheOtherLens() {
        val activity = openBound()
        val front = capture(activity)!!
        // The activity is expected to start on the front lens.
        assertEquals(CameraSelector.LENS_FACING_FRONT, front.camera!!.cameraInfo.lensFacing)
        activity.findViewById<ImageView>(R.id.iv_take_picture_switch).performClick()
        // Switching lenses replaces the ImageCapture, so the wait also requires a different
        // instance. Checking only camera != null could pass on the old front instance before the
        // rebinding happens.
        waitOnMain("the rebinding") { capture(activity) !== front && capture(activity)?.camera != null }
        assertEquals(CameraSelector.LENS_FACING_BACK, capture(activity)!!.camera!!.cameraInfo.lensFacing)
    }

    @Test
    fun noCameraShowsTheFailureToast() {
        // No cameras are installed in this test, so binding is expected to fail and show the
        // failure toast shown below.
        Robolectric.buildActivity(TakePictureActivity::class.java).setup()
        waitOnMain("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("相机绑定失败", ShadowToast.getTextOfLatestToast())
    }
}
