package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

/** Finds views: the view group behind a ViewManager, and a child of it by index. */
class ViewFinder {
    fun getView(manager: ViewManager): ViewGroup = manager as ViewGroup

    /** The child at [index], or null outside the children. */
    fun getChild(view: ViewGroup, index: Int): View? = view.getChildAt(index)
}
