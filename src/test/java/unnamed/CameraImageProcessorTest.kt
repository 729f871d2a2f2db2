/*
 * A Robolectric test with native graphics. It writes a 40x80 JPEG with a red top-left corner and
 * EXIF orientation 6, then runs CameraImageProcessor.processImage on it for the front lens. It
 * checks that the file is rewritten in place, that its size is turned and that the red corner
 * lands where a clockwise turn followed by a horizontal mirror puts it. The expected turn adds the
 * EXIF 90 degrees, DeviceRotationResolver's value for the running build and a fixed 180, so the
 * test holds for whatever that resolver returns.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.ExifInterface
import android.os.Build
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraImageProcessorTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun frontJpegIsTurnedByExifPlusDeviceAndMirroredInPlace() {
        // 40x80, blue with a red top-left corner; EXIF says a quarter turn.
        val source = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888)
        Canvas(source).apply { drawColor(Color.BLUE); clipRect(0, 0, 20, 20); drawColor(Color.RED) }
        val file = temp.newFile("front.jpg")
        file.outputStream().use { source.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Orientation 6 is the EXIF value for a 90 degree clockwise turn.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }

        // The returned path is the input path, which means the result overwrites the original
        // file.
        assertEquals(file.path, CameraImageProcessor.processImage(file.path, RuntimeEnvironment.getApplication(), LensFacing.FRONT))

        val device = DeviceRotationResolver.getRotation(Build.MANUFACTURER.lowercase(), Build.MODEL.lowercase(), true)
        // For example, a device value of 0 gives 270, so the 40x80 image comes back as 80x40.
        val rotation = (90 + device + 180) % 360
        val out = BitmapFactory.decodeFile(file.path)
        assertEquals(if (rotation % 180 != 0) 80 to 40 else 40 to 80, out.width to out.height)
        // Where the red corner lands, turned clockwise then mirrored: (left, top) by rotation.
        val (left, top) = mapOf(0 to (false to true), 90 to (true to true), 180 to (true to false), 270 to (false to false))[rotation]!!
        val pixel = out.getPixel(if (left) 5 else out.width - 6, if (top) 5 else out.height - 6)
        // JPEG changes colours slightly, so the check uses margins and samples 5 pixels inside the
        // 20x20 red square.
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60)
    }
}
