package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.PlacesOnTripSqlBuilder

/** Items a detail screen shows beside its own item. */
sealed class ConnectedItem {

    /** The places on a trip. */
    object PlacesOnTrip : ConnectedItem() {
        fun getSqlBuilder(tripId: Int): ItemSqlBuilder = PlacesOnTripSqlBuilder(tripId)
    }
}
