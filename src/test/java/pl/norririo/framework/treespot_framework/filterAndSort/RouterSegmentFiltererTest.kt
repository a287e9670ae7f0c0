/*
 * Checks that RouterSegmentFilterer first emits the published router's segments that the database
 * knows, then only the segments of trips matched by a SQL filter. The test builds an empty
 * database, inserts trips, segments and trip links by hand, publishes a Router through
 * RouterStateGateway and installs a ControlledRouterImpl before creating the filterer. A test
 * observer collects the segment ids of each emission, and awaitDrawn waits for them while idling
 * the main looper.
 */
package pl.norririo.framework.treespot_framework.filterAndSort

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.router.ControlledRouterImpl
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.core_framework.router.Router

@RunWith(RobolectricTestRunner::class)
class RouterSegmentFiltererTest {

    @Test
    fun emitsTheRouterSegmentsOfTheDatabaseOrOfTheSelectedTrips() {
        // update is never called, so the database holds only the rows inserted below.
        val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(RuntimeEnvironment.getApplication(),
            listOf(DatabaseConfiguration(43, "http://127.0.0.1/", mutableListOf())))).apply { createDatabase() }
        BaseTreespotApplication.manager = manager
        // Trip 2 (category 51) links to segment 50; trip 3 (category 52) links to segments 60 and
        // 70. No row is inserted for segment 80.
        listOf("item(id, type, category_id) VALUES (2, 'TRIP', 51), (3, 'TRIP', 52)",
            "route_segment VALUES (50, 1), (60, 2), (70, 3)", "trip_segment VALUES (2, 50, 0, 0), (3, 60, 0, 0), (3, 70, 1, 0)")
            .forEach { manager.database.execSQL("INSERT INTO $it") }
        // The router holds four segments, 50 to 80, each with a single point.
        val router = Router(listOf(50, 60, 70, 80).map { RouteSegment(it, listOf(RoutePoint(51.0, 17.0, id = it)), 0) })
        RouterStateGateway.publish(router)
        BaseTreespotApplication.controlledRouter = ControlledRouterImpl().apply { initListeners() }
        val filterer = RouterSegmentFilterer()
        val drawn = filterer.drawIngredientEmitter.map { ingredient -> ingredient.segments.map { it.id } }.test()
        // Polls up to 100 times with a 20 ms sleep and a main-looper idle, so it waits about two
        // seconds at most.
        fun awaitDrawn(count: Int) = repeat(100) { if (drawn.valueCount() < count) Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

        // The first emission is expected to leave out 80, which the router has but route_segment
        // does not.
        filterer.loadAll(router)
        awaitDrawn(1)
        // Category 52 matches only trip 3, so the second emission is expected to hold its segments
        // 60 and 70.
        filterer.filterAndFill(ItemSqlBuilder().withSimple().filterByMainCategoryId { FilterOption.EQ(it, 52) }.buildSql())
        awaitDrawn(2)
        assertEquals(listOf(listOf(50, 60, 70), listOf(60, 70)), drawn.values())
        manager.database.close()
    }
}
