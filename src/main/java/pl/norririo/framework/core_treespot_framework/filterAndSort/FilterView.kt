package pl.norririo.framework.core_treespot_framework.filterAndSort

import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** A control of a filter panel. */
interface FilterView {
    /** The option the user set here; null when it filters nothing. */
    fun gatherFilterOptions(): FilterOption?
}
