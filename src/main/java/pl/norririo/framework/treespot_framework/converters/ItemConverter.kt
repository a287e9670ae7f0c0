/*
 * Adds detail fields to the base item reading. The seven extra columns follow the base's eight,
 * and convert carries on from the index the base returns.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.toTreespotDate

/** Reads what ItemSqlBuilder.withAllForItem selects. */
class ItemConverter : BaseSimpleItemConverter<Item>() {

    override fun getColumns() = super.getColumns().apply {
        addAll(listOf("item_translation.description", "item.postal_code", "item.phone", "item.email", "item.www",
            "event.date_start", "event.date_end"))
    }

    override fun convert(cursor: Cursor, entity: Item): Int {
        var index = super.convert(cursor, entity)
        entity.description = string(cursor, index++).orEmpty()
        entity.postalCode = string(cursor, index++).orEmpty()
        // The column may hold several numbers, one per line. For example " 123 \n\n456" gives
        // [123, 456], and a NULL or empty value gives an empty list.
        entity.phone = string(cursor, index++).orEmpty().split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        entity.email = string(cursor, index++).orEmpty()
        entity.www = string(cursor, index++).orEmpty()
        // Dates are null when the item has no event row, because the event join is a LEFT JOIN.
        entity.dateStart = string(cursor, index++)?.toTreespotDate()
        entity.dateEnd = string(cursor, index++)?.toTreespotDate()
        return index
    }

    override fun createInstance(id: Int) = Item(id)
}
