package pl.norririo.framework.treespot_framework.filterAndSort

import com.appyvet.materialrangebar.RangeBar
import pl.norririo.framework.core_treespot_framework.filterAndSort.FilterView
import pl.norririo.library.sqlbuilder.filter.FilterScope
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** The trips whose length (km) lies between the bar's pins, both included. */
class RangeBarFilterView(private val rangeBar: RangeBar) : FilterView {

    override fun gatherFilterOptions(): FilterOption =
        FilterScope("item.distance").between(rangeBar.leftPinValue, rangeBar.rightPinValue)
}
