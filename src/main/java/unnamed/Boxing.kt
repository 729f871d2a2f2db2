package unnamed

/** Holds an int [value]; its companion boxes primitives. */
class ValueBox(val value: Int) {
    companion object {
        /** [value] boxed as a Short. */
        @JvmStatic
        fun wrap(value: Short): Any = value

        /** [value] boxed as a Long. */
        @JvmStatic
        fun wrap(value: Long): Any = value

        /** [value] boxed as a Byte. */
        @JvmStatic
        fun wrap(value: Byte): Any = value

        /** [value] boxed as an Integer. */
        @JvmStatic
        fun wrap(value: Int): Any = value

        /** [value] boxed as an Integer. */
        @JvmStatic
        fun boxInt(value: Int): Int? = value
    }
}
