/*
 * Uses CameraApp.instance, so callers need no context, but it must not run before
 * CameraApp.onCreate sets it.
 */
package unnamed

import android.annotation.SuppressLint
import android.provider.Settings
import com.dalvarix.camera.yueyan.CameraApp

object DeviceUtils {

    /** The device's ANDROID_ID. */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String? =
        Settings.Secure.getString(CameraApp.instance.contentResolver, Settings.Secure.ANDROID_ID)
}
