/*
 * Plain JUnit tests, without Robolectric, of four small pieces. They cover createChannel's
 * capacity rules, FileChannelIo's positional writes and reads through okio Buffers,
 * ShortArrayIterator at its end, and PageChangeListener handing each page event to its lambda.
 * Deprecation warnings are suppressed because kotlinx.coroutines marks BroadcastChannel
 * deprecated.
 */
package unnamed

import java.io.File
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption.READ
import java.nio.file.StandardOpenOption.WRITE
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@Suppress("DEPRECATION")
class LibraryPiecesTest {
    @get:Rule
    val temp = TemporaryFolder()

    /** How many of [n] sends a channel takes while one subscriber reads nothing. */
    private fun accepted(channel: BroadcastChannel<Int>, n: Int): Int {
        // One subscription is opened and never read, so trySend succeeds only until its buffer is
        // full. The count of successes is therefore the capacity.
        channel.openSubscription()
        return (1..n).count { channel.trySend(it).isSuccess }
    }

    @Test
    fun createChannelBuffersConflatesOrRejects() {
        // Channel.BUFFERED is expected to give a buffer of 64, so 100 sends stop at 64.
        assertEquals(64, accepted(createChannel(Channel.BUFFERED), 100))
        assertEquals(3, accepted(createChannel(3), 10))
        // A conflated channel never refuses a send and keeps only the latest value, so all 10
        // sends succeed and the reader sees 10.
        val conflated = createChannel<Int>(Channel.CONFLATED)
        val subscription = conflated.openSubscription()
        (1..10).forEach { assertTrue(conflated.trySend(it).isSuccess) }
        assertEquals(10, subscription.tryReceive().getOrNull())
        // Capacity 0 and UNLIMITED are both rejected with IllegalArgumentException, as
        // BroadcastChannel itself does for those capacities.
        assertThrows(IllegalArgumentException::class.java) { createChannel<Int>(0) }
        assertThrows(IllegalArgumentException::class.java) { createChannel<Int>(Channel.UNLIMITED) }
    }

    @Test
    fun fileChannelIoWritesAndReadsBack() {
        val file: File = temp.newFile()
        FileChannel.open(file.toPath(), READ, WRITE).use { channel ->
            val io = FileChannelIo(channel)
            // Writes the buffer's 5 bytes at file offset 0.
            io.write(0, Buffer().writeUtf8("hello"), 5)
            val sink = Buffer()
            // Reads 3 bytes from offset 1 of "hello", which gives "ell".
            io.read(1, sink, 3)
            assertEquals("ell", sink.readUtf8())
        }
        // The bytes are in the file once the channel has been closed.
        assertEquals("hello", file.readText())
    }

    @Test
    fun shortArrayIteratorStopsAtTheEnd() {
        val iterator = ShortArrayIterator(shortArrayOf(4, 5))
        assertEquals(listOf<Short>(4, 5), iterator.asSequence().toList())
        // At the end, nextShort throws NoSuchElementException and hasNext stays false.
        assertThrows(NoSuchElementException::class.java) { iterator.nextShort() }
        assertFalse(iterator.hasNext())
    }

    @Test
    fun pageChangeListenerHandsEachEventToItsLambda() {
        val events = mutableListOf<Any>()
        val listener = PageChangeListener()
        listener.setPageSelectedListener { events += "selected $it" }
        listener.setScrollStateListener { events += "state $it" }
        listener.setOnPageScrolledListener { p, offset, pixels -> events += "scrolled $p $offset $pixels" }
        listener.onPageSelected(2)
        listener.onPageScrollStateChanged(1)
        listener.onPageScrolled(3, 0.5f, 7)
        // Events arrive in call order with their arguments unchanged; 0.5f prints as "0.5".
        assertEquals(listOf("selected 2", "state 1", "scrolled 3 0.5 7"), events)
    }
}
