/*
 * Copies five changing_room_item columns from a cursor row into a WardrobeItem built by
 * createInstance. convert reads position i of getIndexes as entry i of getColumns, so reordering
 * or inserting a column means updating both lists and the returned count together.
 */
package pl.norririo.framework.mall_framework.converter.wardrobe

import android.database.Cursor

import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.mall_framework.entity.wardrobe.WardrobeItem

class WardrobeItemConverter : ConverterImpl<WardrobeItem>(){

    override fun getColumns(): MutableList<String> =
        mutableListOf(
            "changing_room_item.name",
            "changing_room_item.photo_name",
            "changing_room_item.price",
            "changing_room_item.store_id",
            "changing_room_item.collection_id"
        )

    override fun convert(
        cursor: Cursor,
        entity: WardrobeItem
    ): Int {

        // Each block skips its field when the index is -1, leaving the entity's current value in
        // place.
        getIndexes()[0].let {
            // Null text becomes an empty string; the numeric fields below take the cursor's value
            // as is.
            if (it != -1) entity.name = cursor.getString(it) ?: ""
        }
        getIndexes()[1].let {
            if (it != -1) entity.photoName = cursor.getString(it) ?: ""
        }
        getIndexes()[2].let {
            if (it != -1) entity.price = cursor.getDouble(it)
        }
        getIndexes()[3].let {
            if (it != -1) entity.storeId = cursor.getInt(it)
        }
        getIndexes()[4].let {
            if (it != -1) entity.collectionId = cursor.getInt(it)
        }

        // Returns 5, equal to the number of entries in getColumns.
        return 5
    }

    override fun createInstance(id: Int): WardrobeItem = WardrobeItem(id = id)
}
