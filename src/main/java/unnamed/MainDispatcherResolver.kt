/*
 * Resolves the MainCoroutineDispatcher exposed as mainDispatcher once, when the object
 * initializes. The kotlinx.coroutines.fast.service.loader property (default true) selects between
 * FastServiceLoader and java.util.ServiceLoader for finding factories.
 */
package unnamed

import java.util.ServiceLoader
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.internal.MainDispatcherFactory
import kotlinx.coroutines.internal.tryCreateDispatcher

internal object MainDispatcherResolver {
    val fastServiceLoaderEnabled = systemProp("kotlinx.coroutines.fast.service.loader", true)

    @JvmField
    val mainDispatcher: MainCoroutineDispatcher = loadMainDispatcher()

    // Picks the factory with the highest load priority; falls back to a missing dispatcher
    private fun loadMainDispatcher(): MainCoroutineDispatcher {
        return try {
            val factories = if (fastServiceLoaderEnabled) {
                FastServiceLoader.loadMainDispatcherFactory()
            } else {
                ServiceLoader.load(MainDispatcherFactory::class.java,
                    MainDispatcherFactory::class.java.classLoader)
                    .iterator().asSequence().toList()
            }
            // An empty factory list makes maxByOrNull return null. That case and any Throwable
            // during loading both end in createMissingDispatcher.
            factories.maxByOrNull { it.loadPriority }?.tryCreateDispatcher(factories)
                ?: createMissingDispatcher()
        } catch (e: Throwable) {
            createMissingDispatcher(e)
        }
    }
}
