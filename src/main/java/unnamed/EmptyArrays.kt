/*
 * Creates an empty typed array; reified T supplies the element class.
 */
package unnamed

inline fun <reified T> emptyArray(): Array<T> {
    return arrayOfNulls<T>(0) as Array<T>
}
