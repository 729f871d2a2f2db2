package unnamed

import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressorTest {

    @Test
    fun aFileThatIsNoPictureReportsAnErrorOnTheMainThreadToAListenerSetAfterLaunch() {
        val calls = mutableListOf<String>()
        val missing = File(RuntimeEnvironment.getApplication().cacheDir, "missing.jpg")
        ImageCompressor.compressor(RuntimeEnvironment.getApplication(), missing).launch(4)
            .setCompressListener(object : CompressListener {
                override fun onStart() { calls += "start" }
                override fun onSuccess(file: File?) { calls += "success" }
                override fun onError(e: Throwable?) {
                    calls += "error ${e != null} ${Looper.myLooper() == Looper.getMainLooper()}"
                }
            })
        waitOnMain("the compressor's reports") { calls.size == 2 }
        assertEquals(listOf("start", "error true true"), calls)
    }
}
