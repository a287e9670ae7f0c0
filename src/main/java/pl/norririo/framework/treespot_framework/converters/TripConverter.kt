/*
 * Reads one database row into a Trip on top of BaseSimpleItemConverter. getColumns appends four
 * columns after the base ones, and convert reads them in that same order, starting at the index
 * the base convert returns. A null becomes empty text, 0.0 or zero minutes, and a null type leaves
 * categoryType untouched.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.library.units_library.time.Minute

/** Reads what withAllForItem and withTripAttributes select; the category type is the item's type. */
class TripConverter : BaseSimpleItemConverter<Trip>() {

    override fun getColumns() = super.getColumns().apply {
        addAll(listOf("item_translation.description", "item.distance", "item.duration", "item.type"))
    }

    override fun convert(cursor: Cursor, entity: Trip): Int {
        var index = super.convert(cursor, entity)
        entity.description = string(cursor, index++).orEmpty()
        entity.distance = double(cursor, index++) ?: 0.0
        entity.duration = Minute(long(cursor, index++) ?: 0)
        // valueOf throws IllegalArgumentException when the stored text names no CategoryType
        // constant.
        string(cursor, index++)?.let { entity.categoryType = CategoryType.valueOf(it) }
        return index
    }

    override fun createInstance(id: Int) = Trip(id)
}
