/*
 * Checks trip detail data against a database filled from the stub server, with PlannerInterferer
 * in its configuration. One test checks the order of the places on a trip; the other checks the
 * item, multimedia and title that the trip detail view model emits. The manager field creates,
 * updates and registers the database while the test instance is built, so each test starts with
 * the server's data. stop shuts the server down and closes the database.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.SimpleItemConverter
import pl.norririo.framework.treespot_framework.converters.TripConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.library.state.ResponseModel
import pl.norririo.stubs.contentserver.ContentServer

@RunWith(RobolectricTestRunner::class)
class TripDetailDataTest {

    private val server = ContentServer.start()
    /**
     * update needs the server running; the server field is declared above, so it initialises
     * first.
     */
    private val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(RuntimeEnvironment.getApplication(),
        listOf(DatabaseConfiguration(43, server.url, mutableListOf(PlannerInterferer)))))
        .apply { createDatabase(); update(); BaseTreespotApplication.manager = this }

    @After
    fun stop() {
        server.stop()
        manager.database.close()
    }

    @Test
    fun placesOnTripComeInTheirOrderOnTheTrip() {
        val places = ItemRepository(SimpleItemConverter()).loadItems(PlacesOnTripSqlBuilder(201)).blockingFirst()
        // The expected ids 102, 103, 101 are not in id order, so the order must come from the
        // places' order on trip 201.
        assertEquals(listOf(102, 103, 101), places.map { it.id })
    }

    @Test
    fun tripComesWithItsMultimediaAndNamesTheScreen() {
        val viewModel = object : AbstractTripDetailViewModel<SimpleItem>(ItemRepository(TripConverter()), ItemRepository(SimpleItemConverter())) {}
        // Asks for trip 201 with all item columns plus the trip attributes.
        viewModel.loadItem(ItemSqlBuilder().withAllForItem().withTripAttributes().filterById { 201 })
        // itemEmitter can emit other states before Success; the filter skips them so the cast
        // holds.
        val trip = (viewModel.itemEmitter.filter { it is ResponseModel.Success }.blockingFirst() as ResponseModel.Success).data
        // The title subject is expected to hold the loaded trip's own name.
        assertEquals(listOf(201, listOf(513), trip.name), listOf(trip.id, trip.multimediaList.map { it.id }, viewModel.titleProvider.subject.blockingFirst()))
    }
}
