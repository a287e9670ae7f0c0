package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/** The places on the trip of the given id (`trip_item`) as SimpleItems, in their order on the trip. */
object PlacesOnTripSqlBuilder : (Int) -> ItemSqlBuilder {
    override fun invoke(tripId: Int) =
        ItemSqlBuilder().withSimple().apply { addFilterOption(FilterOption.EQ("trip_item.trip_id", tripId)) }
}
