/*
 * One Robolectric test checks AppUtils' helpers against known values: hex conversion both ways,
 * SHA-256 and HMAC-SHA256 digests, file MD5 and Base64, asset reading, and the timestamp format
 * and its date part. It then repeats the timestamp checks under an Arabic default locale,
 * restoring the previous locale in finally so later tests don't run under it.
 */
package unnamed

import java.io.File
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun hexDigestBase64AndTimestampHelpers() {
        // An odd-length string is read as if it had a leading 0, so "abc" becomes 0x0a and 0xbc.
        assertArrayEquals(byteArrayOf(0x0a, 0xbc.toByte()), AppUtils.hexToBytes("abc"))
        // Output is lowercase with two digits per byte, so 0 becomes "00", -1 becomes "ff" and 16
        // becomes "10".
        assertEquals("00ff10", AppUtils.bytesToHex(byteArrayOf(0, -1, 16)))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", AppUtils.sha256("abc"))
        // RFC 4231 test case 2.
        assertEquals(
            "5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            AppUtils.bytesToHex(AppUtils.hmacSha256("Jefe".toByteArray(), "what do ya want for nothing?"))
        )
        val file = temp.newFile().apply { writeText("abc") }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.fileMd5(file))
        // This digest starts with a 0, so the hex form must keep leading zeros rather than drop
        // them.
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", AppUtils.fileMd5(temp.newFile().apply { writeText("27") }))
        // A directory yields null rather than an exception.
        assertNull(AppUtils.fileMd5(temp.root))
        assertEquals("YWJj", AppUtils.fileToBase64(file))
        assertNull(AppUtils.readAssetBase64(temp.root.let { org.robolectric.RuntimeEnvironment.getApplication() }, ""))

        val now = AppUtils.currentTimestamp()
        // Expected shape: eight date digits, T, six time digits, then Z.
        assertTrue(now, Regex("\\d{8}T\\d{6}Z").matches(now))
        // Only the eight date digits are kept, and input that doesn't parse gives an empty string.
        assertEquals("20240102", AppUtils.convertTimestampToDate("20240102T030405Z"))
        assertEquals("", AppUtils.convertTimestampToDate("not a time"))

        // A locale with its own digits still signs with ASCII ones.
        val locale = Locale.getDefault()
        // Java's \d matches only ASCII 0-9, so the same regex fails if this locale's own digits
        // leak into the timestamp.
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            val arabic = AppUtils.currentTimestamp()
            assertTrue(arabic, Regex("\\d{8}T\\d{6}Z").matches(arabic))
            assertEquals("20240102", AppUtils.convertTimestampToDate("20240102T030405Z"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
