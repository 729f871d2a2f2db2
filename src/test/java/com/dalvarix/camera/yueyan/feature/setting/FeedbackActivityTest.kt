/*
 * Robolectric tests of FeedbackActivity against a local FeedbackServer on a free port. Before each
 * test, the app is pointed at that server through the ApiFactory.URL_PROPERTY system property,
 * ANDROID_ID is set to "dev-1" and the activity is built. submit resets toasts, fills the phone
 * and content fields and clicks submit. waitOnMain then idles the main looper until the network
 * answer has been handled. After each test the server is stopped and the property cleared, so
 * later tests don't inherit the URL.
 */
package com.dalvarix.camera.yueyan.feature.setting

import FeedbackServer
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dalvarix.camera.yueyan.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ApiFactory
import unnamed.waitOnMain

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    /**
     * Port 0 makes the server bind a free port, and it starts at once, so it is already listening
     * when start() hands its URL to the app.
     */
    private val server = FeedbackServer(0)
    private lateinit var activity: FeedbackActivity

    @Before
    fun start() {
        // The refused and stopped-server tests change this property after the activity is built
        // and still reach the new address, so those tests rely on the URL being read when each
        // submission is sent.
        System.setProperty(ApiFactory.URL_PROPERTY, server.url())
        // This value comes back as the posted deviceId, as goodFormReachesTheServerAndCloses
        // expects.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "dev-1")
        activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        server.stop()
        System.clearProperty(ApiFactory.URL_PROPERTY)
    }

    private fun submit(phone: String, content: String) {
        // The reset lets toast() return null unless this submission showed a toast, so the checks
        // that follow read only its own message.
        ShadowToast.reset()
        activity.findViewById<EditText>(R.id.feedback_phone_input).setText(phone)
        activity.findViewById<EditText>(R.id.feedback_content_input).setText(content)
        activity.findViewById<View>(R.id.feedback_submit_button).performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun eachTypeColoursItAloneAndIsSent() {
        // The Long values match what FeedbackServer's parser yields for whole JSON numbers; Int
        // values would never equal the accepted map entries.
        val types = listOf(R.id.feedback_type_complaint to 2L, R.id.feedback_type_bug to 3L,
            R.id.feedback_type_other to 99L, R.id.feedback_type_suggestion to 1L)
        for ((id, type) in types) {
            activity.findViewById<RadioButton>(id).performClick()
            for ((other, _) in types) {
                val colour = activity.findViewById<RadioButton>(other).currentTextColor
                // Only the clicked button takes the darker colour, and every other button is
                // expected to show the grey one.
                assertEquals(Color.parseColor(if (other == id) "#383838" else "#888888"), colour)
            }
            // Counting first makes the wait end when this post arrives, not on an entry from an
            // earlier pass of the loop.
            val sent = server.accepted.size
            submit("13800138000", "好用")
            waitOnMain("the post") { server.accepted.size > sent }
            assertEquals(type, server.accepted.last()["feedbackType"])
        }
    }

    @Test
    fun contentOf200CharactersShowsTheLimit() {
        // At 199 characters no toast appears. At 200 the limit message appears as soon as the text
        // is set, without any submit.
        activity.findViewById<EditText>(R.id.feedback_content_input).setText("a".repeat(199))
        assertEquals(null, toast())
        activity.findViewById<EditText>(R.id.feedback_content_input).setText("a".repeat(200))
        assertEquals("已达到最大输入限制", toast())
    }

    @Test
    fun badPhoneOrEmptyContentShowsItsToastAndSendsNothing() {
        // The first number has 10 digits. The second has 11, which FeedbackServer's own check
        // would accept, so its rejection must come from the activity's stricter phone rule.
        for (phone in listOf("1380013800", "12800138000")) {
            submit(phone, "好用")
            assertEquals(phone, "请输入正确的手机号码", toast())
        }
        // Content that is only spaces counts as empty, so the activity is expected to trim it
        // before the check.
        submit("13800138000", "   ")
        assertEquals("反馈内容不能为空", toast())
        // Idling the main looper lets any queued post run, so that the empty-list check below is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.accepted.isEmpty())
    }

    @Test
    fun goodFormReachesTheServerAndCloses() {
        // The surrounding spaces are expected to be trimmed before sending, as the posted map
        // below shows.
        submit(" 13900139000 ", " 拍照很清楚 ")
        waitOnMain("the answer") { activity.isFinishing }
        assertEquals("提交成功", toast())
        // No type button is clicked, yet feedbackType is 1, so that is the default. single() also
        // proves exactly one post was sent.
        assertEquals(mapOf("appVersion" to "1.0.0", "deviceId" to "dev-1", "phone" to "13900139000",
            "content" to "拍照很清楚", "feedbackType" to 1L), server.accepted.single())
    }

    @Test
    fun refusedAnswerShowsFailureAndKeepsTheScreen() {
        // A server that answers every post with code 500.
        val refusing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/feedback/submit") { exchange ->
                val body = """{"code":500,"msg":"busy"}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // Overrides the URL after setup; the server from start() stays up but receives nothing in
        // this test.
        System.setProperty(ApiFactory.URL_PROPERTY, "http://127.0.0.1:${refusing.address.port}/")
        submit("13800138000", "好用")
        waitOnMain("the answer") { toast() != null }
        assertEquals("提交失败", toast())
        assertFalse(activity.isFinishing)
        refusing.stop(0)
    }

    @Test
    fun stoppedServerShowsNetworkError() {
        // Binding and then closing a socket yields a port nothing listens on. The connection is
        // therefore refused, which should produce the network-error toast rather than the
        // server-failure one.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty(ApiFactory.URL_PROPERTY, "http://127.0.0.1:$closedPort/")
        submit("13800138000", "好用")
        waitOnMain("the answer") { toast() != null }
        assertEquals("网络异常，请稍后重试", toast())
        assertFalse(activity.isFinishing)
    }

    private fun openContactDialog() = activity.findViewById<View>(R.id.feedback_contact_service)
        .performClick().let { ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) } }

    @Test
    fun contactCopyPutsTheNumberOnTheClipboardAndCloses() {
        val dialog = openContactDialog()
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the fixed number on the clipboard as the first clip item and then closes
        // the dialog.
        assertEquals("10001000", clipboard.primaryClip!!.getItemAt(0).text)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun contactCloseIconClosesAndTheDialogOpensAgain() {
        // Two rounds check that closing the dialog with the icon still lets the contact button
        // show it again.
        repeat(2) {
            val dialog = openContactDialog()
            dialog.findViewById<View>(R.id.iv_fock).performClick()
            assertFalse(dialog.isShowing)
        }
    }
}
