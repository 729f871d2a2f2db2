package unnamed

import java.util.concurrent.CancellationException

internal object Exceptions {
    /** A [CancellationException] with [message] whose cause is [cause]. */
    fun createCancellationException(message: String?, cause: Throwable?): CancellationException =
        kotlinx.coroutines.CancellationException(message, cause)
}
