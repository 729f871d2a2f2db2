/*
 * Builds an activity of the given class with a "camera_type" extra and runs it through
 * Robolectric's full setup (create, start and resume) before returning it.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.app.Activity
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

fun <T : Activity> launch(cls: Class<T>, type: Int): T =
    Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra("camera_type", type)).setup().get()
