package unnamed

import android.content.Context
import com.dalvarix.camera.yueyan.R

/** A spinner shown while a picture is being made; it can't be cancelled, only dismissed. */
class LoadingDialog(context: Context) : AnimatedDialog(context) {

    override fun getLayoutResId(): Int = R.layout.dialog_picture_loading

    override fun initViews() {
    }

    override fun getWidthRatioValue(): Float = 0f
}
