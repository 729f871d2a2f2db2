@file:Suppress("DEPRECATION")
@file:OptIn(ObsoleteCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel

/**
 * The buffer size that [Channel.BUFFERED] stands for: the `kotlinx.coroutines.channels.defaultBuffer`
 * system property, 64 when unset.
 */
internal val Channel.Factory.CHANNEL_DEFAULT_CAPACITY: Int
    get() = Integer.getInteger(Channel.DEFAULT_BUFFER_PROPERTY_NAME, 64)

/**
 * A broadcast channel whose subscribers each buffer up to [capacity] elements in an array; a send
 * waits while any of them is full.
 */
internal fun <E> ArrayBroadcastChannel(capacity: Int): BroadcastChannel<E> {
    require(capacity >= 1) { "ArrayBroadcastChannel capacity must be at least 1, but $capacity was specified" }
    return BroadcastChannel(capacity)
}
