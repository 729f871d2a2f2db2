/*
 * Lets a Matcher test a Throwable; the ERROR-level deprecation makes any use fail to compile.
 */
package unnamed

import kotlin.DeprecationLevel

@Deprecated(
    "This is internal API and may be removed in the future releases",
    level = DeprecationLevel.ERROR
)
@InternalApi
interface ThrowableMatcher : Matcher {
    @InternalApi
    fun matches(throwable: Throwable): Boolean
}
