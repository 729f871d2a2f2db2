package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

/** A run of [size] semaphore acquirer slots; a cancelled slot is marked so no permit goes to it. */
internal class SemaphoreSegment(size: Int) {
    private val acquirers = AtomicReferenceArray<Any?>(size)

    fun cancel(index: Int) = acquirers.set(index, CANCELLED)

    private companion object {
        val CANCELLED = Any()
    }
}
