package unnamed

/** Reads a boolean system property; [defaultValue] when it is unset or cannot be read. */
internal fun systemProp(propertyName: String, defaultValue: Boolean): Boolean =
    try {
        System.getProperty(propertyName)?.toBoolean() ?: defaultValue
    } catch (e: SecurityException) {
        defaultValue
    }
