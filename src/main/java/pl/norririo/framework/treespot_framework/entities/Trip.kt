package pl.norririo.framework.treespot_framework.entities

import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractItem
import pl.norririo.library.units_library.time.Minute

/** A trip as its detail screen shows it: length [distance] in km. */
class Trip(id: Int) : AbstractItem(id) {
    var distance: Double = 0.0
    var duration: Minute = Minute(0)
    var categoryType: CategoryType = CategoryType.TRIP
}
