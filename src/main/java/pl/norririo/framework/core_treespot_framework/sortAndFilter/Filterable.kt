package pl.norririo.framework.core_treespot_framework.sortAndFilter

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Shows only what the given filter options let through (they replace the earlier ones). */
interface Filterable {
    fun applyFilterOptions(filterOptions: Collection<FilterOption>)
}
