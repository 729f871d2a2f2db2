/*
 * Keeps boolean settings in one private SharedPreferences file. A key that was never put reads as
 * false, and put saves through apply, so the disk write happens in the background.
 */
package unnamed

import android.content.Context
import com.dalvarix.camera.yueyan.CameraApp

/** The app's settings, in one SharedPreferences file. */
object PreferenceStore {

    private val preferences
        get() = CameraApp.instance.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)
}
