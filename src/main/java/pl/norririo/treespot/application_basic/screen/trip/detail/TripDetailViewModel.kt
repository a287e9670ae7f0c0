/*
 * Gives the trip detail base view model two item repositories, one built with TripConverter and
 * one with SimpleItemConverter, and a query builder for multimedia.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.TripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

class TripDetailViewModel : AbstractTripDetailViewModel<SimpleItem>(

    ItemRepository(TripConverter()),
    ItemRepository(SimpleItemConverter())
) {
    /**
     * Set up once at construction; withItemId and withAuthor are chained, and each returns the
     * builder.
     */
    override val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaSqlBuilder()
            .withItemId()
            .withAuthor()
}
