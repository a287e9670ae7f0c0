package pl.norririo.treespot.application_basic.screen.trip.list

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The trips of a list. Created through ViewModelProviders, so it needs this no-argument
 * constructor.
 */
class TripListViewModel : AbstractItemListViewModel<SimpleTrip>(
        ItemRepository(SimpleTripConverter())
)
