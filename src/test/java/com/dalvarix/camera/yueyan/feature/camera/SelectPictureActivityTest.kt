/*
 * Robolectric tests that drive SelectPictureActivity through its gallery and camera buttons. Each
 * test catches the intent the activity starts for a result, answers it with receiveResult, and
 * checks the screen the activity opens next. The camera_type set by launch decides that screen: 2
 * leads to RxmhActivity and 4 to LzpxfActivity. assertOpened is the shared final check of the
 * class, the "selected_image" path and the camera_type that is passed on.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.dalvarix.camera.yueyan.R
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectPictureActivityTest {
    /**
     * getIntExtra falls back to 0 when "camera_type" is missing, so the check relies on the tests
     * launching with non-zero types such as 2 and 4.
     */
    private fun assertOpened(started: Intent, screen: String, path: String, type: Int) {
        assertEquals("com.dalvarix.camera.yueyan.feature.camera.$screen", started.component!!.className)
        assertEquals(path, started.getStringExtra("selected_image"))
        assertEquals(type, started.getIntExtra("camera_type", 0))
    }

    @Test
    fun galleryPictureOpensFeatureScreenWithItsPath() {
        val activity = launch(SelectPictureActivity::class.java, 2)
        activity.findViewById<View>(R.id.tv_select_picture_gallery).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)

        val picked = Uri.parse("content://media/external/images/media/42")
        // Gives the picked content URI the bytes "jpeg", so the check on the next lines can tell
        // that the activity copied the content into a file of its own and passed that file's path
        // rather than the URI.
        shadowOf(activity.contentResolver).registerInputStream(picked, "jpeg".byteInputStream())
        // Returns the picked URI as the data of an OK result to the pick request, which is where a
        // gallery app puts its choice.
        shadowOf(activity).receiveResult(pick, RESULT_OK, Intent().setData(picked))
        val started = shadowOf(activity).nextStartedActivity
        val path = started.getStringExtra("selected_image")!!
        assertEquals("jpeg", File(path).readText())
        assertOpened(started, "RxmhActivity", path, 2)

        // The back icon is expected to finish the activity.
        activity.findViewById<View>(R.id.iv_select_picture_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cameraOpensTakePictureWhosePathOpensFeatureScreen() {
        val activity = launch(SelectPictureActivity::class.java, 4)
        activity.findViewById<View>(R.id.tv_select_picture_camera).performClick()
        val take = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(TakePictureActivity::class.java.name, take.component!!.className)

        // The camera screen answers with a plain path in the "imageUri" string extra, not as
        // intent data, and the activity is expected to pass that path on unchanged.
        shadowOf(activity).receiveResult(take, RESULT_OK, Intent().putExtra("imageUri", "/sdcard/DCIM/1.png"))
        assertOpened(shadowOf(activity).nextStartedActivity, "LzpxfActivity", "/sdcard/DCIM/1.png", 4)
    }
}
