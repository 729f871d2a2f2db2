package unnamed

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.setting.AboutUsActivity
import com.dalvarix.camera.yueyan.feature.setting.FeedbackActivity

class MineFragment : BaseFragment() {

    /**
     * The three dialogs start null and are created on the first click that needs them, so later
     * clicks show the same instance.
     */
    private var revokeDialog: RevokeAgreementDialog? = null
    private var logoutDialog: ConfirmDialog? = null
    private var deregisterDialog: ConfirmDialog? = null
    /**
     * Bound to the main looper, so exitRunnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared runnable, so both exit flows schedule the same instance.
     */
    private val exitRunnable = Runnable { exitApp() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val clHeader: FrameLayout = requireView().findViewById(R.id.cl_header)
        StatusBarHelper.applyTopPadding(clHeader)
        StatusBarHelper.setLightStatusBar(requireActivity(),true)

        // 为版权文本添加下划线样式
        val tvCopyright: TextView = requireView().findViewById(R.id.tv_copyright_text)
        // The underline flag is added to the existing paint flags, which stay.
        tvCopyright.paintFlags = tvCopyright.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvCopyright.setOnClickListener{onCopyrightClick(it)}

        // 版本更新点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_version_update).setOnClickListener{onVersionUpdateClick(it)}
        // 意见反馈点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_feedback).setOnClickListener{onFeedbackClick(it)}
        // 关于我们点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_about_us).setOnClickListener{onAboutUsClick(it)}
        // 用户协议点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener{onUserAgreementClick(it)}
        // 隐私政策点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_privacy_policy).setOnClickListener{onPrivacyPolicyClick(it)}
        // 撤销协议点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_revoke_agreement).setOnClickListener{onRevokeAgreementClick(it)}
        // 账号注销控制（vivo 隐藏）
        val brand = DeviceInfo.getBrand(requireActivity())
        // The match is case-sensitive, so a brand string of "vivo" hides the row but "Vivo" does
        // not.
        if (brand.contains("vivo")) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_account_deletion).visibility = View.GONE
        }
        // 账号注销点击事件
        requireView().findViewById<ConstraintLayout>(R.id.cl_account_deletion).setOnClickListener{onAccountDeletionClick(it)}
    }

    // 版权点击事件
    fun onCopyrightClick(view: View) {
        // This call passes a full URL with pageType 1, while the agreement handlers pass a plain
        // key with isRemote 0 and pageType 0.
        WebPageLauncher.launch(
            context = requireActivity(),
            identifier = "https://beian.miit.gov.cn/#/Integrated/recordQuery",
            title = "ICP/IP地址/域名信息备案管理系统",
            pageType = 1
        )
    }

    // 账号注销点击事件
    fun onAccountDeletionClick(view: View) {
        if (logoutDialog == null) {
            logoutDialog = ConfirmDialog(requireActivity(), 0)
        }
        // The listener is assigned on every click, whether the dialog was just created or reused.
        logoutDialog?.setOnConfirmListener {
            showDeregisterDialog()
        }
        logoutDialog?.show()
    }

    // 关于我们点击事件
    fun onAboutUsClick(view: View) {
        ActivityStarter.startActivity(requireActivity(), AboutUsActivity::class.java)
    }

    // 意见反馈点击事件
    fun onFeedbackClick(view: View) {
        ActivityStarter.startActivity(requireActivity(), FeedbackActivity::class.java)
    }

    // 撤销协议点击事件
    fun onRevokeAgreementClick(view: View) {
        if (revokeDialog == null) {
            revokeDialog = RevokeAgreementDialog(requireActivity())
        }
        revokeDialog?.setOnRevokedListener {
            ToastUtils.show("已撤销协议，3s后将自动退出应用")
            // The app exits 3000 ms after the revoke is confirmed, which gives the toast time to
            // be read.
            handler.postDelayed(exitRunnable, 3000)
        }
        revokeDialog?.show()
    }

    // 隐私政策点击事件
    fun onPrivacyPolicyClick(view: View) {
        WebPageLauncher.launch(
            context = requireActivity(),
            identifier = "privacy_user_agreement",
            title = "隐私协议",
            isRemote = 0,
            pageType = 0
        )
    }

    private fun exitApp() {
        // Clears every pending post on this handler. If both the revoke and the deregister flows
        // scheduled an exit, the first run removes the second.
        handler.removeCallbacksAndMessages(null)
        PreferenceStore.put("app_splash_config", false)
        AppManager.exit()
    }

    // 用户协议点击事件
    fun onUserAgreementClick(view: View) {
        WebPageLauncher.launch(
            context = requireActivity(),
            identifier = "app_user_agreement",
            title = "用户协议",
            isRemote = 0,
            pageType = 0
        )
    }

    // 版本更新点击事件
    fun onVersionUpdateClick(view: View) {
        ToastUtils.show("您已是最新版本")
    }

    /**
     * This is the second confirmation step and is reached only from the type-0 dialog's confirm
     * listener.
     */
    private fun showDeregisterDialog() {
        if (deregisterDialog == null) {
            deregisterDialog = ConfirmDialog(requireActivity(), 1)
        }
        deregisterDialog?.setOnConfirmListener {
            ToastUtils.show("已注销，3s后将自动退出应用")
            handler.postDelayed(exitRunnable, 3000)
        }
        deregisterDialog?.show()
    }

    override fun showVersionName() {
        val packageInfo = requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)
        // Prefixes the package's versionName, so a versionName of "1.2.0" is shown as "V1.2.0".
        requireView().findViewById<TextView>(R.id.tv_version_code).text = "V" + packageInfo.versionName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
