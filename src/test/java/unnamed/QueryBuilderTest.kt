/*
 * Robolectric tests of QueryBuilder's update path. Recorder builds it for table "t" with values
 * a=1 and b=null and overrides update to record its arguments and return 1, so no database is
 * involved. The update helper applies one where call, runs executeUpdate and returns what update
 * received.
 */
package unnamed

import android.content.ContentValues
import org.jetbrains.anko.AnkoException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QueryBuilderTest {
    private class Recorder : QueryBuilder("t", arrayOf("a" to 1, "b" to null)) {
        var call: List<Any?>? = null

        override fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<out String>?): Int {
            call = listOf(table, values, whereClause, whereArgs?.toList())
            return 1
        }
    }

    private fun update(where: QueryBuilder.() -> Unit) = Recorder().apply { where(); executeUpdate() }.call

    @Test
    fun whereClausesAndArgumentsReachUpdate() {
        val values = ContentValues().apply { put("a", 1); putNull("b") }
        // whereArgs keeps the placeholder and passes its arguments separately as strings.
        assertEquals(listOf("t", values, "a = ?", listOf("1")), update { whereArgs("a = ?", "1") })
        assertEquals(listOf("t", values, "a = 1", null), update { whereSimple("a = 1") })
        // Placeholders are filled in the clause itself: a string is quoted with its single quote
        // doubled, true becomes 1 and a number stays as it is. No separate arguments are passed.
        assertEquals(
            listOf("t", values, "n = 'O''Brien' AND ok = 1 AND c = 2", null),
            update { whereMapped("n = {n} AND ok = {ok} AND c = {c}", "n" to "O'Brien", "ok" to true, "c" to 2) }
        )
    }

    @Test
    fun secondWhereThrows() {
        // A second where call on the same builder is expected to throw AnkoException.
        assertThrows(AnkoException::class.java) { Recorder().whereSimple("a = 1").whereArgs("a = ?", "1") }
    }
}
