package unnamed

import kotlin.coroutines.CoroutineContext

/** What a continuation runs under: its context, and the handler its cancellation goes to. */
internal interface CoroutineParent {
    val context: CoroutineContext
    val cancelHandler: CancelHandler
}

/** The frame a continuation hands its result to. */
internal interface Frame<E>

/** A continuation that can be resumed as cancelled. */
internal interface Cancellable<E> {
    fun resumeCancelled(e: Throwable?)
}

/**
 * Base of the continuations: runs in its parent's context, and [onCancelRequest] decides on a
 * cancel request. Its cancellation goes to the parent's handler, or nowhere when not cancellable.
 */
internal abstract class ContinuationBase<E>(
    private val parent: CoroutineParent,
    val delegate: Frame<E>,
    private val isCancellable: Boolean
) {
    val context: CoroutineContext get() = parent.context

    abstract fun onCancelRequest(e: Throwable): Boolean

    fun getCancelHandler(): CancelHandler = if (isCancellable) parent.cancelHandler else NotCancellable

    private object NotCancellable : CancelHandler() {
        override fun cancel(cause: Throwable?) {}
    }
}
