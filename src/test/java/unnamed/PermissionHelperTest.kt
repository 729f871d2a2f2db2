package unnamed

import android.Manifest
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.camera.SelectPictureActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    @Test
    fun answerRunsOnGrantedOnlyWhenAllGrantedElseShowsTheRefusedType() {
        val activity = Robolectric.buildActivity(SelectPictureActivity::class.java).setup().get()
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        var runs = 0
        PermissionHelper.requestPermissions(activity, asked, 7) { runs++ }
        assertEquals(0, runs)
        activity.onRequestPermissionsResult(7, asked, intArrayOf(0, 0))
        assertEquals(1, runs)
        assertNull(ShadowDialog.getLatestDialog())

        // Storage refused: the storage dialog, whose cancel closes it and opens nothing.
        PermissionHelper.requestPermissions(activity, asked, 7) { runs++ }
        activity.onRequestPermissionsResult(7, asked, intArrayOf(0, -1))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("无法使用存储权限", dialog.findViewById<TextView>(R.id.tv_request_permission_title).text)
        shadowOf(activity).clearNextStartedActivities()
        dialog.findViewById<TextView>(R.id.tv_request_permission_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, runs)
    }
}
