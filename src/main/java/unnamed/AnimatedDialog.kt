/*
 * Provides an abstract dialog that subclasses fill with a layout and views, and can optionally
 * animate on entry and exit. onCreate inflates getLayoutResId, makes the window background
 * transparent with a half dim, sizes it through calculateWidth, blocks cancelling, then calls
 * initViews. When attached, the width is applied again and the set from createEnterAnimator, if
 * any, starts. dismiss plays the set from createExitAnimator before closing, and dismissDirectly
 * is the path that actually closes the window.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.Window
import com.dalvarix.camera.yueyan.R

/**
 * 抽象基础对话框
 * @param context 上下文
 */
abstract class AnimatedDialog(context: Context) : Dialog(context, R.style.BaseNewDialog) {

    // 基础配置
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    /**
     * At or below 0 the width wraps content, and at or above 1 it matches the parent; 0.85 on a
     * 1080 px wide screen gives 918 px.
     */
    var widthRatio: Float = 0.85f
    val hostContext: Context = context

    // 显示宽度比例
    open fun getWidthRatioValue(): Float = widthRatio

    // 布局资源ID
    abstract fun getLayoutResId(): Int

    // 初始化视图
    abstract fun initViews()

    // 入场动画
    open fun createEnterAnimator(): AnimatorSet? = null

    // 退场动画
    open fun createExitAnimator(): AnimatorSet? = null

    // 动画生命周期构建
    private fun createAnimationListener(
        onStart: (Animator) -> Unit = {},
        onEnd: (Animator) -> Unit = {},
        onCancel: (Animator) -> Unit = {},
        onRepeat: (Animator) -> Unit = {}
    ) = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = onStart(animation)
        override fun onAnimationEnd(animation: Animator) = onEnd(animation)
        override fun onAnimationCancel(animation: Animator) = onCancel(animation)
        override fun onAnimationRepeat(animation: Animator) = onRepeat(animation)
    }

    // 动画资源
    var enterAnimator: AnimatorSet? = null
    /**
     * Recreated on every dismiss call, and each new set gets its own closing listener.
     */
    var exitAnimator: AnimatorSet? = null

    // 生命周期
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 布局资源ID
        require(getLayoutResId() > 0) { "Layout resource ID must be defined" }
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutResId())
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes = attributes.apply {
                width = calculateWidth()
                dimAmount = 0.5f
            }
        }

        // 禁止点击外部取消对话框
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // 初始化视图
        initViews()
    }

    private fun calculateWidth(): Int {
        val ratio = getWidthRatioValue()
        return when {
            ratio <= 0 -> ViewGroup.LayoutParams.WRAP_CONTENT
            ratio >= 1 -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> (displayMetrics.widthPixels * ratio).toInt()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // 设置窗口尺寸
        window?.setAttributes(window?.attributes?.apply {
            width = calculateWidth()
        })

        // 执行入场动画
        enterAnimator = createEnterAnimator()
        // If the enter animation is cancelled, the dialog closes at once without its exit
        // animation.
        enterAnimator?.apply {
            addListener(
                createAnimationListener(
                onEnd = {},
                onCancel = { // 动画取消后的操作
                    dismissDirectly()
                }
            ))
            start()
        }
    }

    override fun dismiss() {
        // 执行退场动画
        exitAnimator = createExitAnimator()
        // Without an exit animator the dialog closes immediately.
        if (exitAnimator == null) {
            dismissDirectly()
            return
        }
        exitAnimator?.apply {
            addListener(
                createAnimationListener(
                onEnd = { dismissDirectly() },
                onCancel = { dismissDirectly() }
            ))
            start()
        }
    }

    /**
     * Calls Dialog.dismiss directly, skipping any exit animation.
     */
    fun dismissDirectly() {
        super.dismiss()
    }


}
