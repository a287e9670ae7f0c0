package pl.norririo.framework.core_treespot_framework.router.segment

import pl.norririo.framework.core_treespot_framework.router.RoutePoint

/** A GPX route segment, drawn in [color]. */
class RouteSegment(
    override val id: Int,
    override val points: List<RoutePoint>,
    val color: Int
) : MapSegment
