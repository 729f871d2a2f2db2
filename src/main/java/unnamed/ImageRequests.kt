/*
 * Hands out Glide's request manager bound to an activity, so loads follow that activity's
 * lifecycle.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Image loading: Glide does it. */
object ImageRequests {

    fun with(activity: FragmentActivity): RequestManager = Glide.with(activity)
}
