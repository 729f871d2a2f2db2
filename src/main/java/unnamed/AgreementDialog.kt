/*
 * Shows a full-width agreement dialog whose text holds two tappable links, and reports the user's
 * choice through an optional listener. The companion's show sets the activity as owner, which
 * onKeyDown needs to finish that activity on back. onCreate inflates the layout, then sets up the
 * window, then fills the views. Link taps go through AgreementRouter, which stores a preference
 * flag before opening a web page. The agree and cancel buttons notify the listener and dismiss.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.dalvarix.camera.yueyan.R

/**
 * When listener is null, agree and cancel only dismiss the dialog.
 */
class AgreementDialog(context: Context, private val listener: OnAgreementListener? = null) : Dialog(context, R.style.TransparentDialogTheme) {
    init {
        // The title bar must be removed before any content is set, so it runs in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The layout must be inflated first, because setupContent finds its views by id.
        this.setContentView(R.layout.dialog_splash_agreement)
        this.setupWindow()
        this.setupContent()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key finishes the owner activity instead of dismissing the dialog, and does
        // nothing if no owner activity was set.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }


    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            // The width fills the screen while the height follows the content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // With onKeyDown, this means the dialog closes only through its two buttons or when back
        // finishes the activity.
        this.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("SetTextI18n")
    private fun setupContent() {
        val appName = context.getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_agreement_title).text = "欢迎使用" + appName
        val agreementText = buildAgreementText(appName)
        val tvDesc = findViewById<TextView>(R.id.tv_agreement_desc)



        // LinkMovementMethod routes taps to the ClickableSpans, and without it the links draw but
        // do nothing. The transparent highlight hides the box drawn behind a pressed link.
        tvDesc.movementMethod = LinkMovementMethod.getInstance()
        tvDesc.highlightColor = Color.TRANSPARENT
        tvDesc.text = agreementText

        // Both handlers notify the listener before dismissing, so listener code runs while the
        // dialog is still showing.
        findViewById<View>(R.id.tv_splash_agreement_cancel).setOnClickListener { onCancelClick(this, it) }
        findViewById<View>(R.id.tv_splash_agreement_agree).setOnClickListener { onAgreeClick(this, it) }
    }

    /** 用户点击同意按钮 */
    private fun onAgreeClick(dialog: AgreementDialog, view: View) {
        dialog.listener?.onAgree()
        dialog.dismiss()
    }

    /** 用户点击取消按钮 */
    private fun onCancelClick(dialog: AgreementDialog, view: View) {
        dialog.listener?.onCancel()
        dialog.dismiss()
    }

    /** 构造协议文本与点击span */
    private fun buildAgreementText(appName: String): CharSequence {
        val s = SpannableStringBuilder()

        // The inserted app name changes the text length, so span offsets are read from s.length as
        // each link is appended.
        s.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，")
            .append(appName)
            .append(" 为拍摄美化类APP，基本功能服务为“拍摄、美颜、滤镜”。")
        s.append("\n\n")
        s.append("在您使用我们产品前，请仔细阅读")

        // 隐私政策
        val privacySpan = createLinkSpan("privacy", AgreementRouter::showPrivacy)
        // The start is taken before the append and the end is s.length just after it, so both
        // spans cover exactly the bracketed title.
        val privacyStart = s.length
        val privacyColorSpan = ForegroundColorSpan(Color.parseColor("#3257FF"))
        val privacyColorStart = s.length
        s.append("《隐私政策》")
        s.setSpan(privacyColorSpan, privacyColorStart, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // With an exclusive end, text appended right after, such as "和", stays outside the link.
        s.setSpan(privacySpan, privacyStart, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        s.append("和")

        // 用户协议
        val userSpan = createLinkSpan("user_agreement", AgreementRouter::showAgreement)
        val userStart = s.length
        val userColorSpan = ForegroundColorSpan(Color.parseColor("#3257FF"))
        val userColorStart = s.length
        s.append("《用户服务协议》")
        s.setSpan(userColorSpan, userColorStart, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        s.setSpan(userSpan, userStart, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        s.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")


        return s
    }

    /** 创建 ClickableSpan */
    private fun createLinkSpan(tag: String, action: (Context) -> Unit): ClickableSpan {
        // On tap, the span runs the given action with the dialog's context, and it draws its text
        // underlined.
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                action.invoke(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#298EE7") // 链接色
                ds.isUnderlineText = true
            }
        }
    }

    /** 协议弹窗结果回调 */
    interface OnAgreementListener {
        /** 用户点击同意按钮 */
        fun onAgree()
        /** 用户点击取消按钮 */
        fun onCancel()
    }

    /** 协议跳转 */
    object AgreementRouter {
        fun showAgreement(context: Context) {
            // Both routes set the same flag to true, so the flag records that a link was opened,
            // not which one.
            PreferenceStore.put("agreementDialogIsClick",true)
            WebPageLauncher.launch(context,"app_user_agreement","用户协议",0,0)
            }

        fun showPrivacy(context: Context) {
            PreferenceStore.put("agreementDialogIsClick",true)
            WebPageLauncher.launch(context,"privacy_user_agreement","隐私协议",0,0)
        }
    }

    companion object AgreementDialogLauncher {
        /**
         * Setting ownerActivity before show gives onKeyDown an activity to finish.
         */
        fun show(activity: Activity, listener: OnAgreementListener? = null) {
            AgreementDialog(activity, listener).apply {
                ownerActivity = activity
                show()
            }
        }
    }

}
