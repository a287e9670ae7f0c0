package pl.norririo.framework.core_treespot_framework.router.segment

import pl.norririo.framework.core_treespot_framework.router.RoutePoint

/** A drawable piece of a route; [points] is never empty. */
interface MapSegment {
    val id: Int
    val points: List<RoutePoint>
    val firstPoint: RoutePoint
        get() = points.first()
    val lastPoint: RoutePoint
        get() = points.last()
}
