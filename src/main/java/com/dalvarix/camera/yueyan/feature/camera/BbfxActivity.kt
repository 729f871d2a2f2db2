/*
 * Shows a chosen photo and lets the user switch between the original and five hair-style variants,
 * then save whichever is on screen. A style with no cached result is produced by compressing the
 * photo, Base64-encoding it, and submitting it to ImageCartoonClient. The returned Base64 text is
 * decoded into a bitmap and cached per style in hairStyleBitmaps. currentHairStyle is the shared
 * selection that display, request and save all read. initView must read the intent extras before
 * the first display and before the click handlers can run.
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
import java.io.File
import unnamed.Base64Codec
import unnamed.ClickHelper
import unnamed.CompressListener
import unnamed.ErrorDialog
import unnamed.FileUtils
import unnamed.ImageCartoonClient
import unnamed.ImageCompressor
import unnamed.ImageRequests
import unnamed.LoadingDialog
import unnamed.ResultCallback
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class BbfxActivity : BaseActivity() {

    private var currentHairStyle = 0 // 0 shows the original image, 1-5 select a hair style
    private var loadingDialog: LoadingDialog? = null

    /**
     * Overwritten from the "camera_type" extra (default 1) and passed unchanged as the first
     * argument of every submit call.
     */
    private var currentType = 1
    /**
     * Path from the "selected_image" extra; it is the source for display, compression and saving
     * the original.
     */
    private var selectedImage: String = ""

    // Processed images, keyed by hair style
    private val hairStyleBitmaps: MutableMap<Int, Bitmap?> = mutableMapOf()

    /**
     * Each of the six tiles only sets currentHairStyle (0 to 5) and calls refreshImageDisplay,
     * which updates the markers and either shows a cached image or starts a request.
     */
    private fun setupClickListeners() {
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_bbfx_back)) {
            finish()
        }

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_bbfx_save)) {
            saveCurrentImage()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_yuantu)) {
            currentHairStyle = 0
            refreshImageDisplay()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_liuhai)) {
            currentHairStyle = 1
            refreshImageDisplay()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_changfa)) {
            currentHairStyle = 2
            refreshImageDisplay()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_liuhaicf)) {
            currentHairStyle = 3
            refreshImageDisplay()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_zfa)) {
            currentHairStyle = 4
            refreshImageDisplay()
        }

        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_bbfx_zhifa)) {
            currentHairStyle = 5
            refreshImageDisplay()
        }
    }

    /**
     * Runs on the UI thread from the submit callback; the Base64 result becomes bytes, then a
     * bitmap.
     */
    private fun processHairStyleResult(result: String?, hairStyle: Int) {
        val decodeBytes = Base64Codec.decode(result)
        val outputBitmap = FileUtils.decodeBitmap(decodeBytes)

        // The bitmap is cached under the style that sent the request, and shown only if that
        // style is still selected.
        hairStyleBitmaps[hairStyle] = outputBitmap
        if (hairStyle != currentHairStyle) return

        ImageRequests.with(this).load(outputBitmap)
            .into(findViewById<ImageView>(R.id.iv_bbfx_picture))
    }

    /**
     * One dialog is created lazily and reused for every later request.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show()
    }


    /**
     * Exactly one of the six markers is visible when currentHairStyle is 0 to 5; any other value
     * hides all six.
     */
    private fun updateSelectionUI() {
        if (currentHairStyle == 0) {
            findViewById<View>(R.id.view_yuantu_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_yuantu_select).visibility = View.GONE
        }

        if (currentHairStyle == 1) {
            findViewById<View>(R.id.view_liuhai_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_liuhai_select).visibility = View.GONE
        }

        if (currentHairStyle == 2) {
            findViewById<View>(R.id.view_changfa_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_changfa_select).visibility = View.GONE
        }

        if (currentHairStyle == 3) {
            findViewById<View>(R.id.view_liuhaicf_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_liuhaicf_select).visibility = View.GONE
        }

        if (currentHairStyle == 4) {
            findViewById<View>(R.id.view_zfa_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_zfa_select).visibility = View.GONE
        }

        if (currentHairStyle == 5) {
            findViewById<View>(R.id.view_zhifa_select).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_zhifa_select).visibility = View.GONE
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_bbfx

    /**
     * Status bar setup comes first, then the extras, because initImageDisplay loads selectedImage
     * and the click handlers use both extras.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val rl_bbfx_header = findViewById<RelativeLayout>(R.id.bbfx_header)
        StatusBarHelper.applyTopPadding(rl_bbfx_header)
        StatusBarHelper.setLightStatusBar(this, true)
        selectedImage = intent?.getStringExtra("selected_image").toString()
        currentType = intent!!.getIntExtra("camera_type", 1)
        initImageDisplay()
        setupClickListeners()
    }

    override fun initData() {
    }

    /**
     * Saves the processed image and asks the media scanner to index it.
     */
    private fun saveProcessedImage(bitmap: Bitmap? = null) {
        // A null bitmap means the selected style has no usable result yet, so only a failure toast
        // is shown and the screen stays open.
        try {
            if (bitmap != null) {
                val filePath = FileUtils.saveImage(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, filePath)
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/commic")

                // The saved file's path is sent as a file URI in a scan broadcast so the media
                // scanner indexes the new image.
                val uri = Uri.parse("file://$filePath")
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                sendBroadcast(intent)

                ToastUtils.show("保存完成")
                // Successful saves close the screen.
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
     * Shows the loading dialog, then compresses and submits; every outcome ends in hideLoading,
     * with true only when a result arrives.
     */
    private fun loadHairStyleProcess() {
        showLoading()
        val str_type = getHairTypeByStyle()
        // The style is captured now, so the result is cached under the style that asked for it
        // even if the user switches tiles before it returns.
        val hairStyle = currentHairStyle

        // With no type code there is nothing to submit, so the dialog closes through the failure
        // path, which also shows the error dialog.
        if (str_type.isEmpty()) {
            hideLoading(false)
            return
        }

        // Compress the selected image, then send it for hair style processing
        ImageCompressor.with(this, FileUtils.toFile(selectedImage))
            .setQuality(4)
            .start(object : CompressListener {
                override fun onStart() {
                }

                // The compressed file is read back as bytes and Base64-encoded; currentType and
                // the type code go to submit along with the encoded image.
                override fun onSuccess(compressedFile: File?) {
                    val path = compressedFile!!.absolutePath
                    val dstBin = FileUtils.readFileBytes(path)
                    val dst_base64 = Base64Codec.encode(dstBin)

                    ImageCartoonClient().submit(currentType, dst_base64, str_type,
                        object : ResultCallback {
                            override fun onSuccess(result: String?) {
                                // The UI work is posted to the main thread, so the dialog and
                                // ImageView are updated there whichever thread the callback runs
                                // on.
                                runOnUiThread {
                                    hideLoading(true)
                                    processHairStyleResult(result, hairStyle)
                                }
                            }

                            // Nothing is cached on failure, so selecting the same style again
                            // sends a new request.
                            override fun onFailure() {
                                runOnUiThread {
                                    hideLoading(false)
                                }
                            }
                        })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        hideLoading(false)
                    }
                }
            })
    }

    /**
     * Maps the selected hair style to its type code.
     * @return the type code, or an empty string when no hair style is selected
     */
    private fun getHairTypeByStyle(): String {
        // For example, style 3 gives "2" and style 5 gives "901"; 0 or any value outside 1 to 5
        // gives an empty string.
        return when (currentHairStyle) {
            1 -> "0"
            2 -> "1"
            3 -> "2"
            4 -> "3"
            5 -> "901"
            else -> ""
        }
    }

    /**
     * Hides the loading dialog.
     * @param success whether the request succeeded; on failure a dialog is shown
     */
    private fun hideLoading(success: Boolean) {
        // The error dialog opens before the loading dialog is dismissed. The dismiss is skipped
        // when the dialog was never created or is already hidden.
        if (!success) {
            ErrorDialog(this).show()
        }
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    /**
     * Saves the image currently shown.
     */
    private fun saveCurrentImage() {
        // For the original, the source file is decoded and saved as a new image. The scan
        // broadcast, toast and finish follow the same path as for processed images.
        if (currentHairStyle == 0) {
            val srcBin = FileUtils.readFileBytes(selectedImage)
            val outputBitmap = FileUtils.decodeBitmap(srcBin)
            val filePath = FileUtils.saveImage(outputBitmap, this)
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath"))
            sendBroadcast(intent)
            ToastUtils.show("保存完成")
            finish()
        } else {
            // The cached entry may be missing or null, and saveProcessedImage handles that with a
            // failure toast.
            saveProcessedImage(hairStyleBitmaps[currentHairStyle])
        }
    }

    /**
     * Selection markers are updated through resetImageDisplay before any new image load.
     */
    private fun refreshImageDisplay() {
        resetImageDisplay()
        if (currentHairStyle == 0) {
            ImageRequests.with(this).load(selectedImage)
                .into(findViewById<ImageView>(R.id.iv_bbfx_picture))

        } else {
            val hairStyleBitmap = hairStyleBitmaps[currentHairStyle]
            // An unprocessed style starts a request and returns at once. processHairStyleResult
            // displays the image later if that style is still selected.
            if (hairStyleBitmap == null) {
                loadHairStyleProcess()
                return
            }

            ImageRequests.with(this).load(hairStyleBitmap)
                .into(findViewById<ImageView>(R.id.iv_bbfx_picture))
        }
    }

    /**
     * Called before each new load, so the markers always match currentHairStyle first.
     */
    private fun resetImageDisplay() {
        updateSelectionUI()
        ImageRequests.with(this).load("")
            .into(findViewById<ImageView>(R.id.iv_bbfx_picture))
    }

    /**
     * The main picture and the original-tile thumbnail both show the selected photo, and only the
     * thumbnail gets an error placeholder. The selection is then reset to the original.
     */
    private fun initImageDisplay() {
        ImageRequests.with(this).load(selectedImage)
            .into(findViewById<ImageView>(R.id.iv_bbfx_picture))

        ImageRequests.with(this).load(selectedImage).error(R.mipmap.glide_error_img)
            .into(findViewById<ImageView>(R.id.iv_bbfx_yuantu))

        currentHairStyle = 0
        updateSelectionUI()
    }
}
