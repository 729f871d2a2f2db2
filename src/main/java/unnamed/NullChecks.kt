package unnamed

/** Null checks that throw a NullPointerException naming what was null. */
object NullChecks {
    @JvmStatic
    fun checkParameter(value: Any?, name: String) {
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
    }

    @JvmStatic
    fun checkValue(value: Any?, name: String) {
        if (value == null) throw NullPointerException("$name must not be null")
    }
}
