package unnamed

import android.util.Base64

/** Base64 without line breaks, as the visual API takes and gives pictures. */
object Base64Codec {

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** Null for null or for text that is not Base64. */
    fun decode(text: String?): ByteArray? =
        try {
            text?.let { Base64.decode(it, Base64.DEFAULT) }
        } catch (e: IllegalArgumentException) {
            null
        }
}
