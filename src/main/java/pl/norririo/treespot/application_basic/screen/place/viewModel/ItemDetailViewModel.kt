/*
 * Sets up the item detail screen's view model for Item. The base class gets an Item repository,
 * and this class adds repositories for related events and trips, a media manager and the
 * multimedia query builder.
 */
package pl.norririo.treespot.application_basic.screen.place.viewModel

import github.com.coneey.rxaudiomanager.MediaManagerFactory
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.converters.ItemConverter
import pl.norririo.framework.treespot_framework.converters.SimpleEventConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.entities.SimpleEvent
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.sqlbuilder.sorter.SortOption

class ItemDetailViewModel : AbstractItemDetailViewModel<Item>(ItemRepository(ItemConverter())) {
    /**
     * Built on first access from the application object, so no media manager exists until
     * something reads this property.
     */
    val mediaManager: SimpleMediaManager by lazy {
        MediaManagerFactory.getMediaManager(BaseTreespotApplication.application)
    }

    /**
     * Each repository has its own converter, so events and trips are read as their own entity
     * types.
     */
    val eventsRepository: ItemRepository<SimpleEvent> = ItemRepository(SimpleEventConverter())

    val tripsInItemRepository: ItemRepository<SimpleTrip> = ItemRepository(SimpleTripConverter())

    /**
     * Overrides the base class builder: the chain adds author, type and item id to the multimedia
     * query and sorts results ascending through sortByOrdinary.
     */
    override val multimediaSqlBuilder: MultimediaSqlBuilder =
        MultimediaSqlBuilder().withAuthor().withType().withItemId()
        .sortByOrdinary { SortOption.ASC(it) }
}
