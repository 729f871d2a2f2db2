/*
 * Robolectric tests that send a small Base64 JPEG through ImageCartoonClient to a local
 * VisualApiServer created with the key pair "AK" and "SK". The server's URL reaches the client
 * through the "visual.api.url" system property. submit blocks for up to 10 seconds on a queue that
 * the callback fills, giving the image string on success or "failure". One test checks that the
 * right secret gives a decodable image and a wrong one a failure. The other checks that two
 * overlapping submits each answer their own callback.
 */
package unnamed

import VisualApiServer
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCartoonClientTest {

    /**
     * The property is set in the initializer, before any client is made. JUnit builds a new test
     * instance per test, so each test gets its own server on a free port.
     */
    private val server = VisualApiServer(0, "AK", "SK").also { System.setProperty("visual.api.url", it.url()) }

    @After
    fun stop() {
        server.stop()
        System.clearProperty("visual.api.url")
    }

    private fun picture(): String {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        return Base64Codec.encode(out.toByteArray())
    }

    private fun submit(secretKey: String): String {
        val answers = LinkedBlockingQueue<String>()
        val client = ImageCartoonClient().apply { accessKey = "AK"; this.secretKey = secretKey }
        client.submit(3, picture(), "angel", object : ResultCallback {
            override fun onSuccess(imageURL: String?) { answers += imageURL ?: "null" }
            override fun onFailure() { answers += "failure" }
        })
        // poll gives null on timeout, so !! turns a callback that never came into a
        // NullPointerException.
        return answers.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun theDigestAndSignaturePassTheStandInsChecksOnlyWithTheRightKey() {
        // The success value is Base64 of an image that Android can decode.
        val image = Base64Codec.decode(submit("SK"))!!
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.size))
        assertEquals("failure", submit("another key"))
        // Both calls are recorded by the server, so the wrong key is refused by the server's check
        // rather than before sending.
        assertEquals(listOf("PotraitEffect angel", "PotraitEffect angel"), server.requests)
    }

    @Test
    fun eachSubmitAnswersItsOwnCallbackWhenTheyOverlap() {
        val client = ImageCartoonClient().apply { accessKey = "AK"; secretKey = "SK" }
        val answers = LinkedBlockingQueue<String>()
        listOf("angel", "demon").forEach { type ->
            client.submit(3, picture(), type, object : ResultCallback {
                override fun onSuccess(imageURL: String?) { answers += type }
                override fun onFailure() { answers += "$type failed" }
            })
        }
        // Comparing sets ignores which answer comes first. Crossed callbacks would yield a
        // duplicate or a "failed" entry, and the sets would differ.
        assertEquals(setOf("angel", "demon"), setOf(answers.poll(10, TimeUnit.SECONDS), answers.poll(10, TimeUnit.SECONDS)))
    }
}
