package unnamed

internal object DebugStrings {
    /** The simple name of [value]'s class, for debug text. */
    fun getClassSimpleName(value: Any): String = value::class.java.simpleName
}
