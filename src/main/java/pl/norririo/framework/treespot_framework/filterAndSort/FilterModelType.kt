package pl.norririo.framework.treespot_framework.filterAndSort

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds

/** A control the filter panel offers. */
sealed class FilterModelType {

    /** Events of a month. */
    object MonthDialog : FilterModelType()

    /** Items of the picked [categories]. */
    data class CategoryDialog(val categories: List<ItemCategoryWithChilds>) : FilterModelType()

    /** Trips of a length range up to [longestTrip] km. */
    data class TripDistancePicker(val longestTrip: Int) : FilterModelType()
}
