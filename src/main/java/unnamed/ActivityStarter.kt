/*
 * Opens a screen from an activity, with any number of extras, in one call.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import java.io.Serializable

object ActivityStarter {

    /** Opens cls with each pair as an extra. */
    fun startActivity(activity: Activity, cls: Class<*>, extras: Array<out Pair<String, Any?>> = emptyArray()) {
        val intent = Intent(activity, cls)
        // Each value is put in as a Serializable; strings, boxed numbers and null all qualify.
        extras.forEach { (key, value) -> intent.putExtra(key, value as Serializable?) }
        activity.startActivity(intent)
    }
}
