/*
 * Shows an intro screen for one of four camera features, picked by the "camera_type" intent extra,
 * with its own title, Lottie animation and description. The use button hands the same type on to
 * SelectPictureActivity through a permission request, and the back button closes the screen.
 * initView does all setup, and cameraType is kept in a field so the later click handler can
 * forward it.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity

import unnamed.PermissionHelper
import unnamed.StatusBarHelper
import unnamed.ActivityStarter

class CameraPreActivity : BaseActivity() {

    /**
     * Starts at 1, is replaced in initView from the intent, and is read again when the use button
     * forwards it.
     */
    private var cameraType = 1

    override val layoutId: Int
        get() = R.layout.activity_camera_pre

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(findViewById<RelativeLayout>(R.id.camera_pre_header))
        StatusBarHelper.setLightStatusBar(this, true)

        // A missing extra falls back to 1, so a bare launch shows the first feature. A value
        // outside 1 to 4 matches no branch, so the layout's own text and animation stay as they
        // are, yet the value is still forwarded.
        cameraType = intent.getIntExtra("camera_type", 1)
        // Each camera type shows its own title, animation and description
        when (cameraType) {
            1 -> {
                findViewById<TextView>(R.id.tv_camera_pre_title).text = "百变发型"
                // The images folder is set before the animation is loaded, so its image assets
                // come from the matching folder; for type 2 that is camera_rxmh/data.json with
                // camera_rxmh/images.
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setImageAssetsFolder("camera_bbfx/images")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setAnimation("camera_bbfx/data.json")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).playAnimation()

                findViewById<TextView>(R.id.tv_camera_pre_message).text = ""
            }
            2 -> {
                findViewById<TextView>(R.id.tv_camera_pre_title).text = "人像漫画"
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setImageAssetsFolder("camera_rxmh/images")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setAnimation("camera_rxmh/data.json")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).playAnimation()

                findViewById<TextView>(R.id.tv_camera_pre_message).text = "打卡爆款漫画 一键化身动漫人物"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_camera_pre_title).text = "人像特效"
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setImageAssetsFolder("camera_rxtx/images")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setAnimation("camera_rxtx/data.json")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).playAnimation()

                findViewById<TextView>(R.id.tv_camera_pre_message).text = "多种风格特效，自拍更吸睛"
            }
            4 -> {
                findViewById<TextView>(R.id.tv_camera_pre_title).text = "老照片修复"
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setImageAssetsFolder("camera_lzpxf/images")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).setAnimation("camera_lzpxf/data.json")
                findViewById<LottieAnimationView>(R.id.lav_camera_pre_lottie).playAnimation()

                findViewById<TextView>(R.id.tv_camera_pre_message).text = "无损修复高清画质，还原你记忆中的色彩"
            }
        }

        findViewById<ImageView>(R.id.iv_camera_pre_back).setOnClickListener {
            onBackClick(it)
        }
        findViewById<TextView>(R.id.tv_camera_pre_use).setOnClickListener {
            onUseClick(it)
        }
    }

    /**
     * Nothing is loaded here; everything is set up in initView.
     */
    override fun initData() {

    }

    // Asks for the needed permissions, then opens the picture picker for this camera type
    private fun onUseClick(view: View) {
        // The extra reuses the key this screen read, so opening with type 3 hands 3 on to the
        // picker.
        PermissionHelper.requestPermissions(this, PermissionHelper.getPermissions(), 1) {
            ActivityStarter.startActivity(
                this, SelectPictureActivity::class.java, arrayOf(
                    ("camera_type" to cameraType)
                )
            )
        }
    }

    private fun onBackClick(view: View) {
        // Closes this screen and returns to whatever launched it.
        finish()
    }
}
