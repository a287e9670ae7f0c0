package pl.norririo.library.sqlbuilder.filter

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * The block a builder's filterByX takes: it gets the column both as receiver scope and as `it`.
 * Its result decides the condition: a FilterOption is used as it is, a collection means IN, an empty
 * block (Unit) means the flag column is set (= 1), any other value means equal to it.
 */
typealias FilterBlock = FilterScope.(column: String) -> Any

class FilterScope(private val column: String) {
    fun equalTo(value: Any) = FilterOption.EQ(column, value)
    fun equal(value: Any) = equalTo(value)
    fun isNull() = FilterOption.ISNULL(column)
    fun greaterThan(value: Any) = FilterOption.GT(column, value)
    fun between(from: Any, to: Any): FilterOption = FilterOption.Between(column, from, to)
    fun String.equalTo(value: Any) = FilterOption.EQ(this, value)
}

internal fun FilterBlock.toFilterOption(column: String): FilterOption =
    when (val result = FilterScope(column).this(column)) {
        is FilterOption -> result
        is Collection<*> -> FilterOption.IN(column, result)
        Unit -> FilterOption.EQ(column, 1)
        else -> FilterOption.EQ(column, result)
    }
