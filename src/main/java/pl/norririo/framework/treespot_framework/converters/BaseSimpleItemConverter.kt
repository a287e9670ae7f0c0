/*
 * Base for the simple item converters. Subclasses supply createInstance and may append columns
 * after the first eight, continuing from the index convert returns. Values are read by position in
 * getColumns, so the list and the reads must stay in step.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/** Fills what every item has, from the columns ItemSqlBuilder.withSimple selects. */
abstract class BaseSimpleItemConverter<T : AbstractSimpleItem> : ConverterImpl<T>() {

    override fun getColumns(): MutableList<String> = mutableListOf(
        "item.category_id", "item_translation.name", "item.address", "item.city",
        "item.has_photo", "item.photo_id", "item.latitude", "item.longitude"
    )

    override fun convert(cursor: Cursor, entity: T): Int {
        entity.categoryId = int(cursor, 0) ?: 0
        entity.name = string(cursor, 1).orEmpty()
        entity.address = string(cursor, 2).orEmpty()
        entity.city = string(cursor, 3).orEmpty()
        // Only a value of exactly 1 means a photo; NULL or an unselected column gives false.
        entity.hasPhoto = int(cursor, 4) == 1
        entity.photoId = int(cursor, 5) ?: 0
        // Uses positions 6 and 7 together; if either is missing, position is null.
        entity.position = latLng(cursor, 6)
        return 8
    }
}
