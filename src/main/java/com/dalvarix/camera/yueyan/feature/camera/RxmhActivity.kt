/*
 * Shows a chosen photo and lets the user switch between the original and five cartoon styles. Each
 * cartoon style is made remotely: the file is compressed, read as bytes, Base64-encoded and
 * submitted with a style type string and the camera type, and the Base64 reply is decoded into a
 * bitmap. currentCartoonStyle is the shared state behind every step. Click handlers set it,
 * switchCartoonStyle refreshes the selection markers, then shows the original, reuses a cached
 * bitmap or starts a request. Saving writes the original or the cached bitmap for the current
 * style, asks the media scanner to index it and closes the screen.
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
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import java.io.File
import unnamed.Base64Codec
import unnamed.ResultCallback
import unnamed.ClickHelper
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
 * 日系漫画处理Activity
 */
class RxmhActivity : BaseActivity() {

    // 当前选中的漫画风格 (0=原图, 1=梦漫, 2=日漫, 3=港漫, 4=复古, 5=萌)
    private var currentCartoonStyle = 0
    /**
     * Keyed by style index; only processCartoonStyleResult fills it and nothing clears it, so a
     * second tap on a finished style shows it without a new request. Index 0 is never stored.
     */
    private val cartoonStyleBitmaps = mutableMapOf<Int, Bitmap>() // 保存各风格处理后的图片
    private var loadingDialog: LoadingDialog? = null
    /**
     * initView overwrites this with the "camera_type" extra, or 1 when the extra is absent.
     */
    private var currentType = 2 // 当前拍摄类型
    private var selectedImage = ""
    override val layoutId: Int
        get() = R.layout.activity_rxmh

    /**
     * 根据风格索引获取对应的cartoonType
     */
    private fun getCartoonTypeByStyle(): String {
        // Maps the selected index to the request type, for example style 3 gives "hkcartoon";
        // index 0 or any unknown index gives an empty string, which makes loadCartoonStyleProcess
        // stop without sending a request.
        return when (currentCartoonStyle) {
            0 -> "" // 原图不需要处理
            1 -> "jpcartoon_head" // 日系萌漫
            2 -> "jpcartoon" // 日系浪漫
            3 -> "hkcartoon" // 港式港漫
            4 -> "classic_cartoon" // 欧美复古
            5 -> "tccartoon" // 台日萌
            else -> ""
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 初始化状态栏
        val rxmhHeader = findViewById<RelativeLayout>(R.id.rxmh_header)
        StatusBarHelper.applyTopPadding(rxmhHeader)
        // 设置状态栏图标为深色（白色背景需要深色图标）
        StatusBarHelper.setLightStatusBar(this, true)

        // 获取传入的图片路径
        selectedImage = intent?.getStringExtra("selected_image").toString()
        // Passed unchanged as the first argument of every cartoon request.
        currentType = intent!!.getIntExtra("camera_type", 1)
        // selectedImage must be set before this point, because the display setup and every click
        // handler read it.
        initImageDisplay()
        setupClickListeners()
    }

    /**
     * 初始化图片显示
     */
    private fun initImageDisplay() {
        // 加载原图到主要显示区域
        ImageRequests.with(this)
            .load(selectedImage)
            .into(findViewById<ImageView>(R.id.iv_rxmh_picture))

        // 设置原图选项预览
        ImageRequests.with(this)
            .load(selectedImage)
            .error(R.mipmap.glide_error_img)
            .into(findViewById<ImageView>(R.id.iv_rxmh_yuantu))

        // 初始化为原图风格
        currentCartoonStyle = 0
        // At start only the original's marker is visible.
        updateSelectionUI()
    }

    /**
     * 设置点击监听器
     */
    private fun setupClickListeners() {
        // 返回按钮
        ClickHelper.bind(findViewById(R.id.iv_rxmh_back), object : ClickHelper.ClickListener {
            override fun onClick() = finish()
        })

        // 保存按钮
        ClickHelper.bind(findViewById(R.id.tv_rxmh_save), object : ClickHelper.ClickListener {
            override fun onClick() = saveCurrentImage()
        })

        // 原图选项
        ClickHelper.bind(findViewById(R.id.rl_rxmh_yuantu), object : ClickHelper.ClickListener {
            // Each option handler sets the index first, because switchCartoonStyle,
            // getCartoonTypeByStyle and updateSelectionUI all read it; the numbers here must match
            // theirs.
            override fun onClick() {
                currentCartoonStyle = 0
                switchCartoonStyle()
            }
        })

        // 日系萌漫
        ClickHelper.bind(findViewById(R.id.rl_rxmh_mengman), object : ClickHelper.ClickListener {
            override fun onClick() {
                currentCartoonStyle = 1
                switchCartoonStyle()
            }
        })

        // 日系浪漫
        ClickHelper.bind(findViewById(R.id.rl_rxmh_riman), object : ClickHelper.ClickListener {
            override fun onClick() {
                currentCartoonStyle = 2
                switchCartoonStyle()
            }
        })

        // 港式港漫
        ClickHelper.bind(findViewById(R.id.rl_rxmh_gangman), object : ClickHelper.ClickListener {
            override fun onClick() {
                currentCartoonStyle = 3
                switchCartoonStyle()
            }
        })

        // 欧美复古
        ClickHelper.bind(findViewById(R.id.rl_rxmh_fugu), object : ClickHelper.ClickListener {
            override fun onClick() {
                currentCartoonStyle = 4
                switchCartoonStyle()
            }
        })

        // 台日萌
        ClickHelper.bind(findViewById(R.id.rl_rxmh_meng), object : ClickHelper.ClickListener {
            override fun onClick() {
                currentCartoonStyle = 5
                switchCartoonStyle()
            }
        })
    }


    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {

    }


    /**
     * 保存当前显示的图片
     */
    private fun saveCurrentImage() {
        // For the original, the file is decoded and saved again through FileUtils.saveImage, and
        // the returned path is what the media scanner is told about.
        if (currentCartoonStyle == 0) {
            // 保存原图
            val bitmap = FileUtils.decodeBitmap(FileUtils.readFileBytes(selectedImage))
            val filePath = FileUtils.saveImage(bitmap, this)
            // 更新图片库
            sendBroadcast(
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath"))
            )
            ToastUtils.show("保存完成")
            finish()
        } else {
            // 保存处理后的图片
            saveProcessedImage(cartoonStyleBitmaps[currentCartoonStyle])
        }
    }

    /**
     * 保存处理后的漫画图片
     */
    private fun saveProcessedImage(bitmap: Bitmap? = null) {
        try {
            // The bitmap is null when the current style's request has not finished or has failed,
            // for example when save is tapped while the loading dialog is up; the user is then
            // asked to try again.
            if (bitmap != null) {
                val filePath = FileUtils.saveImage(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, filePath)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/commic")
                sendBroadcast(
                    Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath"))
                )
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
     * 切换漫画风格
     */
    private fun switchCartoonStyle() {
        // Clears the main image first so the previous style's picture is not shown while the new
        // one is loading.
        resetImageDisplay()
        if (currentCartoonStyle == 0) {
            ImageRequests.with(this)
                .load(selectedImage)
                .into(findViewById<ImageView>(R.id.iv_rxmh_picture))
        } else {
            val loadBitmap = cartoonStyleBitmaps[currentCartoonStyle]
            // On a cache miss a request is started; on a hit the stored bitmap is shown at once.
            if (loadBitmap == null) {
                loadCartoonStyleProcess()
            } else {
                ImageRequests.with(this)
                    .load(loadBitmap)
                    .into(findViewById<ImageView>(R.id.iv_rxmh_picture))
            }
        }
    }

    /**
     * 加载并处理对应风格的漫画
     */
    private fun loadCartoonStyleProcess() {
        showLoading()
        // 根据风格获取对应的cartoonType
        val cartoonType = getCartoonTypeByStyle()
        // The index is captured now because the user may pick another style before the reply
        // arrives; the result is stored under this captured value.
        val cartoonStyle = currentCartoonStyle
        // Because of the mapping, an empty type means style 0 or an unknown index;
        // hideLoading(false) also shows the error dialog.
        if (cartoonType.isEmpty()) {
            hideLoading(false)
            return
        }
        val fileCompress = FileUtils.toFile(selectedImage)
        // 进行图片压缩
        ImageCompressor.with(this, fileCompress)
            .setQuality(4)
            .start(object : CompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File?) {
                    // Path of the compressed copy; its bytes, not the original's, are encoded and
                    // sent.
                    val filePath = file!!.absolutePath
                    // 获取压缩后的图像文件并转换为Base64编码
                    val bytes = FileUtils.readFileBytes(filePath)
                    // 编码为base64字符串并发送请求
                    val base64Image = Base64Codec.encode(bytes)

                    // A new client is created for each request.
                    val imageCartoonClient = ImageCartoonClient()
                    imageCartoonClient.submit(
                        currentType,
                        base64Image,
                        cartoonType,
                        object : ResultCallback {
                            // The reply is moved to the main thread before it touches dialogs or
                            // views.
                            override fun onSuccess(
                                data: String?
                            ) {
                                // 在主线程中处理结果
                                runOnUiThread {
                                    // 处理结果
                                    hideLoading(true)
                                    // hideLoading(true) only dismisses the loading dialog; the
                                    // decoded result is then cached and shown if its style is
                                    // still selected.
                                    processCartoonStyleResult(data, cartoonStyle)
                                }
                            }

                            // A failed request caches nothing, so tapping the same style again
                            // sends a new request.
                            override fun onFailure() {
                                // 在主线程中处理错误
                                runOnUiThread {
                                    hideLoading(false)
                                }
                            }
                        })
                }

                // A compression failure ends the same way as a request failure: error dialog,
                // loading dialog dismissed, nothing cached.
                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }
            })
    }

    /**
     * 处理漫画风格处理结果
     * 保存处理后的漫画图片并更新显示
     */
    private fun processCartoonStyleResult(data: String?, cartoonStyle: Int) {
        val cartoonBitmap = FileUtils.decodeBitmap(Base64Codec.decode(data))
        // 保存结果到发出请求的风格，仍选中时才显示
        cartoonStyleBitmaps[cartoonStyle] = cartoonBitmap
        // Example: the user taps style 2, then style 4 before the style 2 reply comes. The style 2
        // bitmap is cached here, but the main view is left for style 4.
        if (cartoonStyle != currentCartoonStyle) return
        // 更新显示
        ImageRequests.with(this)
            .load(cartoonBitmap)
            .into(findViewById<ImageView>(R.id.iv_rxmh_picture))
    }

    /**
     * 更新选中状态并清空主图显示
     */
    private fun resetImageDisplay() {
        updateSelectionUI()

        // Loading an empty string into the view clears what it was showing.
        ImageRequests.with(this)
            .load("")
            .into(findViewById<ImageView>(R.id.iv_rxmh_picture))

    }

    /**
     * 更新选中状态UI
     */
    private fun updateSelectionUI() {

        // 原图选中状态
        findViewById<View>(R.id.view_yuantu_select).visibility =
            if (currentCartoonStyle == 0) View.VISIBLE else View.GONE

        // 日系萌漫选中状态
        findViewById<View>(R.id.view_mengman_select).visibility =
            if (currentCartoonStyle == 1) View.VISIBLE else View.GONE

        // 日系浪漫选中状态
        findViewById<View>(R.id.view_riman_select).visibility =
            if (currentCartoonStyle == 2) View.VISIBLE else View.GONE

        // 港式港漫选中状态
        findViewById<View>(R.id.view_gangman_select).visibility =
            if (currentCartoonStyle == 3) View.VISIBLE else View.GONE

        // 欧美复古选中状态
        findViewById<View>(R.id.view_fugu_select).visibility =
            if (currentCartoonStyle == 4) View.VISIBLE else View.GONE

        // 台日萌选中状态
        findViewById<View>(R.id.view_meng_select).visibility =
            if (currentCartoonStyle == 5) View.VISIBLE else View.GONE
    }

    /**
     * 显示加载动画
     */
    private fun showLoading() {
        // The dialog is built once and reused for every later request.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }
    }

    /**
     * 隐藏加载动画
     */
    private fun hideLoading(isSuccess: Boolean) {
        // With isSuccess false, an error dialog appears before the loading dialog is dismissed; a
        // dialog that is not showing is left alone.
        if (!isSuccess) ErrorDialog(this).show()
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }
}
