/*
 * Sets a TextView's text colour from a packed ARGB colour int.
 */
package unnamed

import android.widget.TextView

object ViewUtils {

    fun setTextColor(view: TextView, color: Int) = view.setTextColor(color)
}
