package unnamed

/** Marks declarations meant for this project's own use only. */
annotation class InternalApi
