/*
 * Continuation whose cancellation path sends a CancellationException, or null, to the cancel
 * handler it already holds, and whose cancel requests are reported to ErrorLogger with its
 * context.
 */
package unnamed

import java.util.concurrent.CancellationException

internal open class CancellableContinuation<E>(
     parent: CoroutineParent, delegate: Frame<E>,
     isCancellable: Boolean
) : ContinuationBase<E>(parent, delegate, isCancellable), Cancellable<E> {

    /**
     * Always returns true after the report.
     */
    override fun onCancelRequest(e: Throwable): Boolean {
        ErrorLogger.report(context, e)
        return true
    }

    override fun resumeCancelled(e: Throwable?) {

        val handler = getCancelHandler()

        // a cause that is not a cancellation is wrapped into one
        var cause: CancellationException? = null
        if (e != null) {
            cause = e as? CancellationException
            // Any other throwable is wrapped, and the original becomes the cause.
            if (cause == null) {
                cause = Exceptions.createCancellationException(
                    "${DebugStrings.getClassSimpleName(
                        this
                    )} was cancelled", e
                )
            }
        }

        // With a null e, the handler receives a null cause.
        handler.cancel(cause)
    }
}
