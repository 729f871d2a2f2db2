/*
 * Builds one update on tableName from name-value pairs and hands it to the subclass's update. At
 * most one selection can be set, through whereMapped, whereArgs or whereSimple, and any second
 * attempt throws AnkoException. executeUpdate turns values into ContentValues and passes the
 * stored clause and arguments.
 */
package unnamed

import android.content.ContentValues
import org.jetbrains.anko.AnkoException

abstract class QueryBuilder (
    val tableName: String,
    val values: Array<out Pair<String, Any?>>
) {
    /**
     * Set by the first where call and never cleared, so a builder takes one selection for its
     * lifetime.
     */
    private var applied: Boolean = false
    private var selection: String? = null
    /**
     * Arguments are passed only when whereArgs set the selection.
     */
    private var hasArgs: Boolean = false
    private var selectionArgs: Array<out String>? = null

    abstract fun update(
        table: String,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<out String>?
    ): Int

    /**
     * Use 'whereArgs' function instead.
     */
    @Deprecated("Use whereArgs() instead.", ReplaceWith("whereArgs(select, *args)"))
    public fun whereMappedLegacy(select: String, vararg args: Pair<String, Any?>): QueryBuilder {
        return whereMapped(select, * args)
    }

    /**
     * The pairs go through toMap, so for a repeated name the last value wins, and buildSelection
     * receives the map.
     */
    public fun whereMapped(select: String, vararg args: Pair<String, Any?>): QueryBuilder {
        if (applied) {
            throw AnkoException("Query selection was already applied.")
        }
        applied = true
        // Mapped selections carry no separate argument array.
        hasArgs = false
        this.selection = buildSelection(select, args.toMap())
        return this
    }


    /**
     * Use 'whereSimple' function instead.
     */
    @Deprecated("Use whereSimple() instead", replaceWith = ReplaceWith("whereSimple(select, *args)"))
    public fun whereArgsLegacy(select: String, vararg args: String): QueryBuilder {
        return whereArgs(select, * args)
    }

    public fun whereArgs(select: String, vararg args: String): QueryBuilder {
        if (applied) {
            throw AnkoException("Query selection was already applied.")
        }
        applied = true
        hasArgs = true
        this.selection = select
        this.selectionArgs = args
        return this
    }

    /**
     * Use 'whereArgs' function instead.
     */
    @Deprecated("Use whereArgs() instead.", ReplaceWith("whereArgs(select)"))
    public fun whereSimpleLegacy(select: String): QueryBuilder {
        return whereSimple(select)
    }

    /**
     * Takes the clause as-is, with no arguments.
     */
    public fun whereSimple(select: String): QueryBuilder {
        if (applied) {
            throw AnkoException("Query selection was already applied.")
        }
        applied = true
        hasArgs = false
        this.selection = select
        return this
    }

    /**
     * Without a selection, the where clause and arguments are both null, and the call can be
     * repeated.
     */
    public fun executeUpdate(): Int {
        return update(
            table = tableName,
            values = values.toContentValues(),
            whereClause = if (applied) selection else null,
            whereArgs = if (applied && hasArgs) selectionArgs else null
        )
    }
}
