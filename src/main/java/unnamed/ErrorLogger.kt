package unnamed

import android.util.Log
import kotlin.coroutines.CoroutineContext

/** Something whose failure [ErrorLogger.log] records. */
interface CancellableTarget

/** Logs errors that have nowhere else to go. */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    /** Logs [e] as an exception thrown in a coroutine running in [context]. */
    @JvmStatic
    fun report(context: CoroutineContext, e: Throwable) {
        Log.e(TAG, "Exception in $context", e)
    }

    /** Logs [e] as the failure of [target]. */
    @JvmStatic
    fun log(target: CancellableTarget?, e: Throwable?) {
        Log.e(TAG, "Failure of $target", e)
    }
}
