/*
 * Shows one web page inside the app; the caller puts the title and the choice of page into the
 * intent through WebPageLauncher, and this screen only reads them back.
 */
package com.dalvarix.camera.yueyan.feature.setting

import android.os.Bundle
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import unnamed.ClickHelper
import unnamed.StatusBarHelper
import unnamed.WebPageLauncher

/** A page with back, its title and a WebView; WebPageLauncher says which page. */
class WebPageActivity : BaseActivity() {

    override val layoutId: Int
        get() = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(findViewById<RelativeLayout>(R.id.web_page_header))
        StatusBarHelper.setLightStatusBar(this, true)
        ClickHelper.setOnClick(findViewById(R.id.tv_web_page_back)) { finish() }
        // If the title extra is absent, the text view gets null and shows no title.
        findViewById<TextView>(R.id.tv_web_page_title).text = intent.getStringExtra(WebPageLauncher.EXTRA_TITLE)
        // The URL comes from WebPageLauncher.pageUrl reading this same intent.
        findViewById<WebView>(R.id.wv_web_page).loadUrl(WebPageLauncher.pageUrl(intent))
    }

    override fun initData() {
    }
}
