package unnamed

/**
 * Cancellation handler that cancels the request at [index] in [segment].
 */
internal class CancelSemaphoreAcquisitionHandler(
    private val segment: SemaphoreSegment,
    private val index: Int
) : CancelHandler() {
    /**
     * The cause is ignored; only the slot at index in segment is cancelled.
     */
    override fun cancel(cause: Throwable?) {
        segment.cancel(index)
    }

    override fun toString(): String = "CancelSemaphoreAcquisitionHandler[$segment, $index]"
}
