/*
 * Connects a private cursor converter for shows to two relays: one yields list screen models, and
 * the other yields the first match as a response model.
 */
package pl.norririo.framework.repertoire_framework.repository

import android.database.Cursor
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.ShowSqlBuilder
import pl.norririo.framework.treespot_framework.converters.int
import pl.norririo.framework.treespot_framework.converters.string
import pl.norririo.library.state.ResponseModel

/** Shows of the ShowSqlBuilders pushed; each query runs when its builder is pushed (again). */
class ShowRepository {

    private val converter = ShowConverter()

    /**
     * Each pushed builder runs loadList, which gives Loaded with all rows or an Error.
     */
    val showListCreator = BiRxRelay<ShowSqlBuilder, ListScreenModel<Show>> { converter.loadList(it) }

    /**
     * loadFirst emits InProgress, then a Success with the first row; with no rows, no Success
     * follows.
     */
    val showCreator = BiRxRelay<ShowSqlBuilder, ResponseModel<Show>> { converter.loadFirst(it) }

    private class ShowConverter : ConverterImpl<Show>() {
        /**
         * Title and description come from show_translation, so the query must include that table.
         */
        override fun getColumns(): MutableList<String> =
            mutableListOf("show.photo_id", "show_translation.title", "show_translation.description")

        /**
         * Reads columns in getColumns order. A null photo id becomes 0 (no photo) and null texts
         * become empty. Returns 3, the number of columns used.
         */
        override fun convert(cursor: Cursor, entity: Show): Int {
            entity.photoId = int(cursor, 0) ?: 0
            entity.title = string(cursor, 1).orEmpty()
            entity.description = string(cursor, 2).orEmpty()
            return 3
        }

        override fun createInstance(id: Int) = Show(id)
    }
}
