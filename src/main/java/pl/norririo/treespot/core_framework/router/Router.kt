package pl.norririo.treespot.core_framework.router

import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment

/** The route graph of the GPX routes. */
class Router(segments: List<RouteSegment>) {

    val segmentMap: Map<Int, RouteSegment> = segments.associateBy { it.id }

    /** The segments a map draws now, which taps of the map are matched against. */
    var drawnSegments: List<RouteSegment> = emptyList()
}
