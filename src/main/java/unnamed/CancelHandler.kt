package unnamed

/** Runs when what it was installed on is cancelled; [cause] is null for a plain cancel. */
internal abstract class CancelHandler {
    abstract fun cancel(cause: Throwable?)
}
