/*
 * Declares a request call that runs once, either blocking through execute or in the background
 * through enqueue, and supports cancel, timeout and cloning. Factory creates one call per Request.
 */
package unnamed

import java.io.IOException
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okio.Timeout

interface Call : Cloneable {
    fun interface Factory {
        fun newCall(request: Request): Call
    }

    @Throws(IOException::class)
    fun execute(): Response
    fun enqueue(responseCallback: Callback)
    fun cancel()
    fun isExecuted(): Boolean
    fun isCanceled(): Boolean
    fun timeout(): Timeout
    fun request(): Request
    fun cloneCall(): Call
}
