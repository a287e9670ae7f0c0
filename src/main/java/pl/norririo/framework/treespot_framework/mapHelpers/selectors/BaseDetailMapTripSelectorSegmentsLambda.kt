/*
 * A function object that, given a GoogleMap, animates the camera onto its stored segments using
 * the fragment's mapPositionUpdater.
 */
package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import com.google.android.gms.maps.GoogleMap
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractRouterMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment

internal class BaseDetailMapTripSelectorSegmentsLambda(
    private val fragment: AbstractRouterMapFragment<*, *>,
    private val segments: List<MapSegment>
) : (GoogleMap) -> Unit {
    /**
     * The move uses only the SEGMENTS_ANIMATED strategy and does not work through the passed map.
     */
    override fun invoke(map: GoogleMap) {
        fragment.mapPositionUpdater
            .moveToSegments(segments, listOf(MapUpdateStrategy.SEGMENTS_ANIMATED))
    }
}
