/*
 * Shows message as a short toast on the application context.
 */
package unnamed

import android.widget.Toast
import com.dalvarix.camera.yueyan.CameraApp

object ToastUtils {

    fun show(message: String) {
        Toast.makeText(CameraApp.instance, message, Toast.LENGTH_SHORT).show()
    }
}
