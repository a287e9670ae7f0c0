package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** Gives the POIs that go with a selected trip: as a query to [load], or as items to [put]. */
interface TripSelectorPoiLoader<P : AbstractSimpleItem> {

    fun loadPois(load: (RawSql) -> Unit, put: (List<AbstractSimpleItem>) -> Unit)
}
