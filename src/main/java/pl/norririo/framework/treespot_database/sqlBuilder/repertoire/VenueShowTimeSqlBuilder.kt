package pl.norririo.framework.treespot_database.sqlBuilder.repertoire

import pl.norririo.framework.treespot_database.sqlBuilder.translationJoin
import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Queries of `venue_show_time`: a show's time ("yyyy-MM-dd HH:mm") at a venue, which is an item (a
 * cinema). The show's title comes from `show_translation`, the venue's name from `item_translation`,
 * in the current language.
 */
class VenueShowTimeSqlBuilder : SqlBuilder() {

    override val table = "venue_show_time"

    override fun join(table: String): Pair<String, List<String>>? = when (table) {
        "show_translation" -> translationJoin(table, "show_id", "show", "venue_show_time.show_id")
        "item_translation" -> translationJoin(table, "item_id", "item", "venue_show_time.venue_id")
        else -> null
    }

    /** What a VenueWithShow needs. */
    fun withAll() = apply {
        select("venue_show_time.time", "venue_show_time.show_id", "venue_show_time.venue_id",
            "show_translation.title", "item_translation.name")
    }

    /** The times of the show with the matching id. */
    fun filterById(filter: FilterBlock) = apply { where("venue_show_time.show_id", filter) }
    fun filterByVenueItemId(filter: FilterBlock) = apply { where("venue_show_time.venue_id", filter) }
    fun filterByTime(filter: FilterBlock) = apply { where("venue_show_time.time", filter) }

    fun sortByTime(sort: SortBlock) = apply { orderBy("venue_show_time.time", sort) }
}
