/*
 * Collects user feedback: a type picked from a radio group, a phone number and free text. The
 * phone number and text are checked, then sent as a FeedbackBean through the feedback API in a
 * coroutine on the main dispatcher, and the screen closes when the reply code is 200. The radio
 * listener writes selectedFeedbackType, and submitting reads it. A single contact Dialog is
 * created on first use and reused after that, and initView wires the status bar, buttons, text
 * watcher and type listener.
 */
package com.dalvarix.camera.yueyan.feature.setting

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import com.dalvarix.camera.yueyan.network.bean.FeedbackBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ApiFactory
import unnamed.AppUtils
import unnamed.DeviceUtils
import unnamed.StatusBarHelper
import unnamed.ToastUtils
import unnamed.ViewUtils

class FeedbackActivity : BaseActivity() {
    // 当前选中的反馈类型
    private var selectedFeedbackType = TYPE_SUGGESTION

    companion object {
        /**
         * A 10- or 12-character input fails this length check before AppUtils.isValidPhone is
         * consulted.
         */
        const val PHONE_LENGTH = 11
        /**
         * Reaching this length only shows a toast; the watcher does not trim or block further
         * input.
         */
        const val MAX_CONTENT_LENGTH = 200
        const val UNSELECTED_COLOR = "#888888"
        const val SELECTED_COLOR = "#383838"
        const val CONTACT_QQ = "10001000"
        const val TYPE_SUGGESTION = 1
        const val TYPE_COMPLAINT = 2
        const val TYPE_BUG = 3
        /**
         * These codes are sent as FeedbackBean.feedbackType, and "other" uses 99 rather than the
         * next number in sequence.
         */
        const val TYPE_OTHER = 99
    }

    override val layoutId: Int
        get() = R.layout.activity_feedback

    override fun initView(savedInstanceState: Bundle?) {
        setupStatusBar()
        setupClickListeners()
        setupContentTextWatcher()
        setupFeedbackTypeListener()
    }

    override fun initData() {
    }

    /**
     * Built lazily by showContactDialog and kept for the activity's lifetime, so repeated taps
     * reuse one instance and copyContactNumber can dismiss it.
     */
    private var contactDialog: Dialog? = null

    /**
     * 设置反馈类型的点击事件
     */
    private fun setupFeedbackTypeListener() {
        findViewById<RadioGroup>(R.id.feedback_type_group).setOnCheckedChangeListener { group, checkedId ->
            updateFeedbackTypeSelection(checkedId)
        }
    }

    /**
     * Each branch stores the type code and passes colours in the fixed order suggestion,
     * complaint, bug, other, with SELECTED_COLOR only in the slot of the checked button. An id
     * matching no branch leaves both the type and the colours unchanged.
     */
    private fun updateFeedbackTypeSelection(checkedId: Int) {
        when (checkedId) {
            R.id.feedback_type_bug -> {
                selectedFeedbackType = TYPE_BUG
                updateFeedbackTypeColors(UNSELECTED_COLOR,UNSELECTED_COLOR,SELECTED_COLOR,UNSELECTED_COLOR)
            }

            R.id.feedback_type_complaint -> {
                selectedFeedbackType = TYPE_COMPLAINT
                updateFeedbackTypeColors(UNSELECTED_COLOR,SELECTED_COLOR,UNSELECTED_COLOR,UNSELECTED_COLOR)
            }

            R.id.feedback_type_suggestion -> {
                selectedFeedbackType = TYPE_SUGGESTION
                updateFeedbackTypeColors(SELECTED_COLOR,UNSELECTED_COLOR,UNSELECTED_COLOR,UNSELECTED_COLOR)
            }

            R.id.feedback_type_other -> {
                selectedFeedbackType = TYPE_OTHER
                updateFeedbackTypeColors(UNSELECTED_COLOR,UNSELECTED_COLOR,UNSELECTED_COLOR,SELECTED_COLOR)
            }
        }
    }
    private fun setupContentTextWatcher() {
        findViewById<EditText>(R.id.feedback_content_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The comparison is >=, so the toast repeats on every change while the text stays
                // at or above 200 characters. For example, deleting from 205 characters to 204
                // shows it again.
                val contentLength = findViewById<EditText>(R.id.feedback_content_input).text.length
                if (contentLength >= MAX_CONTENT_LENGTH) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun setupStatusBar() {
        findViewById<RelativeLayout>(R.id.feedback_header).let {
            // Adds top padding to the header so its content sits below the status bar.
            StatusBarHelper.applyTopPadding(it)
        }
        StatusBarHelper.setLightStatusBar(this, true)
    }

    private fun setupClickListeners() {
        // 返回按钮
        findViewById<ImageView>(R.id.feedback_back_button).setOnClickListener {
            finish()
        }

        // 提交按钮
        findViewById<TextView>(R.id.feedback_submit_button).setOnClickListener {
            handleSubmitFeedback()
        }

        // 联系客服按钮
        findViewById<TextView>(R.id.feedback_contact_service).setOnClickListener {
            showContactDialog()
        }
    }

    private fun showContactDialog() {
        if (contactDialog == null) {
            contactDialog = Dialog(this, R.style.DialogTheme)
        }

        // The content view and both listeners are set again on every call, because the reused
        // dialog gets a fresh view tree from setContentView each time.
        contactDialog?.let { dialog ->
            dialog.setContentView(R.layout.dialog_lxkf)
            dialog.findViewById<View>(R.id.iv_fock).setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<View>(R.id.tv_copy).setOnClickListener {
                copyContactNumber()
            }

            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    private fun copyContactNumber() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("QQ Contact", CONTACT_QQ))
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        // Copying also closes the dialog, so the toast is the only confirmation the user sees.
        contactDialog?.dismiss()
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        return phoneNumber.length == PHONE_LENGTH && AppUtils.isValidPhone(phoneNumber)
    }

    private fun handleSubmitFeedback() {
        // Both inputs are trimmed, so content made only of whitespace becomes empty and is
        // rejected below.
        val phoneInput = findViewById<EditText>(R.id.feedback_phone_input).text.toString().trim()
        val contentInput = findViewById<EditText>(R.id.feedback_content_input).text.toString().trim()

        // 验证输入
        if (!isValidPhoneNumber(phoneInput)) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }

        if (contentInput.isEmpty()) {
            ToastUtils.show("反馈内容不能为空")
            return
        }

        // 构建请求对象
        val feedbackData = FeedbackBean().apply {
            appVersion = AppUtils.getAppVersion()
            deviceId = DeviceUtils.getDeviceId()
            phone = phoneInput
            content = contentInput
            feedbackType = selectedFeedbackType  // 使用当前选中的反馈类型
        }

        // Runs on the main dispatcher so the toasts and finish() happen on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiFactory(1).createFeedbackApi().submitFeedback(feedbackData)
                // Only code 200 counts as success. Any other code, or a thrown exception, keeps
                // the screen open with the input intact for a retry.
                if (response.code == 200) {
                    ToastUtils.show("提交成功")
                    finish()
                } else {
                    ToastUtils.show("提交失败")
                }
            } catch (e: Exception) {
                ToastUtils.show("网络异常，请稍后重试")
            }
        }
    }

    /**
     * 更新反馈类型选中状态
     */
    private fun updateFeedbackTypeColors(suggestionColor: String, complaintColor: String, bugColor: String, otherColor: String) {
        // Every call reapplies all four colours, parsing the hex strings with Color.parseColor, so
        // no button keeps the selected colour from an earlier choice.
        ViewUtils.setTextColor(findViewById<RadioButton>(R.id.feedback_type_suggestion), Color.parseColor(suggestionColor))
        ViewUtils.setTextColor(findViewById<RadioButton>(R.id.feedback_type_complaint), Color.parseColor(complaintColor))
        ViewUtils.setTextColor(findViewById<RadioButton>(R.id.feedback_type_bug), Color.parseColor(bugColor))
        ViewUtils.setTextColor(findViewById<RadioButton>(R.id.feedback_type_other), Color.parseColor(otherColor))
    }
}
