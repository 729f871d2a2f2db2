package unnamed

import android.os.Trace

/** Marks trace sections; an end closes the section begun last. */
object SectionMarker {
    @JvmStatic
    fun beginSection(id: Int) = Trace.beginSection("section $id")

    @JvmStatic
    fun endSection(id: Int) = Trace.endSection()
}
