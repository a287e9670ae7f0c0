/*
 * Fills a WardrobeCollection's name from one cursor column, and createInstance builds the empty
 * entity from an id.
 */
package pl.norririo.framework.mall_framework.converter.wardrobe

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.mall_framework.entity.wardrobe.WardrobeCollection

class WardrobeCollectionConverter : ConverterImpl<WardrobeCollection>(){

    override fun getColumns(): MutableList<String> =
        mutableListOf(
            "collection.name"
        )

    override fun convert(
        cursor: Cursor,
        entity: WardrobeCollection
    ): Int {

        getIndexes()[0].let {
            // An index of -1 leaves the name unchanged, and a null value becomes an empty string.
            if (it != -1) entity.name = cursor.getString(it) ?: ""
        }

        // Returns 1, matching the one column listed in getColumns.
        return 1
    }

    override fun createInstance(id: Int): WardrobeCollection = WardrobeCollection(id)
}
