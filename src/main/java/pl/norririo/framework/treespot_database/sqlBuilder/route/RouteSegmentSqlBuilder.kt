package pl.norririo.framework.treespot_database.sqlBuilder.route

import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Route segments with their points: one row per point, segment by segment (a trip's segments in
 * their trip order), points in id order. Each row holds the segment's id and colour and the
 * point's latitude, longitude, elevation, zoom, id and segment id.
 */
class RouteSegmentSqlBuilder : SqlBuilder() {

    override val table = "route_segment"

    override val baseColumns
        get() = listOf("route_segment.id", "route_segment.color", "route_point.latitude", "route_point.longitude",
            "route_point.elevation", "route_point.zoom", "route_point.id", "route_point.segment_id")

    override fun join(table: String): Pair<String, List<String>>? = when (table) {
        "route_point" -> "JOIN route_point ON route_point.segment_id = route_segment.id" to emptyList()
        "trip_segment" -> "LEFT JOIN trip_segment ON trip_segment.segment_id = route_segment.id" to emptyList()
        else -> null
    }

    override fun defaultOrder(joined: Set<String>) =
        if ("trip_segment" in joined) listOf("trip_segment.trip_id", "trip_segment.sequence", "route_point.id")
        else listOf("route_segment.id", "route_point.id")

    /** Whether the trip walks the segment backwards (`trip_segment.reversed`, 0/1). */
    fun withReversed() = apply { select("trip_segment.reversed") }

    /** The segments of the matching trips. */
    fun filterByTripId(filter: FilterBlock) = apply { where("trip_segment.trip_id", filter) }
}
