package pl.norririo.framework.treespot_framework.treespotConnections

import pl.norririo.framework.core_treespot_framework.types.CategoryType

/** Which connected items the detail screen of an item of each kind shows. */
object CategoryTypeConnectionProvider {

    fun getConnectedItems(type: CategoryType): List<ConnectedItem> =
        if (type == CategoryType.TRIP) listOf(ConnectedItem.PlacesOnTrip) else emptyList()
}
