package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * The two status-bar actions: pad a header by the status bar's height, and let a page draw under
 * a transparent status bar, with dark icons on a light page.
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
}
