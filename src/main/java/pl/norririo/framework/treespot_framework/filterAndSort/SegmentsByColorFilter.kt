package pl.norririo.framework.treespot_framework.filterAndSort

import kotlin.jvm.internal.Ref
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.treespot.core_framework.router.Router

// Keeps only the router segments whose id has an entry in the color map
internal class SegmentsByColorFilter(private val segments: Ref.ObjectRef<List<RouteSegment>>, private val segmentToColorMap: Map<Int, *>) : (Router) -> Unit {
    override fun invoke(router: Router) {
        var list = router.segmentMap
        // The result goes into the shared ref rather than being returned, so callers read
        // segments.element after invoking.
        segments.element = list
                .filter { segmentToColorMap.keys.any { i -> i == it.key } }
                .values
                .toList()
    }

}
