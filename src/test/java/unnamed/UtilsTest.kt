/*
 * Robolectric tests of Utils' helpers. They cover string building, setting
 * FrameLayout.LayoutParams on a view, and reads that pass one value to an Invoker and return its
 * result. Each test compares the helpers' output with values worked out by hand.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun helpersBuildTheirStrings() {
        // The fixed link ends with the given segment followed by a channel query.
        assertEquals("see https://developer.umeng.com/docs/66632/detail/x?um_channel=sdk", Utils.appendUrl("x", StringBuilder("see ")))
        val label = Utils.appendViewId(RecyclerView(context), StringBuilder("in"))
        // The label names the view's class, adapter, layout manager and context, and a bare
        // RecyclerView shows null for the adapter and layout.
        assertTrue(label, Regex("in .*RecyclerView.*, adapter:null, layout:null, context:.+").matches(label))
        assertEquals("a1b", Utils.concatWithInt("a", 1, "b"))
        assertEquals("x7c", Utils.appendIntChar(StringBuilder("x"), 7, 'c'))
        assertEquals(10f, Utils.scaleOffset(5f, 2f, 3f, 1f))
    }

    @Test
    fun layoutParamsAreSetAfterTheInvoker() {
        val view = View(context)
        // A view with no parent still receives FrameLayout.LayoutParams holding the width, height
        // and gravity.
        Utils.setFrameParams(view, "view", 10, 20, Gravity.END)
        val plain = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20, Gravity.END), listOf(plain.width, plain.height, plain.gravity))
        // The invoker edits the params first, and the width and height are set afterwards, so all
        // three values stay.
        Utils.applyParams(view, "view", Invoker { (it as FrameLayout.LayoutParams).leftMargin = 4 }, "invoker", 1, 2)
        val edited = view.layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(1, 2, 4), listOf(edited.width, edited.height, edited.leftMargin))
        // A null view throws NullPointerException whose message ends with the name passed in.
        val e = assertThrows(NullPointerException::class.java) { Utils.setFrameParams(null, "view", 1, 1) }
        assertTrue(e.message!!.endsWith("view"))
    }

    @Test
    fun readsGoThroughTheInvoker() {
        val seen = mutableListOf<Any?>()
        val invoker = Invoker { seen += it; "done" }
        // The invoker receives the element at index 1, and readShort returns whatever the invoker
        // returns.
        assertEquals("done", Utils.readShort(shortArrayOf(1, 2), 1, invoker))
        Utils.readInt(intArrayOf(3), 0, invoker)
        Utils.readLong(longArrayOf(4), 0, invoker)
        Utils.readByte(byteArrayOf(5), 0, invoker)
        Utils.readChar("xy", 1, invoker)
        val frame = FrameLayout(context).apply { addView(View(context)) }
        Utils.invokeChild(ViewFinder(), frame, 0, invoker)
        // Each read hands the invoker the element at its index, with its own type; for the string
        // it is the character at index 1.
        assertEquals(listOf<Any?>(2.toShort(), 3, 4L, 5.toByte(), 'y'), seen.take(5))
        // invokeChild passes the child view object itself, not a copy.
        assertSame(frame.getChildAt(0), seen[5])
        assertEquals(5, Utils.addToBox(ValueBox(2), 3))
    }
}
