package unnamed

/** Marks DSL receivers, so an inner block can't call an outer receiver implicitly. */
@DslMarker
annotation class MarkerDsl

/** Marks API that may still change; using it needs an opt-in. */
@RequiresOptIn
annotation class ExperimentalMarker

/** The supertype of the marker interfaces. */
interface Marker
