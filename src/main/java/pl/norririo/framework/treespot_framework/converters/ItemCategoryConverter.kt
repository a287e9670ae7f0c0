/*
 * Turns category rows into ItemCategory entities, reading the parent id and the name by position.
 */
package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.treespot_framework.entities.ItemCategory

/** Reads CategorySqlBuilder's name and parent id. */
class ItemCategoryConverter : ConverterImpl<ItemCategory>() {

    override fun getColumns(): MutableList<String> = mutableListOf("category.parent_id", "category_translation.name")

    override fun convert(cursor: Cursor, entity: ItemCategory): Int {
        // A NULL or unselected parent becomes 0, which the filter panel reads as a top-level
        // category.
        entity.parentId = int(cursor, 0) ?: 0
        entity.name = string(cursor, 1).orEmpty()
        return 2
    }

    override fun createInstance(id: Int) = ItemCategory(id)
}
