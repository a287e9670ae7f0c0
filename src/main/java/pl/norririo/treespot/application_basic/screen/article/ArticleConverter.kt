/*
 * Adds two columns to the base converter's query, the item's modification date and its translated
 * description, and copies them from a cursor row into the entity's custom attributes as
 * "dateModify" and "description". getColumns and convert must list the columns in the same order,
 * because convert reads positions that follow those the base class used.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.database.Cursor
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem

class ArticleConverter : SimpleItemConverter() {

    override fun getColumns(): MutableList<String> {
        val cols = super.getColumns()
        cols.add("item.date_modify")
        cols.add("item_translation.description")
        return cols
    }

    override fun convert(cursor: Cursor, entity: SimpleItem): Int {
        var index = super.convert(cursor, entity)
        // pos takes the current position and index moves past it, so the returned index is where a
        // further subclass would continue. An entry of -1 in getIndexes skips that attribute.
        var pos = index++
        if (getIndexes()[pos] != -1) {
            entity.customAttributes!!["dateModify"] = cursor.getString(getIndexes()[pos])
        }

        pos = index++
        if (getIndexes()[pos] != -1) {
            entity.customAttributes!!["description"] = cursor.getString(getIndexes()[pos])
        }

        return index
    }
}
