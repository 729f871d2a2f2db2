/*
 * Iterates a ShortArray from index 0 upward, keeping its position in the public, mutable index
 * field.
 */
package unnamed

import java.util.NoSuchElementException

class ShortArrayIterator(@JvmField val array: ShortArray) : ShortIterator() {
    @JvmField
    var index = 0
    public override fun hasNext(): Boolean = index < array.size
    public override fun nextShort(): Short {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the increment so a failed read leaves index unchanged, then report exhaustion
            // as NoSuchElementException.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
