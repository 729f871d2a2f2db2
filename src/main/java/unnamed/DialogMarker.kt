/*
 * Declares a marker interface for dialogs that extends Marker.
 */
package unnamed

@MarkerDsl
@ExperimentalMarker
@SinceVersion(version = "1.3")
interface DialogMarker : Marker
