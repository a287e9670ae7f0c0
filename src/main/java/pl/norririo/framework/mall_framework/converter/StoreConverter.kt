/*
 * Fills a Store from the eight columns that getColumns lists, read by position in that same order.
 */
package pl.norririo.framework.mall_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_framework.converters.int
import pl.norririo.framework.treespot_framework.converters.string

/** Reads what StoreSqlBuilder selects. */
class StoreConverter : ConverterImpl<Store>() {

    override fun getColumns(): MutableList<String> = mutableListOf("store.name", "store.description", "store.level",
        "store.has_promotions", "store.logo", "store.thumb_id", "store.phone", "store.www")

    /**
     * Returns 8, the number of columns used; a null column leaves that field at its current value.
     */
    override fun convert(cursor: Cursor, entity: Store): Int {
        string(cursor, 0)?.let { entity.name = it }
        string(cursor, 1)?.let { entity.description = it }
        int(cursor, 2)?.let { entity.level = it }
        // has_promotions is stored as a number: 1 gives true, and any other value, such as 0 or 2,
        // gives false.
        int(cursor, 3)?.let { entity.hasPromotions = it == 1 }
        string(cursor, 4)?.let { entity.logo = it }
        int(cursor, 5)?.let { entity.thumbId = it }
        string(cursor, 6)?.let { entity.phone = it }
        string(cursor, 7)?.let { entity.www = it }
        return 8
    }

    override fun createInstance(id: Int) = Store(id)
}
