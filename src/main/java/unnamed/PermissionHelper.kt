package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions and runs onGranted once all are held. The answer arrives through
 * the activity's onRequestPermissionsResult (BaseActivity hands it on); a refusal shows
 * PermissionFailDialog, whose sure button opens the app's settings page.
 */
object PermissionHelper {

    private val pending = mutableMapOf<Int, () -> Unit>()

    /**
     * Taking pictures and reading the gallery: READ_MEDIA_IMAGES from SDK 33, storage before.
     * Saving into DCIM also needs WRITE_EXTERNAL_STORAGE up to SDK 28.
     */
    fun getPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        pending[requestCode] = onGranted
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val onGranted = pending.remove(requestCode) ?: return
        // An empty answer means the request was interrupted: nothing was granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        val cameraRefused = permissions.indices.any {
            permissions[it] == Manifest.permission.CAMERA && grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED
        }
        val type = if (cameraRefused) PermissionFailDialog.TYPE_CAMERA else PermissionFailDialog.TYPE_STORAGE
        PermissionFailDialog(activity, type).withOnSure {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }.show()
    }
}
