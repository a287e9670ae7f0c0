package pl.norririo.library.sqlbuilder.filter.Options

/**
 * A WHERE condition on one column ("table.column"). Values are bound as `?` parameters: an enum by
 * its name, anything else by toString().
 */
sealed class FilterOption(val column: String, internal val condition: String, values: List<Any?>) {

    internal val args: List<String> = values.map { if (it is Enum<*>) it.name else it.toString() }

    class EQ(column: String, value: Any) : FilterOption(column, "$column = ?", listOf(value))
    class NEQ(column: String, value: Any) : FilterOption(column, "$column <> ?", listOf(value))
    class IN(column: String, values: Collection<*>) :
        FilterOption(column, "$column IN (${values.joinToString { "?" }})", values.toList())
    class ISNULL(column: String) : FilterOption(column, "$column IS NULL", emptyList())
    class NOTNULL(column: String) : FilterOption(column, "$column IS NOT NULL", emptyList())
    class GT(column: String, value: Any) : FilterOption(column, "$column > ?", listOf(value))
    class LT(column: String, value: Any) : FilterOption(column, "$column < ?", listOf(value))

    /** Inclusive range, for the filter lambdas' between(a, b). */
    internal class Between(column: String, from: Any, to: Any) :
        FilterOption(column, "$column BETWEEN ? AND ?", listOf(from, to))

    /** Both this condition and [other]; the result is keyed by this one's column. */
    fun addAnd(other: FilterOption): FilterOption = And(this, other)

    private class And(first: FilterOption, second: FilterOption) :
        FilterOption(first.column, "(${first.condition} AND ${second.condition})", first.args + second.args)
}
