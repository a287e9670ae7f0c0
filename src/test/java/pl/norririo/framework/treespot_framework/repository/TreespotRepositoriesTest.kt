/*
 * Checks repositories, converters, the planner, the entity sorter, the category filter factory and
 * the item list view model against a real database created for each test with PlannerInterferer.
 * The manager is built in a field initialiser and assigned to BaseTreespotApplication.manager.
 * Most tests insert their own rows through insert; only the last one calls update to load content
 * from the stub server. stop shuts the server down and closes the database after each test.
 */
package pl.norririo.framework.treespot_framework.repository

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_database.sqlBuilder.*
import pl.norririo.framework.treespot_database.sqlBuilder.route.RouteSegmentSqlBuilder
import pl.norririo.framework.treespot_database.types.PlannerType.REGULAR_TREESPOT
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.*
import pl.norririo.framework.treespot_framework.converters.param.EnumParamConverter
import pl.norririo.framework.treespot_framework.converters.router.RouteSegmentConverter
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.repository.param.EnumParamRepository
import pl.norririo.framework.treespot_framework.repository.router.RouteSegmentRepository
import pl.norririo.framework.treespot_framework.staticFactories.fromCategoryIdsInItem
import pl.norririo.library.android_utils_library.toDefaultString
import pl.norririo.stubs.contentserver.ContentServer

@RunWith(RobolectricTestRunner::class)
class TreespotRepositoriesTest {

    private val server = ContentServer.start()
    private val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(RuntimeEnvironment.getApplication(),
        listOf(DatabaseConfiguration(43, server.url, mutableListOf(PlannerInterferer)))))
        .apply { createDatabase(); BaseTreespotApplication.manager = this }

    /**
     * Each argument is a table with optional columns and a VALUES clause; the statements run in
     * the given order.
     */
    private fun insert(vararg rows: String) = rows.forEach { manager.database.execSQL("INSERT INTO $it") }

    @After
    fun stop() {
        server.stop()
        manager.database.close()
    }

    @Test
    fun convertersFillEntitiesFromTheirColumns() {
        // The phone column holds two numbers separated by a newline, and the event row has a start
        // date and a NULL end.
        insert("item(id, type, category_id, latitude, longitude, city, phone) VALUES (1, 'PLACE', 11, 51.2, 17.1, 'Rudna', '71 1\n71 2')",
            "item(id, type, category_id, distance, duration) VALUES (2, 'TRIP', 51, 5.5, 75)",
            "item_translation VALUES (1, 'pl', 'Łąka', '<p>x</p>')", "event VALUES (1, '2025-03-10 10:00', NULL)",
            "category(id, parent_id, type) VALUES (10, NULL, 'PLACE'), (11, 10, 'PLACE'), (12, NULL, 'PLACE')",
            "category_translation VALUES (11, 'pl', 'Łąki')",
            "route_segment VALUES (50, 7)", "route_point VALUES (500, 50, 51.0, 17.0, 1, 0), (501, 50, 51.1, 17.1, 2, 0)",
            "trip_segment VALUES (2, 50, 0, 1)", "enum_param_value VALUES (3, 1, NULL)",
            "enum_param_value_translation VALUES (3, 'pl', 'Gmina Rudna')", "item_param VALUES (1, 1, 3)")

        // Builds the full item query with trip attributes for a single id.
        fun sql(id: Int) = ItemSqlBuilder().withAllForItem().withTripAttributes().filterById { id }.buildSql()
        val item = ItemRepository(ItemConverter()).getAndConvertItem(sql(1)).blockingGet()
        // The phone value is expected split at the newline into two entries, and the NULL end date
        // is expected to stay null.
        assertEquals(listOf("Łąka", "Rudna", "<p>x</p>", listOf("71 1", "71 2"), 51.2, 17.1, "2025-03-10 10:00", null),
            listOf(item.name, item.city, item.description, item.phone, item.latitude, item.longitude, item.dateStart?.toDefaultString(), item.dateEnd))
        val trip = ItemRepository(TripConverter()).getAndConvertItem(sql(2)).blockingGet()
        // Duration 75 is expected as a Long, and the position is null because the trip row has no
        // coordinates.
        assertEquals(listOf(5.5, 75L, CategoryType.TRIP, null), listOf(trip.distance, trip.duration.value, trip.categoryType, trip.position))

        // Pushes a query for top-level PLACE categories; 10 is expected with its child 11, named
        // from category_translation, and 12 with no children.
        val categories = CategoryRepository().apply { categoryWithChildRelay.pushToRelay(CategorySqlBuilder().withName()
            .filterByType { "PLACE" }.filterByParentId { isNull() }) }.listWithChildCreator.blockingFirst()
        assertEquals(listOf(10 to listOf("Łąki"), 12 to listOf()), categories.map { it.id to it.childCategories.map { c -> c.name } })

        val segments = RouteSegmentRepository(RouteSegmentConverter()).run {
            // With withReversed, trip 2's points are expected as 501, 500, the reverse of the
            // order they were inserted in.
            loadSegmentsByTripId(RouteSegmentSqlBuilder().withReversed(), intArrayOf(2))
            segmentCreatorRelay.observable.filter { it is ListScreenModel.Loaded }.blockingFirst() as ListScreenModel.Loaded
        }.data
        assertEquals(listOf(Triple(50, 7, listOf(501, 500))), segments.map { Triple(it.id, it.color, it.points.map { p -> p.id }) })

        val params = EnumParamRepository(EnumParamConverter())
        // The second argument 1 finds "Gmina Rudna"; 2 has no row and is expected to give an empty
        // name rather than an error.
        assertEquals(listOf("Gmina Rudna", ""), listOf(1, 2).map { params.loadParam(1, it).blockingGet().name })
    }

    @Test
    fun plannerAddsRemovesAndCountsItsItems() {
        insert("item(id, type) VALUES (1, 'PLACE'), (2, 'TRIP')")
        val planner = PlannerRepository()
        // Item 1 is added twice and 9 has no item row, yet the count is expected to be 2, so
        // neither the duplicate nor the unknown id is counted.
        listOf(1, 1, 2, 9).forEach { planner.addToPlanner(it, REGULAR_TREESPOT) }
        assertEquals(2, planner.plannerItemCount().blockingGet())
        planner.removeFromPlanner(1, REGULAR_TREESPOT)
        // After item 1 is removed, only item 2 is expected to be observed as planned, and the
        // count drops to 1.
        assertEquals(listOf(false, true, 1), listOf(1, 2).map { planner.observeItem(it, REGULAR_TREESPOT).blockingGet() } +
            planner.plannerItemCount().blockingGet())
    }

    @Test
    fun sortsByDistanceAndFiltersByAnyCategoryOfTheItem() {
        val sorter = EntitySorter<SimpleItem>().apply { setSortComparators(mutableListOf(SimpleItem.distanceComparator)) }
        // The index becomes the id: 0 is at -1 m, 1 at 900 m and 2 at 40 m. The expected order 2,
        // 1, 0 puts 40 before 900 and the negative distance last.
        val items = listOf(-1L, 900L, 40L).mapIndexed { id, metres -> SimpleItem(id, numberDistanceFromUser = metres) }
        assertEquals(listOf(2, 1, 0), sorter.sort(items.toMutableList()).map { it.id })

        // Item 1's main category is 10, but item_category also links it to 11, so filtering on 11
        // must reach it through that table; item 3 links only to 12.
        insert("item(id, type, category_id) VALUES (1, 'PLACE', 10), (2, 'PLACE', 11), (3, 'PLACE', 12)",
            "item_category VALUES (1, 10), (1, 11), (2, 11), (3, 12)")
        val builder = ItemSqlBuilder().apply { addFilterOption(fromCategoryIdsInItem(listOf(11))!!) }
        // Reads the first column of every row; the expected ids are 1 and 2.
        assertEquals(listOf(1, 2), manager.query(builder.buildSql()).use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } })
        // An empty id list gives no filter at all, which is why the call above with a non-empty
        // list uses !!.
        assertNull(fromCategoryIdsInItem(emptyList()))
    }

    @Test
    fun itemListRunsItsLastQueryAgainAfterAnUpdate() {
        val viewModel = object : AbstractItemListViewModel<SimpleItem>(ItemRepository(SimpleItemConverter())) {}
        val lists = viewModel.loadItems(ItemSqlBuilder().withSimple().filterByType { "PLACE" })
            .filter { it is ListScreenModel.Loaded }.map { (it as ListScreenModel.Loaded).data.size }.test()
        // The database starts empty, so the first Loaded list has 0 places.
        lists.awaitCount(1)
        manager.update()
        shadowOf(Looper.getMainLooper()).idle()
        // Waits up to 5000 ms, sleeping 10 ms between checks, for the query to run again; the
        // server content is expected to give 8 places.
        lists.awaitCount(2, { Thread.sleep(10) }, 5000)
        lists.assertValues(0, 8)
    }
}
