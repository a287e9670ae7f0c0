package pl.norririo.library.sqlbuilder.sorter

/** An ORDER BY term on one column ("table.column"). */
sealed class SortOption(val column: String, internal val direction: String) {
    class ASC(column: String) : SortOption(column, "ASC")
    class DESC(column: String) : SortOption(column, "DESC")
}

/** The block a builder's sortByX takes: it gets the column both as receiver scope and as `it`. */
typealias SortBlock = SortScope.(column: String) -> SortOption

class SortScope(private val column: String) {
    fun asc() = SortOption.ASC(column)
    fun ascending() = asc()
    fun descending() = SortOption.DESC(column)
}
