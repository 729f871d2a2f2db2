/*
 * Base of the app's screens: subclasses give a layout id and two setup hooks, and every permission
 * answer the activity receives is passed on to PermissionHelper, which then runs or refuses the
 * callback it stored under that request code.
 */
package com.dalvarix.camera.yueyan.feature.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import unnamed.PermissionHelper

/**
 * Sets the layout, then calls initView and initData. Back runs onBackPressedHandled first and
 * takes its default only when that returns false.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract val layoutId: Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun onBackPressedHandled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // initView runs before initData, so initData can use the views that initView has already
        // found and bound.
        initView(savedInstanceState)
        initData()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!onBackPressedHandled()) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
