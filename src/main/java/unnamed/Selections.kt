package unnamed

import android.content.ContentValues

private val placeholder = Regex("\\{([^{}]+)\\}")

/**
 * Puts the named values into [select]: each `{name}` becomes args[name] as SQL text, numbers as
 * they are, booleans as 1 or 0, null as NULL, anything else quoted with its quotes doubled.
 */
fun buildSelection(select: String, args: Map<String, Any?>): String =
    placeholder.replace(select) { match ->
        val name = match.groupValues[1]
        require(name in args) { "No value for {$name}" }
        when (val value = args[name]) {
            null -> "NULL"
            is Boolean -> if (value) "1" else "0"
            is Number -> value.toString()
            else -> "'" + value.toString().replace("'", "''") + "'"
        }
    }

/** The pairs as ContentValues; a value of a type ContentValues can't hold throws. */
fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is Short -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Float -> values.put(key, value)
            is Double -> values.put(key, value)
            is String -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            else -> throw IllegalArgumentException("Unsupported type ${value::class.java.name} for $key")
        }
    }
    return values
}
