/*
 * Copies bytes between an okio Buffer and a FileChannel at an explicit file position that is
 * passed on each transfer. Both methods loop because one transfer may move fewer bytes than
 * requested, so each pass advances the position and shrinks the remaining count by the amount
 * moved.
 */
package unnamed

import java.io.IOException
import java.nio.channels.FileChannel
import okio.Buffer

internal class FileChannelIo(private val fileChannel: FileChannel) {
    @Throws(IOException::class)
    fun read(position: Long, sink: Buffer, byteCount: Long) {
        var position = position
        var byteCount = byteCount
        if (byteCount < 0) throw IndexOutOfBoundsException()
        while (byteCount > 0L) {
            val bytesRead = fileChannel.transferTo(position, byteCount, sink)
            position += bytesRead
            byteCount -= bytesRead
        }
    }

    @Throws(IOException::class)
    fun write(position: Long, source: Buffer, byteCount: Long) {
        var position = position
        var byteCount = byteCount
        // Write also rejects a count larger than the bytes the source holds, while read checks
        // only for a negative count.
        if (byteCount < 0 || byteCount > source.size) throw IndexOutOfBoundsException()
        while (byteCount > 0L) {
            val bytesWritten = fileChannel.transferFrom(source, position, byteCount)
            position += bytesWritten
            byteCount -= bytesWritten
        }
    }
}
