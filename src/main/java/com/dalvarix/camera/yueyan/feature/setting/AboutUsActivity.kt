/*
 * Shows the about screen: a header padded below the status bar, a light status bar style, a back
 * control that closes the screen, and the app's version.
 */
package com.dalvarix.camera.yueyan.feature.setting

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import unnamed.AppUtils
import unnamed.ClickHelper
import unnamed.StatusBarHelper

/** The app's icon, name and version. */
class AboutUsActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_about_us

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(findViewById<RelativeLayout>(R.id.about_us_header))
        StatusBarHelper.setLightStatusBar(this, true)
        ClickHelper.setOnClick(findViewById(R.id.tv_about_us_back)) { finish() }
        // The version gets a V prefix, so an app version of 1.2.0 reads V1.2.0.
        findViewById<TextView>(R.id.tv_about_us_version).text = "V" + AppUtils.getAppVersion()
    }

    override fun initData() {
    }
}
