package unnamed

import android.content.Context
import android.widget.TextView
import com.dalvarix.camera.yueyan.R

/** Says the picture could not be made; its button closes it. */
class ErrorDialog(context: Context) : AnimatedDialog(context) {

    override fun getLayoutResId(): Int = R.layout.dialog_picture_fail

    override fun initViews() {
        findViewById<TextView>(R.id.tv_picture_fail_sure).setOnClickListener { dismiss() }
    }

    override fun getWidthRatioValue(): Float = 0.8f
}
