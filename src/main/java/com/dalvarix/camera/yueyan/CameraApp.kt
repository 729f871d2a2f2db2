package com.dalvarix.camera.yueyan

import android.app.Application
import unnamed.AppManager

/**
 * The context of the helpers that are called without one, and the source of AppManager's list of
 * live activities.
 */
class CameraApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppManager)
    }

    companion object {
        lateinit var instance: CameraApp
            private set
    }
}
