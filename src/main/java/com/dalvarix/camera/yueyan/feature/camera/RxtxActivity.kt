/*
 * Lets the user preview an image, passed in by path, either as the original or in one of seven
 * cartoon styles, and save the chosen result. Tapping a style tile sets currentEffectStyle and
 * calls switchEffectStyle, which shows the original, a cached bitmap, or starts
 * loadEffectStyleProcess. That process compresses the file, Base64-encodes it and submits it with
 * currentType and a style id to ImageCartoonClient. The decoded reply is cached per style in
 * effectStyleBitmaps. A loading dialog is shown before each request and closed by hideLoading on
 * every callback path; saving writes the original or the cached bitmap, triggers a media scan and
 * finishes.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import unnamed.LoadingDialog
import java.io.File
import unnamed.Base64Codec
import unnamed.ResultCallback
import unnamed.ClickHelper.setClickListener
import unnamed.CompressListener
import unnamed.ErrorDialog
import unnamed.FileUtils
import unnamed.ImageCartoonClient
import unnamed.ImageCompressor
import unnamed.ImageRequests
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class RxtxActivity : BaseActivity() {
    
    override val layoutId: Int
        get() = R.layout.activity_rxtx

    /**
     * The intent extras are read before initImageDisplay runs, because the display and every later
     * request depend on selectedImage.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.applyTopPadding(findViewById<RelativeLayout>(R.id.rxtx_header))
        StatusBarHelper.setLightStatusBar(this, true)
        
        // This string is used both as an image source for ImageRequests and as a file path for
        // FileUtils.toFile and readFileBytes.
        selectedImage = intent?.getStringExtra("selected_image").toString()
        // This value becomes the first argument of every client.submit call; it defaults to 1 when
        // the extra is absent, replacing the field's initial 3.
        currentType = intent!!.getIntExtra("camera_type", 1)
        
        initImageDisplay()
        setupClickListeners()
    }

    override fun initData() {
    }

    private var selectedImage = ""
    /**
     * Valid values are 0 to 7, matching the tile handlers, the ids in getEffectTypeByStyle and the
     * indicators in updateSelectionUI.
     */
    private var currentEffectStyle = 0 // 当前选中的特效风格，0代表原图
    private var currentType = 3
    /**
     * Keys are styles 1 to 7. A missing entry and a null entry are treated alike:
     * switchEffectStyle sends a new request for either.
     */
    private val effectStyleBitmaps = mutableMapOf<Int, Bitmap?>() // 缓存不同特效风格的处理结果
    /**
     * The dialog is created once in showLoading and reused for later requests.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 初始化图片显示
     */
    private fun initImageDisplay() {
        // 显示选中的图片
        ImageRequests.with(this)
            .load(selectedImage)
            .into(findViewById<ImageView>(R.id.iv_rxtx_picture))

        // This loads the thumbnail for the original-image tile, falling back to an error
        // placeholder if loading fails.
        ImageRequests.with(this)
            .load(selectedImage)
            .error(R.mipmap.glide_error_img)
            .into(findViewById<ImageView>(R.id.iv_rxtx_yuantu))
        // 初始选择原图风格
        currentEffectStyle = 0
        // This marks tile 0 as selected so the indicators match the preview from the start.
        updateSelectionUI()
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 返回按钮
        findViewById<ImageView>(R.id.iv_rxtx_back).setClickListener {
            // 返回上一页
            finish()
        }
        
        // 保存按钮
        findViewById<TextView>(R.id.tv_rxtx_save).setClickListener {
            // The save acts on whichever style is selected at the moment of the tap, not on the
            // last style that finished processing.
            saveCurrentImage()
        }
        
        // 原图
        findViewById<RelativeLayout>(R.id.rl_rxtx_yuantu).setClickListener {
            currentEffectStyle = 0
            // 切换到原图处理
            switchEffectStyle()
        }
        
        // 皮克斯
        findViewById<RelativeLayout>(R.id.rl_rxtx_pes).setClickListener {
            // Each tile stores its index before switching, because switchEffectStyle and
            // updateSelectionUI both read the field.
            currentEffectStyle = 1
            // 切换到皮克斯风格处理
            switchEffectStyle()
        }
        
        // 3D
        findViewById<RelativeLayout>(R.id.rl_rxtx_3d).setClickListener {
            currentEffectStyle = 2
            // 切换到3D风格处理
            switchEffectStyle()
        }
        
        // 天使
        findViewById<RelativeLayout>(R.id.rl_rxtx_tians).setClickListener {
            currentEffectStyle = 3
            // 切换到天使风格处理
            switchEffectStyle()
        }
        
        // 魅魔
        findViewById<RelativeLayout>(R.id.rl_rxtx_meim).setClickListener {
            currentEffectStyle = 4
            // 切换到魅魔风格处理
            switchEffectStyle()
        }
        
        // 卜噗
        findViewById<RelativeLayout>(R.id.rl_rxtx_bopu).setClickListener {
            currentEffectStyle = 5
            // 切换到卜噗风格处理
            switchEffectStyle()
        }
        
        // 崽崽
        findViewById<RelativeLayout>(R.id.rl_rxtx_emo).setClickListener {
            currentEffectStyle = 6
            // 切换到崽崽风格处理
            switchEffectStyle()
        }
        
        // 浮世绘
        findViewById<RelativeLayout>(R.id.rl_rxtx_fushih).setClickListener {
            currentEffectStyle = 7
            // 切换到浮世绘风格处理
            switchEffectStyle()
        }
    }

    /**
     * 切换特效风格
     */
    private fun switchEffectStyle() {
        // 刷新选中状态并清空预览
        resetImageDisplay()
        
        if (currentEffectStyle == 0) {
            // 切换回原图
            ImageRequests.with(this)
                .load(selectedImage)
                .into(findViewById<ImageView>(R.id.iv_rxtx_picture))
        } else {
            val cachedBitmap = effectStyleBitmaps[currentEffectStyle]
            // A cache hit shows the stored bitmap without a new request, so a style that was
            // processed earlier is shown again straight away.
            if (cachedBitmap == null) {
                loadEffectStyleProcess()
            } else {
                // 使用缓存的处理结果
                ImageRequests.with(this)
                    .load(cachedBitmap)
                    .into(findViewById<ImageView>(R.id.iv_rxtx_picture))
            }
        }
    }

    /**
     * 加载特效风格处理
     */
    private fun loadEffectStyleProcess() {

        // The dialog is shown before the id check, so the else branch below must also close it.
        showLoading()
        val effectType = getEffectTypeByStyle()
        // The style is captured here because currentEffectStyle can change while compression and
        // the remote call are still running.
        val effectStyle = currentEffectStyle
        if (effectType.isNotEmpty()) {
            ImageCompressor.with(this, FileUtils.toFile(selectedImage))
                .launch(4)
                .setCompressListener(object : CompressListener {
                    override fun onStart() {
                    }

                    // Errors may arrive off the main thread, so closing the dialog and showing the
                    // error dialog are posted to it.
                    override fun onError(e: Throwable?) {
                        runOnUiThread {
                            hideLoading(false)
                        }
                    }

                    override fun onSuccess(file: File?) {
                        // The compressed output file is read, not the original, so the smaller
                        // image is what gets encoded and sent.
                        val bytes = FileUtils.readFileBytes(file!!.absolutePath)
                        // Base64编码
                        val base64Content = Base64Codec.encode(bytes)
                        val client = ImageCartoonClient()
                        // The request carries currentType, the Base64 image and the style id, for
                        // example "pixar" for style 1.
                        client.submit(
                            currentType,
                            base64Content,effectType,
                            object : ResultCallback {
                                override fun onSuccess(data: String?) {
                                    // 在主线程更新UI
                                    runOnUiThread {
                                        hideLoading(true)
                                        // Cached under the style that asked; shown only if it is
                                        // still selected.
                                        processEffectStyleResult(data, effectStyle)
                                    }
                                }

                                // On failure the cache is left unchanged, so choosing the same
                                // style again retries the request.
                                override fun onFailure() {
                                    runOnUiThread {
                                        hideLoading(false)
                                    }
                                }
                            }
                        )
                    }

                })
        } else {
            // Styles 1 to 7 all map to an id, and switchEffectStyle never calls this for 0, so
            // this branch is not reached from the tile handlers.
            hideLoading(false)
        }
    }

    /**
     * 获取特效类型标识
     */
    private fun getEffectTypeByStyle(): String {
        // Example: tapping the tile that sets 3 yields "angel"; 0 or any value outside 1 to 7
        // yields an empty id.
        return when (currentEffectStyle) {
            1 -> "pixar" // 皮克斯
            2 -> "3d_cartoon" // 3D卡通
            3 -> "angel" // 天使
            4 -> "demon" // 魅魔
            5 -> "bopu_cartoon" // 卜噗
            6 -> "amcartoon" // 崽崽
            7 -> "ukiyoe_cartoon" // 浮世绘
            else -> ""
        }
    }

    /**
     * 处理特效风格处理结果
     */
    private fun processEffectStyleResult(data: String?, effectStyle: Int) {
        
        val imageBytes = Base64Codec.decode(data)
        val bitmap = FileUtils.decodeBitmap(imageBytes)
        // The result is cached before the selection check, so a reply that arrives late still
        // fills the cache for its own style.
        effectStyleBitmaps[effectStyle] = bitmap
        // Example: a request starts for style 2 and the user then taps style 5; the bitmap is
        // stored under key 2 and the style 5 preview is left alone.
        if (effectStyle != currentEffectStyle) return
        ImageRequests.with(this)
            .load(bitmap)
            .into(findViewById<ImageView>(R.id.iv_rxtx_picture))
        
    }

    /**
     * 保存当前图片
     */
    private fun saveCurrentImage() {
        // The original is decoded from the source file and written out again through saveImage,
        // instead of copying the file.
        if (currentEffectStyle == 0) {
            // 保存原图
            val bitmap = FileUtils.decodeBitmap(FileUtils.readFileBytes(selectedImage))
            val imagePath = FileUtils.saveImage(bitmap,this)
            // A media-scanner broadcast for the saved path lets gallery apps pick up the new file.
            val mediaIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath"))
            sendBroadcast(mediaIntent)
            ToastUtils.show("保存完成")
            finish()
        } else {
            // 保存处理后的图片
            saveProcessedImage(effectStyleBitmaps[currentEffectStyle])
        }
    }

    /**
     * 保存处理后的图片
     */
    private fun saveProcessedImage(bitmap: Bitmap? = null) {
        try {
            // A null bitmap means this style has no usable result yet, so the screen stays open
            // and the user is asked to run it again.
            if (bitmap != null) {
                val imagePath = FileUtils.saveImage(bitmap,this)
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DATA, imagePath)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                }

                // 通知媒体库更新
                val mediaIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath"))
                sendBroadcast(mediaIntent)

                ToastUtils.show("保存完成")
                finish()
            } else {
                ToastUtils.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("保存失败")
        }
    }

    /**
     * On failure an ErrorDialog is shown before the loading dialog is closed; on success only the
     * loading dialog is closed.
     */
    private fun hideLoading(isSuccess: Boolean) {
        if (!isSuccess) {
            ErrorDialog(this).show()
        }
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    private fun showLoading() {
        // Both branches show the dialog; the first call also creates it, and later calls reuse the
        // same instance.
        if (loadingDialog == null) {
            // 等待效果
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        }  else {
           loadingDialog!!.show()
        }
    }

    /**
     * This runs at the start of every switch, so the selection indicator moves right away, even
     * while a remote result is still pending.
     */
    private fun resetImageDisplay() {
        // 重置所有选择状态
        updateSelectionUI()
        // 清空预览图
        ImageRequests.with(this)
            .load("")
            .into(findViewById<ImageView>(R.id.iv_rxtx_picture))
    }

    /**
     * 更新选择状态UI
     */
    private fun updateSelectionUI() {
        // 原图
        findViewById<View>(R.id.view_yuantu_select).visibility = if (currentEffectStyle == 0) View.VISIBLE else View.GONE

        // 皮克斯
        findViewById<View>(R.id.view_pes_select).visibility = if (currentEffectStyle == 1) View.VISIBLE else View.GONE

        // 3D
        findViewById<View>(R.id.view_3d_select).visibility = if (currentEffectStyle == 2) View.VISIBLE else View.GONE


        // 天使
        findViewById<View>(R.id.view_tians_select).visibility = if (currentEffectStyle == 3) View.VISIBLE else View.GONE


        // 魅魔
        findViewById<View>(R.id.view_meim_select).visibility = if (currentEffectStyle == 4) View.VISIBLE else View.GONE


        // 卜噗
        findViewById<View>(R.id.view_bopu_select).visibility = if (currentEffectStyle == 5) View.VISIBLE else View.GONE

        // 崽崽
        findViewById<View>(R.id.view_emo_select).visibility = if (currentEffectStyle == 6) View.VISIBLE else View.GONE

        // 浮世绘
        findViewById<View>(R.id.view_fushih_select).visibility = if (currentEffectStyle == 7) View.VISIBLE else View.GONE

    }
}
