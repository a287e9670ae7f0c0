/*
 * Checks the SQL builders against an in-memory SQLite database. The database is built from the
 * bundled schema asset and a few rows chosen so that each filter, sort and join shows in the
 * result. Each builder is turned into SQL plus arguments by buildSql and run through rows(), which
 * reads one column by its table.column name. The tests cover item filters and sorts, a month
 * picked in BaseMonthPickerDialog, translations that follow LanguageManager, the category,
 * multimedia and route segment builders, and tag-keyed collection filters. After each test the
 * language is reset to Polish, because the language setting is shared.
 */
package pl.norririo.framework.treespot_database.sqlBuilder

import android.database.sqlite.SQLiteDatabase
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.treespot_database.sqlBuilder.route.RouteSegmentSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.filterAndSort.filterDialogs.BaseMonthPickerDialog
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SqlBuildersTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance gets a new in-memory database, so rows added by one test never reach
     * another.
     */
    private val db = SQLiteDatabase.create(null).apply {
        app.assets.open("treespot_schema.sql").reader().readText()
            .split(Regex(";\\s*$", RegexOption.MULTILINE)).filter { it.isNotBlank() }.forEach(::execSQL)
        // Item 2 has no translation, so name lookups give null for it. Category 12 has public_app
        // 0 and category 11 has parent 10. Planner holds items 1 and 3.
        listOf(
            "item(id, type, category_id, weight, recommended, city) VALUES (1, 'PLACE', 10, 5, 1, 'Rudna'), " +
                "(2, 'PLACE', 11, 0, 0, 'Brzeg'), (3, 'TRIP', 20, 2, 1, NULL), (4, 'ARTICLE', NULL, 3, 0, NULL), " +
                "(5, 'ARTICLE', NULL, 9, 0, NULL), (6, 'EVENT', NULL, 0, 0, NULL)",
            "item_translation VALUES (1, 'pl', 'Łąka', ''), (1, 'en', 'Meadow', ''), (4, 'pl', 'B', ''), (5, 'pl', 'A', '')",
            "event VALUES (6, '2025-03-10 10:00', NULL)",
            "planner VALUES (1, 'REGULAR_TREESPOT'), (3, 'REGULAR_TREESPOT')",
            "category(id, parent_id, sequence, type, public_app) VALUES (10, NULL, 2, 'PLACE', 1), " +
                "(11, 10, 1, 'PLACE', 1), (12, NULL, 1, 'PLACE', 0), (20, NULL, 0, 'TRIP', 1)",
            "category_translation VALUES (10, 'pl', 'Przyroda'), (10, 'en', 'Nature')",
            "multimedia(id, item_id, type, author, ordinary) VALUES (100, 1, 'PHOTO', 'Ala', 2), (101, 1, 'SOUND', NULL, 1)",
            "route_segment VALUES (50, 5), (51, 6)",
            "route_point VALUES (500, 50, 51.0, 17.0, 120.0, 3), (501, 50, 51.1, 17.1, 130.0, 3), (510, 51, 52.0, 18.0, 0, 0)",
            "trip_segment VALUES (3, 51, 0, 1), (3, 50, 1, 0)"
        ).forEach { execSQL("INSERT INTO $it") }
    }

    /**
     * Returns one column of every row in query order, found by its table.column name; by default
     * the column is the builder's id column.
     */
    private fun SqlBuilder.rows(column: String = idColumn()) = buildSql().let { sql ->
        db.rawQuery(sql.sql, sql.args.toTypedArray()).use { c ->
            List(c.count) { c.moveToNext(); c.getString(c.columnNames.indexOf(column)) }
        }
    }

    @After
    fun resetLanguage() = LanguageManager(null).setLanguage(app, "pl")

    @Test
    fun itemChainsFilterAndSort() {
        val places = ItemSqlBuilder().withAllForItem().filterByType { FilterOption.EQ(it, ItemType.PLACE) }
        assertEquals(listOf("1", "2"), places.rows())
        // The Polish name for item 1 and null for item 2, which has no translation row.
        assertEquals(listOf("Łąka", null), places.rows("item_translation.name"))
        assertEquals(listOf("1"), ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) }
            .filterByPlanner().rows())
        // Articles 5 and 4 have weights 9 and 3, so sorting by weight descending puts 5 first; the
        // name sort only breaks ties.
        assertEquals(listOf("5", "4"), ItemSqlBuilder().withSimple().withWeight().withDesc()
            .filterByType { FilterOption.EQ(it, ItemType.ARTICLE) }.sortByWeight { SortOption.DESC(it) }
            .sortByName { SortOption.ASC(it) }.rows())
        val recommended = ItemSqlBuilder().withName().withPosition().sortByRecommended { descending() }
            .filterByWeight { greaterThan(0) }
        // Weights above 0 leave items 1, 3, 4 and 5, and recommended items 1 and 3 come first.
        assertEquals(listOf("1", "3", "4", "5"), recommended.rows())
        // Adding the PLACE filter to the same chain leaves item 1, the only place whose weight is
        // above 0.
        assertEquals(listOf("1"), recommended.filterByType { equalTo("PLACE") }.rows())
        val trips = ItemSqlBuilder().withSimple().withTripAttributes().filterById { listOf(2, 3) }
        assertEquals(listOf("2", "3"), trips.rows())
        // With the id filter removed, the segment filter alone decides: only trip 3 uses segment
        // 50.
        trips.removeFilterOption(trips.idColumn())
        assertEquals(listOf("3"), trips.filterBySegmentId { listOf(50) }.rows())
        trips.clearFilters()
        // After clearFilters, a new id filter on trips is copied into a fresh builder, which then
        // returns item 4 alone.
        assertEquals(listOf("4"), ItemSqlBuilder().also { trips.filterById { it.equalTo(4) }.copyTo(it) }.rows())
        // With false, the SQL ends with the id value written into the WHERE clause.
        assertEquals(true, trips.buildSql(false).sql.endsWith("WHERE item.id = '4'"))
        val events = ItemSqlBuilder()
        // Filterer.OnDatabase adds two options to the builder: the AND of two start-date bounds,
        // and a not-null id. Only event 6 meets both.
        Filterer.OnDatabase(events).addFilters(listOf(FilterOption.GT("event.date_start", "2025-03-01")
            .addAnd(FilterOption.LT("event.date_start", "2025-03-31")), FilterOption.NOTNULL("item.id")))
        assertEquals(listOf("6"), events.rows())
    }

    @Test
    fun aPickedMonthTakesTheEventsOfItsFirstAndLastDay() {
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // Events are placed on the first and last day of the fourth month and on the first day of
        // the next month, all in the current year.
        db.execSQL("INSERT INTO item(id, type) VALUES (7, 'EVENT'), (8, 'EVENT'), (9, 'EVENT')")
        db.execSQL("INSERT INTO event VALUES (7, ?, NULL), (8, ?, NULL), (9, ?, NULL)", arrayOf("$year-04-01", "$year-04-30 18:00", "$year-05-01"))
        val dialog = BaseMonthPickerDialog()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager.beginTransaction().add(dialog, "month").commitNow()
        // Pushing a month into subject stands for the user picking it; gatherFilterOptions then
        // builds the range from the picked month.
        dialog.subject.onNext(dialog.months[4])
        val events = ItemSqlBuilder().filterByType { FilterOption.EQ(it, ItemType.EVENT) }
        Filterer.OnDatabase(events).addFilters(listOf(dialog.gatherFilterOptions()!!))
        // Both boundary days fall inside the range, including an evening time on the last day, and
        // the next month's first day does not.
        assertEquals(listOf("7", "8"), events.rows())
    }

    @Test
    fun translationsFollowTheLanguage() {
        val item = ItemSqlBuilder().withName().filterById { FilterOption.EQ(it, 1) }
        // filterByPublicApp with an empty block still filters: category 12, which is not public,
        // is missing from the result.
        val category = CategorySqlBuilder().withName().filterByParentId { isNull() }.filterByPublicApp { }
        assertEquals(listOf("Łąka"), item.rows("item_translation.name"))
        // After setLanguage, the same item builder returns the English name.
        LanguageManager(null).setLanguage(app, "en")
        assertEquals(listOf("Meadow"), item.rows("item_translation.name"))
        // Category 20 has no English translation, so its name reads null next to Nature.
        assertEquals(listOf("Nature", null), category.rows("category_translation.name"))
    }

    @Test
    fun categoriesMultimediaAndSegments() {
        val top = CategorySqlBuilder().withName().withParentId().withSequence().withType()
            .filterByType { FilterOption.EQ(it, ItemType.PLACE) }.filterByParentId { FilterOption.ISNULL(it) }
            .sortBySequence { SortOption.ASC(it) }
        // Top-level PLACE categories sorted by sequence: 12 has sequence 1 and 10 has 2; 11 has a
        // parent and 20 is a TRIP.
        assertEquals(listOf("12", "10"), top.rows())
        // Adding the public filter drops category 12.
        assertEquals(listOf("10"), top.filterByPublicApp { }.rows())
        val media = MultimediaSqlBuilder().withItemId().withAuthor().sortByOrdinary { SortOption.ASC(it) }
        // Sorting by ordinary ascending puts the sound, ordinary 1, before the photo, ordinary 2.
        assertEquals(listOf("SOUND", "PHOTO"), media.rows("multimedia.type"))
        val sql = RouteSegmentSqlBuilder().withReversed().filterByTripId { listOf(3) }.buildSql()
        val points = db.rawQuery(sql.sql, sql.args.toTypedArray()).use { c ->
            val indexes = listOf("latitude", "longitude", "elevation", "zoom", "id", "segment_id")
                .map { c.columnNames.indexOf("route_point.$it") }
            // RoutePoint reads its fields from the cursor at the given indexes, in the order
            // latitude, longitude, elevation, zoom, id and segment id.
            generateSequence { if (c.moveToNext()) RoutePoint(c, indexes) to c.getInt(c.columnNames.indexOf("trip_segment.reversed")) else null }.toList()
        }
        // For trip 3, segment 51 comes first and is marked reversed, followed by points 500 and
        // 501 of segment 50.
        assertEquals(listOf(510 to 1, 500 to 0, 501 to 0), points.map { it.first.id to it.second })
        // The last point read carries all six values of row 501.
        assertEquals(RoutePoint(51.1, 17.1, 130.0, 3, 501, 50), points.last().first)
    }

    @Test
    fun collectionFiltersAreKeptByTag() {
        val filterer = Filterer.OnCollection<Int>().apply { setCollection(listOf(1, 2, 3, 4)) }
        filterer.addFilter("even") { it % 2 == 0 }
        filterer.addFilter("big") { it > 1 }
        // A second filter with the tag big replaces the first, so together with even only 4
        // passes.
        filterer.addFilter("big") { it > 2 }
        assertEquals(listOf(4), filterer.filter())
        filterer.removeFilter("even")
        // With even removed only the big filter remains, so 3 and 4 pass.
        assertEquals(listOf(3, 4), filterer.filter())
    }
}
