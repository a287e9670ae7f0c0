package pl.norririo.framework.core_database.filterer

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Narrows what a screen shows: a loaded list in memory, or the query that loads it. */
sealed class Filterer {

    /** Filters a loaded collection with predicates kept under tags; all of them must hold. */
    class OnCollection<T> : Filterer() {
        private var collection: List<T> = emptyList()
        private val filters = LinkedHashMap<String, (T) -> Boolean>()

        @Synchronized
        fun setCollection(list: List<T>) {
            collection = list
        }

        /** Replaces the predicate stored under [tag]. */
        @Synchronized
        fun addFilter(tag: String, predicate: (T) -> Boolean) {
            filters[tag] = predicate
        }

        @Synchronized
        fun removeFilter(tag: String) {
            filters.remove(tag)
        }

        @Synchronized
        fun filter(): List<T> = collection.filter { item -> filters.values.all { it(item) } }
    }

    /** Puts filter options on [sqlBuilder] (each replaces an earlier one on its column). */
    class OnDatabase(private val sqlBuilder: SqlBuilder) : Filterer() {
        fun addFilters(filterOptions: Collection<FilterOption>) = filterOptions.forEach(sqlBuilder::addFilterOption)

        fun getFilteredBuilder(callback: (SqlBuilder) -> Unit) = callback(sqlBuilder)
    }
}
