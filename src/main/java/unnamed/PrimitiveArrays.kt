package unnamed

/** Element reads of primitive arrays; an index outside the array throws. */
object ShortArrays {
    @JvmStatic
    fun get(array: ShortArray, index: Int): Short = array[index]
}

object LongArrays {
    @JvmStatic
    fun get(array: LongArray, index: Int): Long = array[index]
}

object ByteArrays {
    @JvmStatic
    fun get(array: ByteArray, index: Int): Byte = array[index]
}

object IntArrays {
    @JvmStatic
    fun get(array: IntArray, index: Int): Int = array[index]
}
