/*
 * Robolectric tests of CameraPreActivity, each opened with a camera type through the launch
 * helper. One test checks the title, message and animation for types 1 to 4. Another checks that
 * the use button opens SelectPictureActivity with the type once camera and image permissions are
 * granted, whether by answering the request or beforehand. A third checks which dialog each
 * refusal shows and what its buttons start. The application's shadow grants or denies permissions,
 * and the activity's shadow records the requested permissions and the started intents.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.waitOnMain

@RunWith(RobolectricTestRunner::class)
class CameraPreActivityTest {
    /**
     * A getter, so each use wraps the current test's application.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachTypeShowsItsTitleMessageAndAnimation() {
        listOf(
            Triple("百变发型", "", Color.rgb(255, 112, 66)),
            Triple("人像漫画", "打卡爆款漫画 一键化身动漫人物", Color.rgb(33, 150, 242)),
            Triple("人像特效", "多种风格特效，自拍更吸睛", Color.rgb(156, 39, 176)),
            Triple("老照片修复", "无损修复高清画质，还原你记忆中的色彩", Color.rgb(77, 176, 79))
        ).forEachIndexed { i, (title, message, colour) ->
            val root = launch(CameraPreActivity::class.java, i + 1).window.decorView
            val lottie = root.findViewById<com.airbnb.lottie.LottieAnimationView>(R.id.lav_camera_pre_lottie)
            waitOnMain("the animation") { lottie.composition != null }
            assertEquals(title to message, text(root, R.id.tv_camera_pre_title) to text(root, R.id.tv_camera_pre_message))
            // The placeholder animation is one disc of the type's colour, drawn in the middle.
            val frame = Bitmap.createBitmap(lottie.width, lottie.height, Bitmap.Config.ARGB_8888)
            lottie.draw(Canvas(frame))
            // Samples the centre pixel and expects the exact colour. For example, a 200 by 200
            // view is read at (100, 100).
            assertEquals(colour, frame.getPixel(lottie.width / 2, lottie.height / 2))
        }
    }

    private fun assertPickerOpened(activity: CameraPreActivity) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(SelectPictureActivity::class.java.name, started.component!!.className)
        // 3 is the type the calling test launches with.
        assertEquals(3, started.getIntExtra("camera_type", 0))
    }

    @Test
    fun useOpensPickerWithTypeWhenGrantedAfterAskingOrBefore() {
        val activity = launch(CameraPreActivity::class.java, 3)
        activity.findViewById<View>(R.id.tv_camera_pre_use).performClick()
        // Only the request is started until the answer comes.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        val asked = shadowOf(activity).lastRequestedPermission
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions; -1 further down is
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
        assertPickerOpened(activity)

        // With both permissions granted beforehand, the click goes to the picker without asking.
        app.grantPermissions(CAMERA, READ_MEDIA_IMAGES)
        activity.findViewById<View>(R.id.tv_camera_pre_use).performClick()
        assertPickerOpened(activity)
    }

    @Test
    fun refusalShowsCameraDialogWhoseSureOpensSettingsOrStorageDialogWhoseCancelOpensNothing() {
        app.denyPermissions(CAMERA, READ_MEDIA_IMAGES)
        val activity = launch(CameraPreActivity::class.java, 1)
        activity.findViewById<View>(R.id.tv_camera_pre_use).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Both permissions are asked for in one request, camera first. The result arrays below
        // follow that order.
        assertArrayEquals(arrayOf(CAMERA, READ_MEDIA_IMAGES), asked.requestedPermissions)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1, -1))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("无法使用相机", text(dialog.window!!.decorView, R.id.tv_request_permission_title))
        // Drops the request intent, so the next read is whatever the sure button starts.
        shadowOf(activity).clearNextStartedActivities()
        dialog.findViewById<View>(R.id.tv_request_permission_sure).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's package through a package: URI.
        assertEquals("package:com.dalvarix.camera.yueyan", settings.dataString)
        assertFalse(dialog.isShowing)

        activity.findViewById<View>(R.id.tv_camera_pre_use).performClick()
        // Camera granted but storage refused, so the storage dialog shows instead of the camera
        // one.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, -1))
        val storage = ShadowDialog.getLatestDialog()
        assertEquals("无法使用存储权限", text(storage.window!!.decorView, R.id.tv_request_permission_title))
        storage.findViewById<View>(R.id.tv_request_permission_cancel).performClick()
        assertFalse(storage.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
