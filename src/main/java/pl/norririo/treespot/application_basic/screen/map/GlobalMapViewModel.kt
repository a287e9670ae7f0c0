package pl.norririo.treespot.application_basic.screen.map

import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The maps' trips, points of interest and selected trip. Created through ViewModelProviders, so
 * it needs this no-argument constructor.
 */
class GlobalMapViewModel : AbstractMapViewModel<SimpleTrip, SimpleItem>(
        ItemRepository(SimpleTripConverter()),
        ItemRepository(SimpleItemConverter()),
        ItemRepository(SimpleTripConverter())
)
