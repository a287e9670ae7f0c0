package pl.norririo.framework.treespot_framework.filterAndSort

import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.treespot.core_framework.router.Router

// Keeps only the router segments whose id has an entry in the color map
internal class SegmentsByColorFilter(private val segmentToColorMap: Map<Int, *>) : (Router) -> List<RouteSegment> {
    override fun invoke(router: Router): List<RouteSegment> =
        router.segmentMap
                .filter { segmentToColorMap.keys.any { i -> i == it.key } }
                .values
                .toList()

}
