package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the app's live activities, registered by CameraApp, so that exit can finish them all.
 */
object AppManager : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    /** Finishes every activity of the app, which ends it. */
    fun exit() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
