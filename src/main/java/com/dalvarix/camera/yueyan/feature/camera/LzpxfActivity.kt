/*
 * Shows a picture whose path arrives in the launching intent, then compresses it, Base64-encodes
 * it and sends it to a cartoon-style service along with a type number from the intent, and finally
 * replaces the displayed picture with the returned image. initView reads both extras, then
 * initImageDisplay shows the original and starts the compress-then-submit chain. Each outcome of
 * that chain hops to the UI thread and hides the loading dialog; a success also stores the decoded
 * bitmap in convertPhotoBitmap. The save button reads that field, so saving only succeeds once a
 * result has arrived.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import java.io.File
import unnamed.Base64Codec
import unnamed.ClickHelper
import unnamed.ResultCallback
import unnamed.CompressListener
import unnamed.ErrorDialog
import unnamed.FileUtils
import unnamed.ImageCartoonClient
import unnamed.ImageCompressor
import unnamed.ImageRequests
import unnamed.LoadingDialog
import unnamed.StatusBarHelper
import unnamed.ToastUtils

/**
 * 艺术画像生成页面
 */
class LzpxfActivity : BaseActivity() {

    // 加载中弹窗
    private var loadingDialog: LoadingDialog? = null

    // 当前处理后的 Bitmap
    private var convertPhotoBitmap: Bitmap? = null

    /**
     * Passed to the service with every request; initView replaces it with the "camera_type" extra,
     * falling back to 4 when the extra is absent.
     */
    private var currentType = 4
    /**
     * Holds a path; the image loader and the compressor both read it, so initView must set it
     * before processing starts.
     */
    private var selectedImage = ""

    private fun initImageDisplay() {
        //显示选中的图片
        ImageRequests.with(this)
            .load(selectedImage)
            .into(findViewById<ImageView>(R.id.iv_lzpxf_picture))
        // Processing starts as soon as the original is requested, so the original stays visible
        // until a result replaces it.
        loadCartoonStyleProcess()
    }

    /**
     * Expects Base64 image bytes; the decoded bitmap becomes the one the save button writes, and
     * it is drawn into the same view, replacing the original.
     */
    private fun processCartoonStyleResult(result: String?) {
        val decode = Base64Codec.decode(result)
        val bitmap = FileUtils.decodeBitmap(decode)
        convertPhotoBitmap = bitmap
        ImageRequests.with(this)
            .load(bitmap)
            .into(findViewById<ImageView>(R.id.iv_lzpxf_picture))
    }

    /**
     * 漫画风格生成
     */
    private fun loadCartoonStyleProcess() {
        // Shown before compression, so every listener path below must end in hideLoading.
        showLoading()
        
        // 压缩本地图片
        ImageCompressor.with(this, FileUtils.toFile(selectedImage))
            .setQuality(4)
            .start(object : CompressListener {
                override fun onStart() {
                }

                override fun onSuccess(compressedFile: File?) {
                    // The whole compressed file is read into memory and encoded before upload.
                    val filePath = compressedFile!!.absolutePath
                    val fileBytes = FileUtils.readFileBytes(filePath)
                    val imageBase64 = Base64Codec.encode(fileBytes)

                    // 发起网络请求
                    ImageCartoonClient().submit(currentType, imageBase64, "", object : ResultCallback {
                        override fun onSuccess(result: String?) {
                            runOnUiThread {
                                hideLoading(true)
                                processCartoonStyleResult(result)
                            }
                        }

                        // On failure convertPhotoBitmap stays null, so a later save only shows the
                        // retry toast.
                        override fun onFailure() {
                            runOnUiThread {
                                hideLoading(false)
                            }
                        }
                    })
                }

                // A compression error is handled the same way as a failed request.
                override fun onError(error: Throwable?) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }
            })
    }

    private fun setupClickListeners() {
        // 返回按钮
        ClickHelper.bind(findViewById<ImageView>(R.id.iv_lzpxf_back), object : ClickHelper.ClickListener {
            override fun onClick() {
                finish()
            }
        })

        // 保存按钮
        ClickHelper.bind(findViewById<TextView>(R.id.tv_lzpxf_save), object : ClickHelper.ClickListener {
            override fun onClick() {
                saveProcessedImage(convertPhotoBitmap)
            }
        })
    }

    private fun saveProcessedImage(bitmap: Bitmap? = null) {
        try {
            // With no result yet, this shows a toast and returns, and the page stays open.
            val result = bitmap ?: return ToastUtils.show("图像合成失败，请重新合成")

            // 保存合成好的图片
            val filePath = FileUtils.saveImage(result, this)
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DATA, filePath)
                put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
            }
            
            // 发送广播通知文件已更改
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))

            ToastUtils.show("保存完成")
            finish()
        } catch (e: Exception) {
            // Any error while saving keeps the page open and shows a failure toast.
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }
    }

    private fun showLoading() {
        // The dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this).apply {
                show()
            }
        } else {
            loadingDialog?.show()
        }
    }

    private fun hideLoading(isSuccess: Boolean) {
        // On failure the error dialog is shown, and the loading dialog is then dismissed behind
        // it.
        if (!isSuccess) {
            ErrorDialog(this).show()
        }
        loadingDialog?.let {
            // Dismissing only when the dialog is showing makes repeated calls harmless.
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_lzpxf

    override fun initView(savedInstanceState: Bundle?) {
        val rlHeader = findViewById<RelativeLayout>(R.id.lzpxf_header)
        StatusBarHelper.applyTopPadding(rlHeader)
        StatusBarHelper.setLightStatusBar(this, true)
        // Both extras must be read before initImageDisplay, which uses them straight away.
        currentType = intent.getIntExtra("camera_type", 4)
        selectedImage = intent?.getStringExtra("selected_image").toString()
        initImageDisplay()
        setupClickListeners()
    }

    override fun initData() {
        
    }
}
