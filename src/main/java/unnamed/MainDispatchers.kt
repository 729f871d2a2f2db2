package unnamed

import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.internal.MainDispatcherFactory

/** Finds the Main dispatcher factories without scanning the class path when it can. */
internal object FastServiceLoader {
    private val knownFactories = listOf(
        "kotlinx.coroutines.android.AndroidDispatcherFactory",
        "kotlinx.coroutines.test.internal.TestMainDispatcherFactory"
    )

    /** The known factories found by name; only when none is there, the ServiceLoader's list. */
    fun loadMainDispatcherFactory(): List<MainDispatcherFactory> {
        val clz = MainDispatcherFactory::class.java
        val found = knownFactories.mapNotNull { name ->
            try {
                clz.cast(Class.forName(name, true, clz.classLoader).getDeclaredConstructor().newInstance())
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        return found.ifEmpty { ServiceLoader.load(clz, clz.classLoader).toList() }
    }
}

/** A Main dispatcher that stands in for a missing one: any use throws, with [cause] if given. */
internal fun createMissingDispatcher(cause: Throwable? = null): MainCoroutineDispatcher =
    MissingMainDispatcher(cause)

private class MissingMainDispatcher(private val cause: Throwable?) : MainCoroutineDispatcher() {
    override val immediate: MainCoroutineDispatcher get() = missing()
    override fun isDispatchNeeded(context: CoroutineContext): Boolean = missing()
    override fun dispatch(context: CoroutineContext, block: Runnable): Unit = missing()

    private fun missing(): Nothing = throw IllegalStateException(
        if (cause == null) "Module with the Main dispatcher is missing" else "Module with the Main dispatcher failed to initialize",
        cause
    )
}
