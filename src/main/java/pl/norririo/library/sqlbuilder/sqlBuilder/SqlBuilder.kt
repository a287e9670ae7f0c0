package pl.norririo.library.sqlbuilder.sqlBuilder

import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.filter.toFilterOption
import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sorter.SortScope

/**
 * Base of the query builders, changed in place by the with/filter/sort methods of its subclasses.
 * Every column is selected as `table.column AS "table.column"`; filters are kept per column (a new
 * one on the same column replaces the old) and joined with AND; every value is bound as `?`.
 * Tables other than [table] come in through [join] (at most one row per main row) or, in filters
 * only, through [link] as `IN (SELECT ...)`.
 */
abstract class SqlBuilder {

    protected abstract val table: String

    /** Selected whatever with* methods were called. */
    protected open val baseColumns: List<String> get() = listOf(idColumn())

    private val columns = LinkedHashSet<String>()
    private val filters = LinkedHashMap<String, FilterOption>()
    private val sorts = LinkedHashMap<String, SortOption>()
    private var groupBy: String? = null

    fun idColumn() = "$table.id"

    /** The JOIN clause bringing [table] in and the values it binds, or null if it can't be joined. */
    protected open fun join(table: String): Pair<String, List<String>>? = null

    /** For a one-to-many [table]: the main table's column and the [table] column that match. */
    protected open fun link(table: String): Pair<String, String>? = null

    /** ORDER BY terms after the sorted ones, given the joined tables. */
    protected open fun defaultOrder(joined: Set<String>): List<String> = emptyList()

    protected fun select(vararg columns: String) {
        this.columns += columns
    }

    protected fun where(column: String, block: FilterBlock) = addFilterOption(block.toFilterOption(column))

    protected fun orderBy(column: String, block: SortBlock) {
        SortScope(column).block(column).let { sorts[it.column] = it }
    }

    /** One row per value of [column] (e.g. when a joined table has many rows per main row). */
    protected fun groupBy(column: String) {
        groupBy = column
    }

    fun addFilterOption(option: FilterOption) {
        filters[option.column] = option
    }

    fun removeFilterOption(column: String) {
        filters.remove(column)
    }

    fun clearFilters() = filters.clear()

    /** Makes [other] select, filter and sort as this builder does. */
    fun copyTo(other: SqlBuilder) {
        other.columns.apply { clear(); addAll(columns) }
        other.filters.apply { clear(); putAll(filters) }
        other.sorts.apply { clear(); putAll(sorts) }
        other.groupBy = groupBy
    }

    /** With [bindArgs] false the values are written into the SQL as quoted literals (for logs). */
    fun buildSql(bindArgs: Boolean = true): RawSql {
        val selected = (baseColumns + columns).distinct()
        val args = mutableListOf<String>()
        val joins = LinkedHashMap<String, String>()
        (selected + filters.keys + sorts.keys).map { it.substringBefore('.') }.distinct().forEach { name ->
            if (name != table) join(name)?.let { (clause, values) -> joins[name] = clause; args += values }
        }
        (selected + sorts.keys).forEach {
            val name = it.substringBefore('.')
            check(name == table || name in joins) { "$it can't be selected from $table" }
        }
        val sql = StringBuilder("SELECT ")
        selected.joinTo(sql) { "$it AS \"$it\"" }
        sql.append(" FROM ").append(table)
        joins.values.forEach { sql.append(' ').append(it) }
        if (filters.isNotEmpty()) sql.append(" WHERE ")
        filters.values.joinTo(sql, " AND ") { option ->
            args += option.args
            val name = option.column.substringBefore('.')
            if (name == table || name in joins) option.condition
            else link(name)?.let { (own, other) -> "$own IN (SELECT $other FROM $name WHERE ${option.condition})" }
                ?: error("${option.column} can't be filtered in $table")
        }
        groupBy?.let { sql.append(" GROUP BY ").append(it) }
        val order = sorts.values.map { "${it.column} ${it.direction}" } + defaultOrder(joins.keys)
        if (order.isNotEmpty()) order.joinTo(sql, prefix = " ORDER BY ")
        if (bindArgs) return RawSql(sql.toString(), args)
        val values = args.iterator()
        return RawSql(Regex("\\?").replace(sql) { "'${values.next().replace("'", "''")}'" })
    }
}
