package unnamed

import android.content.Context
import android.widget.TextView
import com.dalvarix.camera.yueyan.R

/**
 * A message with cancel and confirm; confirm runs the listener and closes. type picks the message:
 * 0 asks to delete the account, 1 confirms it, 2 revokes the agreement.
 */
open class ConfirmDialog(context: Context, private val type: Int) : AnimatedDialog(context) {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun getLayoutResId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.tv_confirm_message).text = MESSAGES[type]
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            onConfirm?.invoke()
            dismiss()
        }
    }

    companion object {
        private val MESSAGES = arrayOf(
            "确定要注销账号吗？",
            "注销后账号数据将无法恢复，确定继续注销吗？",
            "撤销同意后将退出应用，下次启动需重新同意协议，确定撤销吗？"
        )
    }
}

class RevokeAgreementDialog(context: Context) : ConfirmDialog(context, 2) {

    fun setOnRevokedListener(listener: () -> Unit) = setOnConfirmListener(listener)
}
