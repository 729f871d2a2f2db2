/*
 * Shows a CameraX preview, takes one JPEG into a folder named after the app under the storage
 * directory, displays it, passes it through CameraImageProcessor, asks the media scanner to index
 * the result and returns that path as the "imageUri" extra before finishing. initView calls
 * initCamera, which creates the executor and registers the display listener, then defers
 * startCamera until the preview view is attached so its display can be read. startCamera rebinds
 * the preview, capture and analysis use cases each time it runs, including after a lens switch.
 * Capture rotation is kept current by both the display listener and the orientation listener.
 */
package com.dalvarix.camera.yueyan.feature.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.dalvarix.camera.yueyan.R
import com.dalvarix.camera.yueyan.feature.base.BaseActivity
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import unnamed.CameraImageProcessor
import unnamed.ClickHelper
import unnamed.FileUtils
import unnamed.ImageRequests
import unnamed.LensFacing
import unnamed.StatusBarHelper
import unnamed.ToastUtils

class TakePictureActivity : BaseActivity() {
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set when a capture starts and reset only on error, because the success path finishes the
     * activity.
     */
    private var isTakingPicture = false
    private var savedUri: Uri? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Starts on the front camera; the mirroring metadata and the LensFacing given to the processor
     * both compare against DEFAULT_FRONT_CAMERA.
     */
    private var lensFacing: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Becomes true only after a successful bind, so taps on the shutter before then are ignored.
     */
    private var isCameraInitialized = false
    /**
     * Stays -1 until the posted block in initCamera reads the preview's display, so display
     * changes arriving earlier match nothing.
     */
    private var displayId: Int = -1
    private val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
        }

        override fun onDisplayRemoved(displayId: Int) {
        }

        override fun onDisplayChanged(displayId: Int) {
            val view: PreviewView = findViewById(R.id.pv_take_picture_preview) ?: return
            if (displayId == this@TakePictureActivity.displayId) {
                // Only the capture use case is re-rotated here, so saved JPEGs follow the screen
                // rotation while preview and analysis keep their bind-time rotation.
                imageCapture?.setTargetRotation(view.display.rotation)
            }
        }
    }
    /**
     * Assignments, including the reset in initCamera, refresh the flash icon; the initial value
     * alone does not trigger the callback.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        updateFlashIcon(newValue)
    }

    /**
     * The !! throws if FileUtils returns no storage directory.
     */
    private val outputDirectory: String by lazy {
        "${FileUtils.getStorageDirectory()!!.path}/${resources.getString(R.string.app_name)}"
    }

    /**
     * Lazy, so it is created on the first enable in onStart.
     */
    private val orientationEventListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }

                // Maps device tilt to a Surface rotation: a reading of 100 falls in 45..134 and
                // gives ROTATION_270, while readings 0..44 and 315..359 give ROTATION_0.
                imageCapture?.setTargetRotation(
                    when (orientation) {
                        in 45..134 -> Surface.ROTATION_270
                        in 135..224 -> Surface.ROTATION_180
                        in 225..314 -> Surface.ROTATION_90
                        else -> Surface.ROTATION_0
                    }
                )
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_take_picture

    override fun initView(savedInstanceState: Bundle?) {
        val header = findViewById<RelativeLayout>(R.id.take_picture_header)
        StatusBarHelper.applyTopPadding(header)
        StatusBarHelper.setLightStatusBar(this, true)
        initCamera()
        initUIEvents()
    }

    override fun initData() {

    }

    /**
     * Releases what initCamera and onStart set up: the analysis executor, the display listener and
     * the orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationEventListener.disable()
    }

    override fun onStart() {
        super.onStart()
        // Enabled on every start but disabled only in onDestroy.
        orientationEventListener.enable()
    }

    private fun initCamera() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        flashMode = ImageCapture.FLASH_MODE_OFF

        // post runs after the view is attached, so its display is non-null when displayId and,
        // later, the metrics and rotation are read.
        findViewById<PreviewView>(R.id.pv_take_picture_preview).post {
            displayId = findViewById<PreviewView>(R.id.pv_take_picture_preview).display.displayId
            startCamera()
        }
    }

    private fun initUIEvents() {
        findViewById<ImageView>(R.id.iv_take_picture_light).setOnClickListener {
            toggleFlashMode()
        }

        findViewById<ImageView>(R.id.iv_take_picture_back).setOnClickListener {
            finish()
        }

        val switchCamera: ImageView = findViewById(R.id.iv_take_picture_switch)
        ClickHelper.bind(switchCamera, object : ClickHelper.ClickListener {
            override fun onClick() {
                toggleCamera()
            }
        })

        val photograph: ImageView = findViewById(R.id.iv_photograph)
        ClickHelper.bind(photograph, object : ClickHelper.ClickListener {
            override fun onClick() {
                takePicture()
            }
        })
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so binding to the lifecycle happens on the main
        // thread; failures of the provider future show a toast instead of crashing.
        cameraProviderFuture.addListener(
            {
                try {
                    cameraProvider = cameraProviderFuture.get()
                    setupCameraUseCases()
                } catch (e: InterruptedException) {
                    showCameraError("相机启动失败")
                } catch (e: ExecutionException) {
                    showCameraError("相机启动失败")
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }

    private fun showCameraError(message: String) {
        // Wrapped in runOnUiThread so callers on any thread can report errors.
        runOnUiThread { ToastUtils.show(message) }
    }

    private fun setupCameraUseCases() {
        // Throws IllegalStateException if the provider future yielded null.
        checkNotNull(cameraProvider) { "Camera initialization failed." }

        val metrics = DisplayMetrics().also {
            findViewById<PreviewView>(R.id.pv_take_picture_preview).display.getRealMetrics(it)
        }

        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        val rotation = findViewById<PreviewView>(R.id.pv_take_picture_preview).display.rotation

        // All three use cases request 1080x1920 and share the rotation read once from the
        // preview's display.
        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        // 配置拍照用例
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920))
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
            .also {
                // Each frame is closed immediately; without closing, CameraX would stop delivering
                // further frames.
                it.setAnalyzer(cameraExecutor) { imageProxy ->
                    imageProxy.close()
                }
            }

        try {
            cameraProvider!!.run {
                // unbindAll first so that rebinding after a lens switch replaces the previous use
                // cases instead of adding to them.
                unbindAll()
                bindToLifecycle(
                    this@TakePictureActivity, lensFacing,
                    preview!!,
                    imageCapture!!, imageAnalysis
                )
            }.also {
                // The surface provider is attached after binding so the preview draws into the
                // PreviewView.
                preview?.setSurfaceProvider(
                    findViewById<PreviewView>(R.id.pv_take_picture_preview).surfaceProvider
                )
            }
            isCameraInitialized = true
        } catch (e: Exception) {
            showCameraError("相机绑定失败")
        }
    }

    /**
     * Picks whichever standard ratio is nearer: 1080x2400 gives 2.22, which is 0.89 from 4:3 and
     * 0.44 from 16:9, so 16:9; ties go to 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val ratio = max(width, height).toDouble() / min(width, height)
        return if (abs(ratio - 4.0 / 3.0) <= abs(ratio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    private fun toggleFlashMode() {
        // Only OFF turns ON; any other mode, such as AUTO, goes to OFF.
        flashMode = when (flashMode) {
            ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
            else -> ImageCapture.FLASH_MODE_OFF
        }
        // Applies to the bound capture use case right away; a later rebind reads flashMode again
        // in setupCameraUseCases.
        imageCapture?.setFlashMode(flashMode)
    }

    private fun updateFlashIcon(mode: Int) {
        findViewById<ImageView>(R.id.iv_take_picture_light).setImageResource(
            when (mode) {
                ImageCapture.FLASH_MODE_ON -> R.mipmap.icon_take_picture_light_on
                else -> R.mipmap.icon_take_picture_light
            }
        )
    }

    /**
     * Swaps between the default back and front selectors and rebinds everything through
     * startCamera.
     */
    fun toggleCamera() {
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    private fun takePicture() {
        // Blocks repeat shots while one is running and shots before the camera is bound.
        if (isTakingPicture || !isCameraInitialized) {
            return
        }
        isTakingPicture = true
        checkNotNull(imageCapture) { "Camera initialization failed." }

        // Front-camera shots are mirrored horizontally so the saved image matches the mirrored
        // preview.
        val metadata = ImageCapture.Metadata()
            .apply { isReversedHorizontal = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA }
        // Creates the output folder on first use.
        if (File(outputDirectory).exists().not()) {
            File(outputDirectory).mkdirs()
        }
        // 创建输出文件
        val file = File(outputDirectory, "${System.currentTimeMillis()}.jpg")
        // The file is named by the current time in milliseconds with a .jpg extension.
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file)
            .setMetadata(metadata)
            .build()
        // Callbacks run on cameraExecutor, so UI work in them is posted to the main thread.
        imageCapture?.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Falls back to a Uri built from the file when the results carry no saved Uri.
                    savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    runOnUiThread {
                        showCapturedImage()
                        saveImage(savedUri)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    runOnUiThread {
                        Toast.makeText(
                            this@TakePictureActivity,
                            "拍照失败: ${exception.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Resetting only on failure lets the user try again.
                        isTakingPicture = false
                    }
                }
            }
        )
    }

    /**
     * Hides the preview, shutter, flash and switch controls and shows the captured image in their
     * place.
     */
    private fun showCapturedImage() {
        findViewById<PreviewView>(R.id.pv_take_picture_preview).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_photograph).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_take_picture_pre).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_take_picture_light).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_take_picture_switch).visibility = View.GONE

        ImageRequests.with(this).load(savedUri).into(findViewById<ImageView>(R.id.iv_take_picture_pre))
    }

    private fun saveImage(imageUri: Uri?) {
        // The !! throws if no Uri was recorded; an empty or null path returns early, leaving the
        // activity open on the captured image.
        val imagePath = FileUtils.getPath(this, imageUri!!)
        if (imagePath.isNullOrEmpty()) return
        // The processor receives the captured path and lens side; its returned path is the one
        // scanned and returned.
        val path = CameraImageProcessor.processImage(imagePath, this, if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) LensFacing.FRONT else LensFacing.BACK)
        // 扫描文件到系统相册
        sendBroadcast(
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path"))
        )

        // The caller receives the processed file path, not a Uri, under the "imageUri" key.
        setResult(RESULT_OK, Intent().putExtra("imageUri", path))
        finish()
    }
}
