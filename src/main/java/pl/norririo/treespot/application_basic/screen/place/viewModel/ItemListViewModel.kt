package pl.norririo.treespot.application_basic.screen.place.viewModel

import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

/**
 * The places of a list, the planner or a trip. Created through ViewModelProviders, so it needs
 * this no-argument constructor.
 */
class ItemListViewModel : AbstractItemListViewModel<SimpleItem>(
        ItemRepository(SimpleItemConverter())
)
