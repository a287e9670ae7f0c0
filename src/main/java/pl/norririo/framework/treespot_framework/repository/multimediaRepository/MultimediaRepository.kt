/*
 * Loads Multimedia entities off the main thread. A private converter maps five selected columns
 * onto each entity. loadMultimedia fetches one multimedia by id, with its author.
 * loadItemMultimedia adds an item filter to a builder supplied by the caller, so that builder's
 * selection and order are kept.
 */
package pl.norririo.framework.treespot_framework.repository.multimediaRepository

import android.database.Cursor
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.types.MultimediaType
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.converters.string
import pl.norririo.framework.treespot_framework.repository.query
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** Photos, films, sounds and panoramas, from MultimediaSqlBuilder's rows; queried on Schedulers.io. */
class MultimediaRepository {

    private val converter = MultimediaConverter()

    /** Errs (NoSuchElementException) when there is no such multimedia. */
    fun loadMultimedia(id: Int): Single<Multimedia> = Single.fromCallable {
        val builder = MultimediaSqlBuilder().withAuthor().apply { addFilterOption(FilterOption.EQ("multimedia.id", id)) }
        converter.query(builder.buildSql()).first()
    }.subscribeOn(Schedulers.io())

    /** The item's multimedia as [builder] selects and sorts them (for AbstractItem.multimediaList). */
    fun loadItemMultimedia(builder: MultimediaSqlBuilder, itemId: Int): Single<List<Multimedia>> = Single.fromCallable {
        // The item filter is added to the caller's builder itself, not to a copy of it.
        builder.addFilterOption(FilterOption.EQ("multimedia.item_id", itemId))
        converter.query(builder.buildSql())
    }.subscribeOn(Schedulers.io())

    private class MultimediaConverter : ConverterImpl<Multimedia>() {
        override fun getColumns(): MutableList<String> =
            mutableListOf("multimedia.type", "multimedia.role", "multimedia.data", "multimedia_translation.title", "multimedia.author")

        // Reads the columns by index 0 to 4, in getColumns order. When type or role is null, the
        // entity keeps its current value. Null data, title and author become empty strings.
        // MultimediaType.valueOf throws on a name it does not know, which fails the Single.
        // Returns 5, matching the five columns listed.
        override fun convert(cursor: Cursor, entity: Multimedia): Int {
            string(cursor, 0)?.let { entity.type = MultimediaType.valueOf(it) }
            string(cursor, 1)?.let { entity.role = it }
            entity.data = string(cursor, 2).orEmpty()
            entity.title = string(cursor, 3).orEmpty()
            entity.author = string(cursor, 4).orEmpty()
            return 5
        }

        override fun createInstance(id: Int) = Multimedia(id)
    }
}
