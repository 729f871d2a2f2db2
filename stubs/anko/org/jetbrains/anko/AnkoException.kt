// A stand-in for Anko's exception class (org.jetbrains.anko isn't on Maven Central).
package org.jetbrains.anko

open class AnkoException(message: String = "") : RuntimeException(message)
