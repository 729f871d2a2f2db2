package unnamed

import android.view.View

/** One click handling, reached as setOnClick, bind or the setClickListener extension. */
object ClickHelper {

    interface ClickListener {
        fun onClick()
    }

    fun setOnClick(view: View, action: () -> Unit) {
        view.setOnClickListener { action() }
    }

    fun bind(view: View, listener: ClickListener) = setOnClick(view) { listener.onClick() }

    fun View.setClickListener(action: () -> Unit) = setOnClick(this, action)
}
