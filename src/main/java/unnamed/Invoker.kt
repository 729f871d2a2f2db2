package unnamed

/** Does something with a value and gives a result. */
fun interface Invoker {
    fun invoke(value: Any?): Any?
}
