package pl.norririo.treespot.application_basic.screen.map

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

/**
 * The maps' trips, points of interest and selected trip. Created through ViewModelProviders, so
 * it needs this no-argument constructor.
 */
class GlobalMapViewModel : AbstractMapViewModel<SimpleTrip, SimpleItem>(
        ItemRepository(SimpleTripConverter()),
        ItemRepository(SimpleItemConverter()),
        ItemRepository(SimpleTripConverter())
) {
    init {
        // The trip that a query of tripDetailRelay finds is the selected trip (tripDetailSubject).
        compositeDisposable.add(tripDetailRepository.observeOnItems().subscribe {
            if (it is ListScreenModel.Loaded) it.model.firstOrNull()?.let { trip -> tripDetailSubject.onNext(ResponseModel.Success(trip)) }
        })
        // A first query finding nothing, so that the relay passes on trips selected directly
        // (a tapped route's cloud) before any query.
        tripDetailRelay.pushToRelay(ItemSqlBuilder().filterById { FilterOption.EQ(it, 0) })
    }
}
