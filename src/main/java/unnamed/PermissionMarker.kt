/*
 * Documented marker for functions and classes, kept in compiled binaries.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
public annotation class PermissionMarker
