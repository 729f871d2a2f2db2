/*
 * Lets the user take or pick one picture, turns the result into a file path, and opens the feature
 * screen chosen by the camera_type this screen was started with. Both routes go through
 * startActivityForResult and meet in onActivityResult, which tells them apart by request code.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import unnamed.FileUtils
import unnamed.StatusBarHelper

/**
 * The picture picker: a new picture from TakePictureActivity or one from the gallery, handed to
 * the screen of the "camera_type" feature as "selected_image".
 */
class SelectPictureActivity : BaseActivity() {

    /**
     * Stays 1 when the launching intent has no camera_type, so the first feature screen opens.
     */
    private var cameraType = 1

    override val layoutId: Int
        get() = R.layout.activity_select_picture

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(findViewById<RelativeLayout>(R.id.select_picture_header))
        StatusBarHelper.setLightStatusBar(this, true)
        cameraType = intent.getIntExtra("camera_type", 1)

        findViewById<ImageView>(R.id.iv_select_picture_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_select_picture_camera).setOnClickListener {
            startActivityForResult(Intent(this, TakePictureActivity::class.java), REQUEST_TAKE_PICTURE)
        }
        findViewById<TextView>(R.id.tv_select_picture_gallery).setOnClickListener {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY
            )
        }
    }

    override fun initData() {

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        val path = when (requestCode) {
            // TakePictureActivity returns the processed file's path as a String.
            REQUEST_TAKE_PICTURE -> data.getStringExtra("imageUri")
            // FileUtils.getPath copies a non-file Uri into the cache and gives null when the
            // picture can't be read.
            REQUEST_GALLERY -> data.data?.let { FileUtils.getPath(this, it) }
            else -> null
        }
        // A missing imageUri extra, an unknown request code or an unreadable gallery Uri all stop
        // here, and no screen opens.
        if (path.isNullOrEmpty()) return
        openFeature(path)
    }

    private fun openFeature(path: String) {
        // Values outside 1..4 return before startActivity, so a camera_type of 5 opens nothing.
        val screen = when (cameraType) {
            1 -> BbfxActivity::class.java
            2 -> RxmhActivity::class.java
            3 -> RxtxActivity::class.java
            4 -> LzpxfActivity::class.java
            else -> return
        }
        startActivity(
            Intent(this, screen)
                .putExtra("selected_image", path)
                .putExtra("camera_type", cameraType)
        )
    }

    companion object {
        private const val REQUEST_TAKE_PICTURE = 1
        private const val REQUEST_GALLERY = 2
    }
}
