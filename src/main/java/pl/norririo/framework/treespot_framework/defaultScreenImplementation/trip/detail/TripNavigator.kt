package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment

/** Navigation on a trip, or to its start, over the trip's [MapSegment]s. */
interface TripNavigator {
    fun navigateByType(navigationType: TripNavigationType, segments: List<MapSegment>)

    fun isNavigating(): Boolean

    fun stopNavigation()
}
