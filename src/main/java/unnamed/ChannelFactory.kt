/*
 * Maps a requested capacity to a broadcast channel. BUFFERED uses the default array size and
 * CONFLATED gets a conflated channel. Zero and UNLIMITED throw IllegalArgumentException, and any
 * other value is used as the array size.
 */
package unnamed

import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel

/**
 * Creates a [BroadcastChannel] with the given capacity.
 */
fun <E> createChannel(capacity: Int): BroadcastChannel<E> = when (capacity) {
    Channel.BUFFERED -> ArrayBroadcastChannel(Channel.CHANNEL_DEFAULT_CAPACITY)
    Channel.CONFLATED -> ConflatedBroadcastChannel()
    0 -> throw IllegalArgumentException("Unsupported 0 capacity for BroadcastChannel")
    Channel.UNLIMITED -> throw IllegalArgumentException("Unsupported UNLIMITED capacity for BroadcastChannel")
    else -> ArrayBroadcastChannel(capacity)
}
