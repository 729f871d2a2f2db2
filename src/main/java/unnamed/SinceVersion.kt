/*
 * Class annotation holding a version string, readable by reflection at runtime.
 */
package unnamed

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@SinceKotlin("1.5")
public annotation class SinceVersion(val version: String)
