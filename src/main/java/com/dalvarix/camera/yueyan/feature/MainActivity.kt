/*
 * Hosts two fragments in one container, switched by two bottom tabs, and exits only when back is
 * pressed twice within two seconds. initView runs initializeFragments before setDefaultFragment;
 * that order matters because setDefaultFragment dereferences cameraFragment with !!, and
 * initializeFragments always leaves it non-null. Each tab click goes through switchToFragment,
 * which hides every cached fragment, resets both tabs to their normal look, then adds or shows the
 * target and marks its tab selected. The cached fragment fields and each tab layout's isSelected
 * flag are the state shared between these steps.
 */
package com.dalvarix.camera.yueyan.feature

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import unnamed.CameraFragment
import unnamed.MineFragment
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class MainActivity : BaseActivity() {

    // Fragment实例缓存，避免重复创建
    private var mineFragment: MineFragment? = null
    /**
     * After initView this is always non-null, while mineFragment stays null until the first mine
     * tab click unless a restored one was found.
     */
    private var cameraFragment: CameraFragment? = null

    companion object {
        const val INACTIVE_TAB_COLOR = "#C4C4C4"
        /**
         * Compared with a strict greater-than, so a second press exactly 2000 ms after the first
         * still exits.
         */
        const val BACK_PRESS_INTERVAL_MS = 2000L
    }

    // 双击退出相关变量
    private var lastBackPressTime = 0L

    override val layoutId: Int
        get() = R.layout.activity_main

    override fun onBackPressedHandled(): Boolean {
        handleBackPress()
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        initializeFragments()
        setupBottomNavigation()
        setDefaultFragment()
    }

    override fun initData() {

    }

    private fun handleBackPress() {
        val currentTime = System.currentTimeMillis()
        // lastBackPressTime starts at 0, so the first press always shows the toast. Example: last
        // press at 10000 ms and this one at 11500 ms gives 1500, which is not above 2000, so the
        // activity finishes.
        if (currentTime - lastBackPressTime > BACK_PRESS_INTERVAL_MS) {
            ToastUtils.show("请再按一次退出程序")
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    // 初始化Fragment
    private fun initializeFragments() {
        // A recreated activity gets its fragments back from the fragment manager: reuse those.
        cameraFragment = supportFragmentManager.fragments.filterIsInstance<CameraFragment>().firstOrNull()
        mineFragment = supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()
        // Only the camera fragment is created eagerly; the mine fragment is created lazily by its
        // tab's provider.
        if (cameraFragment == null) {
            cameraFragment = CameraFragment()
        }
    }

    private fun setupBottomNavigation() {
        setupCameraTabClickListener()
        setupMineTabClickListener()
    }

    private fun setupCameraTabClickListener() {
        findViewById<ConstraintLayout>(R.id.ll_one).setOnClickListener {
            onCameraTabClick(it)
        }
    }

    private fun setupMineTabClickListener() {
        findViewById<ConstraintLayout>(R.id.ll_two).setOnClickListener {
            onMineTabClick(it)
        }
    }

    private fun setDefaultFragment() {
        val ft = supportFragmentManager.beginTransaction()
        // The camera tab starts selected, so a restored mine tab is hidden again.
        mineFragment?.let { ft.hide(it) }
        // A restored camera fragment is already added, so it is only shown; adding the same
        // instance a second time makes the fragment manager throw.
        if (cameraFragment!!.isAdded) ft.show(cameraFragment!!) else ft.add(R.id.fl_container, cameraFragment!!)
        ft.commit()

        // 设置默认选中状态
        val tvOne = findViewById<TextView>(R.id.tv_one)
        val ivOne = findViewById<ImageView>(R.id.iv_one)
        val llOne = findViewById<ConstraintLayout>(R.id.ll_one)

        updateTabAppearance(tvOne, ivOne, llOne, R.mipmap.icon_xj_selected)
    }

    private fun onCameraTabClick(view: View) {
        // An already selected tab returns early, so repeated taps start no transaction.
        if (findViewById<ConstraintLayout>(R.id.ll_one).isSelected) return

        switchToFragment(
            fragment = cameraFragment,
            selectedIconRes = R.mipmap.icon_xj_selected,
            tabLayout = findViewById(R.id.ll_one),
            tabText = findViewById(R.id.tv_one),
            tabIcon = findViewById(R.id.iv_one)
        ) {
            // The provider fills the cache field, so hideAllFragments and later clicks see the
            // same instance.
            if (cameraFragment == null) {
                cameraFragment = CameraFragment()
            }
            cameraFragment!!
        }
    }

    private fun onMineTabClick(view: View) {
        if (findViewById<ConstraintLayout>(R.id.ll_two).isSelected) return

        switchToFragment(
            fragment = mineFragment,
            selectedIconRes = R.mipmap.icon_wd_selected,
            tabLayout = findViewById(R.id.ll_two),
            tabText = findViewById(R.id.tv_two),
            tabIcon = findViewById(R.id.iv_two)
        ) {
            if (mineFragment == null) {
                mineFragment = MineFragment()
            }
            mineFragment!!
        }
    }

    /**
     * 通用的Fragment切换方法
     */
    private fun switchToFragment(
        fragment: Fragment?,
        selectedIconRes: Int,
        tabLayout: View,
        tabText: TextView,
        tabIcon: ImageView,
        fragmentProvider: () -> Fragment
    ) {
        // 首先获取FragmentManager
        val fm = supportFragmentManager

        // 开始事务，隐藏所有Fragment
        val ft = fm.beginTransaction()
        hideAllFragments(ft)
        resetTabStates()

        // 设置状态栏
        configureStatusBar()

        // The fragment argument holds the field's value from before the provider ran. For example,
        // on the first mine click it is null, so the newly created fragment is added to
        // fl_container; on later clicks it is non-null and is only shown.
        val targetFragment = fragmentProvider()
        if (fragment == null) {
            ft.add(R.id.fl_container, targetFragment)
        } else {
            ft.show(targetFragment)
        }

        // 更新Tab样式
        updateTabAppearance(tabText, tabIcon, tabLayout, selectedIconRes)

        // 显示目标Fragment
        ft.commit()
    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        cameraFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
    }

    /**
     * The four lists are parallel: index 0 is the camera tab and index 1 is the mine tab, so
     * normalIcons[index] matches each image view.
     */
    private fun resetTabStates() {
        val llViews = listOf(
            findViewById<ConstraintLayout>(R.id.ll_one),
            findViewById<ConstraintLayout>(R.id.ll_two)
        )
        val tvViews = listOf(
            findViewById<TextView>(R.id.tv_one),
            findViewById<TextView>(R.id.tv_two)
        )
        val ivViews = listOf(
            findViewById<ImageView>(R.id.iv_one),
            findViewById<ImageView>(R.id.iv_two)
        )
        val normalIcons = listOf(
            R.mipmap.icon_xj_normal,
            R.mipmap.icon_wd_normal
        )

        // 重置所有Tab的选中状态
        llViews.forEach { it.isSelected = false }
        tvViews.forEach { it.setTextColor(Color.parseColor(INACTIVE_TAB_COLOR)) }
        ivViews.forEachIndexed { index, imageView ->
            imageView.setImageResource(normalIcons[index])
        }
    }

    private fun updateTabAppearance(
        tabText: TextView,
        tabIcon: ImageView,
        tabLayout: View,
        selectedIconRes: Int
    ) {
        // The selected text color comes from a color resource, while resetTabStates applies
        // INACTIVE_TAB_COLOR to both tabs.
        tabText.setTextColor(resources.getColor(R.color.eajat_deawarilufo, null))
        tabIcon.setImageResource(selectedIconRes)
        // This flag is what the click handlers check to skip re-selecting the active tab.
        tabLayout.isSelected = true
    }

    private fun configureStatusBar() {
        StatusBarHelper.setLightStatusBar(this, true)
    }
}
