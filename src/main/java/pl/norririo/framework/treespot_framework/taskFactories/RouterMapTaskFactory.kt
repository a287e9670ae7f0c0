package pl.norririo.framework.treespot_framework.taskFactories

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment

/** What a trip's map does for each task of its Bundle. */
object RouterMapTaskFactory {

    /** Shows the trip of the Bundle's item id. */
    const val SELECT_TRIP_BY_ID = "SELECT_TRIP_BY_ID"

    /** The action of [SELECT_TRIP_BY_ID], paired with it. */
    val selectTripByIdTask: Pair<(Int, AbstractTripDetailMapFragment<*, *>) -> Unit, String> = SelectTripById to SELECT_TRIP_BY_ID
}
