package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Queries of `multimedia`. Every query selects what any Multimedia needs (type and role tell a
 * normal photo, data holds e.g. the YouTube URL) and its title in the current language.
 */
class MultimediaSqlBuilder : SqlBuilder() {

    override val table = "multimedia"

    override val baseColumns
        get() = listOf("multimedia.id", "multimedia.type", "multimedia.role", "multimedia.data",
            "multimedia_translation.title")

    override fun join(table: String): Pair<String, List<String>>? =
        if (table == "multimedia_translation") translationJoin(table, "multimedia_id", "multimedia") else null

    fun withAuthor() = apply { select("multimedia.author") }
    fun withType() = apply { select("multimedia.type") }
    fun withItemId() = apply { select("multimedia.item_id") }

    fun sortByOrdinary(sort: SortBlock) = apply { orderBy("multimedia.ordinary", sort) }
}
