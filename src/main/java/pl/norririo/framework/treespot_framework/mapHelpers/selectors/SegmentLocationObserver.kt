/*
 * Acts as a location callback for a trip panel. On each successful fix it measures the
 * straight-line distance from the fix to the route's start and to its end, and binds both to the
 * global map fragment's trip panel. Non-success states are ignored, and nothing is bound while the
 * fragment has no trip panel.
 */
package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import android.location.Location
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.library.location_provider_library.location.LocationState

/** Shows on the trip panel how far (metres) the user is from the route's [start] and [end]. */
internal class SegmentLocationObserver(
    private val fragment: AbstractGlobalMapFragment<*, *>,
    private val start: RoutePoint,
    private val end: RoutePoint
) : (LocationState) -> Unit {

    override fun invoke(state: LocationState) {
        if (state !is LocationState.Success) return
        fragment.tripPanel?.bindStartPointDistance(distance(state.location, start))
        fragment.tripPanel?.bindEndPointDistance(distance(state.location, end))
    }

    /**
     * Location.distanceBetween writes the metres into result[0]. toLong truncates the value, so
     * 12.9 m is shown as 12.
     */
    private fun distance(location: Location, point: RoutePoint): Long {
        val result = FloatArray(1)
        Location.distanceBetween(location.latitude, location.longitude, point.latitude, point.longitude, result)
        return result[0].toLong()
    }
}
