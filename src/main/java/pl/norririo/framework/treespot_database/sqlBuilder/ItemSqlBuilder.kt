package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Queries of `item` (places, trips, articles, events). Names and descriptions come from
 * `item_translation` in the current language, event dates from `event`. Filters may also name
 * `planner`, `trip_segment` and `item_category` columns: they keep the items those rows point to.
 * A `trip_item` column joins that table: a row per place on each trip kept, in its order on the trip.
 */
class ItemSqlBuilder : SqlBuilder() {

    override val table = "item"

    override fun join(table: String): Pair<String, List<String>>? = when (table) {
        "item_translation" -> translationJoin(table, "item_id", "item")
        "event" -> "LEFT JOIN event ON event.item_id = item.id" to emptyList()
        "trip_item" -> "JOIN trip_item ON trip_item.item_id = item.id" to emptyList()
        else -> null
    }

    override fun defaultOrder(joined: Set<String>) = if ("trip_item" in joined) listOf("trip_item.sequence") else emptyList()

    override fun link(table: String) = when (table) {
        "planner", "item_category" -> "item.id" to "$table.item_id"
        "trip_segment" -> "item.id" to "trip_segment.trip_id"
        else -> null
    }

    /** What a SimpleItem needs; articles read the modification date too. */
    fun withSimple() = apply {
        select("item.type", "item.date_modify")
        withName().withCity().withAddress().withCategoryId().withHasPhoto().withPhotoId().withPosition()
    }

    /** What an Item needs (a Trip: with withTripAttributes too), event dates included. */
    fun withAllForItem() = withSimple().withDesc().apply {
        select("item.postal_code", "item.phone", "item.email", "item.www", "item.weight", "item.recommended",
            "event.date_start", "event.date_end")
    }

    fun withTripAttributes() = withDistance().withDuration().withDifficulty()
    fun withName() = apply { select("item_translation.name") }
    fun withDesc() = apply { select("item_translation.description") }
    fun withCity() = apply { select("item.city") }
    fun withAddress() = apply { select("item.address") }
    fun withCategoryId() = apply { select("item.category_id") }
    fun withHasPhoto() = apply { select("item.has_photo") }
    fun withPhotoId() = apply { select("item.photo_id") }
    fun withPosition() = apply { select("item.latitude", "item.longitude") }
    fun withWeight() = apply { select("item.weight") }
    fun withDistance() = apply { select("item.distance") }
    fun withDuration() = apply { select("item.duration") }
    fun withDifficulty() = apply { select("item.difficulty") }

    fun filterById(filter: FilterBlock) = apply { where("item.id", filter) }
    /** The trip (or any item) whose id matches. */
    fun filterByTripId(filter: FilterBlock) = apply { where("item.id", filter) }
    fun filterByType(filter: FilterBlock) = apply { where("item.type", filter) }
    fun filterByMainCategoryId(filter: FilterBlock) = apply { where("item.category_id", filter) }
    fun filterByRecommended(filter: FilterBlock) = apply { where("item.recommended", filter) }
    fun filterByWeight(filter: FilterBlock) = apply { where("item.weight", filter) }
    /** The trips made of the matching route segments. */
    fun filterBySegmentId(filter: FilterBlock) = apply { where("trip_segment.segment_id", filter) }
    fun filterByPlanner() = apply { addFilterOption(FilterOption.EQ("planner.planner_type", PlannerType.REGULAR_TREESPOT)) }

    fun sortByName(sort: SortBlock) = apply { orderBy("item_translation.name", sort) }
    fun sortByWeight(sort: SortBlock) = apply { orderBy("item.weight", sort) }
    fun sortByRecommended(sort: SortBlock) = apply { orderBy("item.recommended", sort) }
}
