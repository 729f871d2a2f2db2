package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executors

/** Hears how a compression goes; every call comes on the main thread. */
interface CompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}

/**
 * Writes a smaller JPEG of a picture file into the app's cache dir, off the main thread.
 * Reached as with; setQuality and launch set its one setting, and start or launch runs it. The
 * listener is read when each report is delivered, so one set just after launch still hears them
 * all.
 */
class ImageCompressor private constructor(context: Context, private val file: File) {

    private val cacheDir: File = context.cacheDir
    private val mainHandler = Handler(Looper.getMainLooper())

    // Width and height are divided by this (inSampleSize): 4 makes a quarter-size picture.
    private var sampleSize = 1

    @Volatile
    private var listener: CompressListener? = null

    fun setQuality(sampleSize: Int) = apply { this.sampleSize = sampleSize }

    fun setCompressListener(listener: CompressListener) = apply { this.listener = listener }

    fun launch(sampleSize: Int) = apply {
        setQuality(sampleSize)
        run()
    }

    fun start(listener: CompressListener) {
        this.listener = listener
        run()
    }

    private fun run() {
        post { listener?.onStart() }
        worker.execute {
            try {
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                val bitmap = file.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
                    ?: throw IOException("Not a picture: $file")
                val out = File.createTempFile("compressed_", ".jpg", cacheDir)
                FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                post { listener?.onSuccess(out) }
            } catch (e: Throwable) {
                post { listener?.onError(e) }
            }
        }
    }

    private fun post(report: () -> Unit) {
        mainHandler.post(report)
    }

    companion object {
        private val worker = Executors.newSingleThreadExecutor()

        fun with(context: Context, file: File) = ImageCompressor(context, file)
    }
}
