package pl.norririo.framework.treespot_framework.converters.router

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.treespot_framework.converters.int

/**
 * Reads RouteSegmentSqlBuilder's rows, one per point, and [convertSegments] joins them into
 * segments: a segment runs while the segment id stays and the point ids grow (the same segment of
 * the next trip starts anew), its points turned round when `trip_segment.reversed` is 1.
 */
class RouteSegmentConverter : ConverterImpl<RouteSegmentConverter.Row>() {

    class Row(val segmentId: Int) {
        var color = 0
        var reversed = false
        lateinit var point: RoutePoint
    }

    override fun getColumns(): MutableList<String> = mutableListOf(
        "route_segment.color", "trip_segment.reversed", "route_point.latitude", "route_point.longitude",
        "route_point.elevation", "route_point.zoom", "route_point.id", "route_point.segment_id"
    )

    override fun convert(cursor: Cursor, entity: Row): Int {
        entity.color = int(cursor, 0) ?: 0
        entity.reversed = int(cursor, 1) == 1
        entity.point = RoutePoint(cursor, getIndexes().slice(2..7))
        return 8
    }

    override fun createInstance(id: Int) = Row(id)

    fun convertSegments(cursor: Cursor): List<RouteSegment> {
        val groups = mutableListOf<MutableList<Row>>()
        convertAll(cursor).forEach { row ->
            val last = groups.lastOrNull()?.last()
            if (last != null && last.segmentId == row.segmentId && last.point.id < row.point.id) groups.last().add(row)
            else groups.add(mutableListOf(row))
        }
        return groups.map { rows ->
            val points = rows.map { it.point }
            RouteSegment(rows[0].segmentId, if (rows[0].reversed) points.reversed() else points, rows[0].color)
        }
    }
}
