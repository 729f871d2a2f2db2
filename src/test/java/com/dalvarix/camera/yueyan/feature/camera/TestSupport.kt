package com.dalvarix.camera.yueyan.feature.camera

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper while background work (Lottie's loader, CameraX's threads) posts back. */
fun settle(done: () -> Boolean = { false }) {
    repeat(30) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(100)
    }
}

fun <T : Activity> launch(cls: Class<T>, type: Int): T =
    Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("camera_type", type)).setup().get()
