/*
 * Reads a store category's name from a single cursor column.
 */
package pl.norririo.framework.mall_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.mall_framework.entity.StoreCategory
import pl.norririo.framework.treespot_framework.converters.string

class StoreCategoryConverter : ConverterImpl<StoreCategory>() {

    override fun getColumns(): MutableList<String> = mutableListOf("store_category.name")

    override fun convert(cursor: Cursor, entity: StoreCategory): Int {
        // A null name becomes an empty string; returns 1, the number of columns used.
        entity.name = string(cursor, 0).orEmpty()
        return 1
    }

    override fun createInstance(id: Int) = StoreCategory(id)
}
