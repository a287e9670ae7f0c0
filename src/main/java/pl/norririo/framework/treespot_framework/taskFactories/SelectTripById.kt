/*
 * Function object that makes a trip-detail map fragment's trip selector start observing, and only
 * then selects the given trip id.
 */
package pl.norririo.framework.treespot_framework.taskFactories

import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment

internal object SelectTripById : (Int, AbstractTripDetailMapFragment<*, *>) -> Unit
{
	override fun invoke(tripId: Int, fragment: AbstractTripDetailMapFragment<*, *>): Unit = fragment.let {
		it.tripSelector.startObserving()
		it.tripSelector.selectTrip(tripId)
	}
}
