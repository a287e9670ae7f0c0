/*
 * Checks TreespotDatabaseManager.update against a content server started for the test. The first
 * update brings in eight named places, keeps the planner row inserted beforehand, sets
 * lastUpdateTime in seconds and emits one databaseChanges event. Pointing the content URL at a
 * missing path then makes update throw. The test checks that the places, the planner entry and the
 * event count are unchanged and that no treespot.db.new file is left behind.
 */
package pl.norririo.framework.treespot_database

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.stubs.contentserver.ContentServer
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TreespotDatabaseManagerTest {

    private val server = ContentServer.start()

    @After
    fun stop() {
        server.stop()
        TreespotDatabaseManager.database.close()
        System.clearProperty("treespot.contentUrl")
    }

    @Test
    fun updateFromTheContentServerKeepsThePlannerAndAFailedOneKeepsTheOldDatabase() {
        System.setProperty("treespot.contentUrl", server.url)
        val context = RuntimeEnvironment.getApplication()
        val configuration = DatabaseConfiguration(43, "http://content-server.example/", mutableListOf(PlannerInterferer))
        val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(context, listOf(configuration)))
        manager.createDatabase()
        // The planner row is inserted before the update to check that it survives; the
        // configuration lists PlannerInterferer.
        manager.database.execSQL("INSERT INTO planner VALUES (104, 'REGULAR_TREESPOT')")
        val changes = manager.databaseChanges.test()
        // Reads the translated name of every item the PLACE filter returns, in query order.
        fun places() = manager.query(ItemSqlBuilder().withSimple().filterByType { FilterOption.EQ(it, ItemType.PLACE) }.buildSql())
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.columnNames.indexOf("item_translation.name")) else null }.toList() }
        fun planned() = manager.query(ItemSqlBuilder().withSimple().filterByPlanner().buildSql()).use { it.count }

        manager.update()

        val updated = places()
        assertEquals(8, updated.size)
        assertTrue(updated.all { it.isNotEmpty() })
        assertEquals(1, planned())
        // lastUpdateTime is in seconds, so it is compared with milliseconds divided by 1000,
        // allowing a 5 second gap.
        assertTrue(abs(manager.lastUpdateTime - System.currentTimeMillis() / 1000) < 5)
        changes.assertValueCount(1)

        System.setProperty("treespot.contentUrl", server.url + "missing/")
        // The failing update must throw to the caller rather than fail silently.
        assertThrows(Exception::class.java) { manager.update() }
        assertEquals(updated, places())
        assertEquals(1, planned())
        // A failed update leaves no treespot.db.new file in the databases folder.
        assertFalse(context.getDatabasePath("treespot.db.new").exists())
        changes.assertValueCount(1)
    }
}
