package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutId(); showVersionName runs after the subclass's onViewCreated, each time the
 * view is made.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun showVersionName() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        showVersionName()
    }
}
