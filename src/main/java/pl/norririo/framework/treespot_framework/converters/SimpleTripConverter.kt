/*
 * Reads trips: distance and duration follow the base's eight columns, at positions 8 and 9.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import pl.norririo.framework.treespot_framework.entities.SimpleTrip

/** Also reads withTripAttributes' length and duration. */
class SimpleTripConverter : BaseSimpleItemConverter<SimpleTrip>() {

    override fun getColumns() = super.getColumns().apply { addAll(listOf("item.distance", "item.duration")) }

    override fun convert(cursor: Cursor, entity: SimpleTrip): Int {
        var index = super.convert(cursor, entity)
        // A NULL or unselected value reads as 0. For example, a query with only withDistance
        // leaves duration at 0.
        entity.distance = double(cursor, index++) ?: 0.0
        entity.durationMinutes = long(cursor, index++) ?: 0
        return index
    }

    override fun createInstance(id: Int) = SimpleTrip(id)
}
