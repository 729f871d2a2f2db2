package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * The two status-bar actions: pad a header by the status bar's height, and let a page draw under
 * a transparent status bar, with dark icons on a light page. The other names hand on to them.
 */
object StatusBarHelper {

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun applyTopPadding(header: View) {
        val resources = header.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        header.setPadding(header.paddingLeft, header.paddingTop + height, header.paddingRight, header.paddingBottom)
    }

    @Suppress("DEPRECATION")
    fun setLightStatusBar(activity: Activity, darkFont: Boolean) {
        activity.window.statusBarColor = Color.TRANSPARENT
        val layout = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        activity.window.decorView.systemUiVisibility =
            if (darkFont) layout or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else layout
    }

    fun applyTo(header: View) = applyTopPadding(header)
    fun applyPadding(header: View) = applyTopPadding(header)
    fun setupHeader(header: View) = applyTopPadding(header)
    fun setHeaderPadding(header: View) = applyTopPadding(header)
    fun fitLayout(header: View) = applyTopPadding(header)
    fun addStatusBarPadding(header: View) = applyTopPadding(header)
    fun setup(activity: Activity, darkFont: Boolean) = setLightStatusBar(activity, darkFont)
    fun setStatusBarMode(activity: Activity, darkFont: Boolean) = setLightStatusBar(activity, darkFont)
}

typealias StatusBarUtil = StatusBarHelper

/** Builder form: StatusBarUtils.with(activity).setDarkFont(true).init(). */
class StatusBarUtils private constructor(private val activity: Activity) {

    private var darkFont = false

    fun setDarkFont(darkFont: Boolean) = apply { this.darkFont = darkFont }

    fun init() = StatusBarHelper.setLightStatusBar(activity, darkFont)

    companion object {
        fun with(activity: Activity) = StatusBarUtils(activity)
    }
}
