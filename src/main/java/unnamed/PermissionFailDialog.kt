/*
 * Dialog shown when the user has refused a permission: the type code picks a title and a hint
 * naming the Settings > Apps > app name > Permissions path, and the two buttons run optional
 * callbacks. initViews fills in the text first and then wires the buttons, so callers set onSure
 * and onCancel, directly or through the chainable with methods, before the buttons are tapped.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dalvarix.camera.yueyan.R

class PermissionFailDialog(context: Context, private val type: Int) :
    AnimatedDialog(context){
    private val layoutId: Int = R.layout.dialog_request_permission_fail

    /**
     * The type codes passed to the constructor that showPermissionText switches on.
     */
    companion object{
        /**
         * 存储权限取消
         */
        const val TYPE_STORAGE = 1

        /**
         * 相机权限取消
         */
        const val TYPE_CAMERA = 2

        /**
         * 位置权限取消
         */
        const val TYPE_LOCATION = 3

        /**
         * 存储权限取消
         */
        const val TYPE_STORAGE_ALT = 4

    }

    /**
     * Optional; a null callback is skipped, but the dialog still closes.
     */
    var onSure: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    /**
     * The callback runs before dismiss, so it can still read the dialog's state.
     */
    private fun onSureClick(view: View) {
        onSure?.invoke()
        dismiss()
    }

    private fun onCancelClick(view: View) {
        onCancel?.invoke()
        dismiss()
    }

    /**
     * The views are looked up by id, so this must run after the layout is inflated, as initViews
     * does.
     */
    fun bindClickListeners() {
        findViewById<TextView>(R.id.tv_request_permission_sure).setOnClickListener(this::onSureClick)
        findViewById<TextView>(R.id.tv_request_permission_cancel).setOnClickListener(this::onCancelClick)
    }

    private fun showPermissionText(){
        val name = context.getString(R.string.app_name)
        // A type outside the four codes leaves the layout's own text unchanged.
        when(type){
            TYPE_STORAGE -> {
                findViewById<TextView>(R.id.tv_request_permission_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.tv_request_permission_content).text = "在【设置】>【应用程序】>【$name】>【权限】>【存储】中启用照片存储权限"
            }
            TYPE_CAMERA -> {
                findViewById<TextView>(R.id.tv_request_permission_title).text = "无法使用相机"
                findViewById<TextView>(R.id.tv_request_permission_content).text = "在【设置】>【应用程序】>【$name】>【权限】>【相机】中启用照相机"
            }
            TYPE_LOCATION -> {
                findViewById<TextView>(R.id.tv_request_permission_title).text = "无法使用位置权限"
                findViewById<TextView>(R.id.tv_request_permission_content).text = "在【设置】>【应用程序】>【$name】>【权限】>【位置】中启用位置权限"
            }
            // Shows the same title and hint as TYPE_STORAGE.
            TYPE_STORAGE_ALT -> {
                findViewById<TextView>(R.id.tv_request_permission_title).text = "无法使用存储权限"
                findViewById<TextView>(R.id.tv_request_permission_content).text = "在【设置】>【应用程序】>【$name】>【权限】>【存储】中启用照片存储权限"
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(){
        showPermissionText()
        bindClickListeners()
    }

    override fun getLayoutResId(): Int = layoutId

    /**
     * The width ratio handed to AnimatedDialog.
     */
    override fun getWidthRatioValue(): Float = 0.8f

    /**
     * Returns this dialog so calls can be chained before it is shown.
     */
    fun withOnSure(action: () -> Unit): PermissionFailDialog {
        onSure = action
        return this
    }

    fun withOnCancel(action: () -> Unit): PermissionFailDialog {
        onCancel = action
        return this
    }

}
