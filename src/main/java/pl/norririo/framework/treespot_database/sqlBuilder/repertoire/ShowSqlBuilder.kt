package pl.norririo.framework.treespot_database.sqlBuilder.repertoire

import pl.norririo.framework.treespot_database.sqlBuilder.translationJoin
import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Queries of `show`; titles and descriptions come from `show_translation` in the current language.
 * A venue filter joins the show's times (`venue_show_time`), a row per time: [groupByItemId] makes
 * that one row per show.
 */
class ShowSqlBuilder : SqlBuilder() {

    override val table = "show"

    override fun join(table: String): Pair<String, List<String>>? = when (table) {
        "show_translation" -> translationJoin(table, "show_id", "show")
        "venue_show_time" -> "JOIN venue_show_time ON venue_show_time.show_id = show.id" to emptyList()
        else -> null
    }

    /** What a Show needs. */
    fun withAll() = withTitle().apply { select("show_translation.description", "show.photo_id") }
    fun withTitle() = apply { select("show_translation.title") }

    fun filterById(filter: FilterBlock) = apply { where("show.id", filter) }
    /** The shows with a time at the venue (the venue's item id). */
    fun filterByVenueId(filter: FilterBlock) = apply { where("venue_show_time.venue_id", filter) }

    fun groupByItemId() = apply { groupBy("show.id") }
}
