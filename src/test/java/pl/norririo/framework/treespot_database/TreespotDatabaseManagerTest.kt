package pl.norririo.framework.treespot_database

import com.sun.net.httpserver.HttpServer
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
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import java.net.InetSocketAddress
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TreespotDatabaseManagerTest {

    private val dump = """{"tables": {
        "item_translation": {"columns": ["item_id", "language", "name"], "rows": [[1, "pl", "Grodzisko"]]},
        "item": {"columns": ["id", "type", "latitude", "city"], "rows": [[1, "PLACE", 51.1, "Oborniki"], [2, "TRIP", null, null]]}}}"""
    private var status = 200
    private var body = dump
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/api/43/database") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        TreespotDatabaseManager.database.close()
        System.clearProperty("treespot.contentUrl")
    }

    @Test
    fun updateSwapsInTheDumpWithThePlannerAndAFailedOneKeepsTheOldDatabase() {
        System.setProperty("treespot.contentUrl", "http://127.0.0.1:${server.address.port}/")
        val context = RuntimeEnvironment.getApplication()
        val configuration = DatabaseConfiguration(43, "http://content-server.example/", mutableListOf(PlannerInterferer))
        val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(context, listOf(configuration)))
        manager.createDatabase()
        manager.database.execSQL("INSERT INTO planner VALUES (2, 'REGULAR_TREESPOT')")
        val changes = manager.databaseChanges.test()
        fun rows() = manager.query(RawSql(
            "SELECT id, type, latitude, city, name FROM item LEFT JOIN item_translation ON item_id = id AND language = ? " +
                    "UNION ALL SELECT item_id, planner_type, 0, 0, 0 FROM planner", listOf("pl")
        )).use { c -> generateSequence { if (c.moveToNext()) (0..4).joinToString { c.getString(it) ?: "-" } else null }.toList() }
        val updated = listOf("1, PLACE, 51.1, Oborniki, Grodzisko", "2, TRIP, -, -, -", "2, REGULAR_TREESPOT, 0, 0, 0")

        manager.update()

        assertEquals(updated, rows())
        assertTrue(abs(manager.lastUpdateTime - System.currentTimeMillis() / 1000) < 5)
        changes.assertValueCount(1)

        for ((failStatus, failBody) in listOf(500 to dump, 200 to dump.dropLast(4), 200 to dump.replace("\"item\"", "\"none\""))) {
            status = failStatus
            body = failBody
            assertThrows(Exception::class.java) { manager.update() }
            assertEquals(updated, rows())
            assertFalse(context.getDatabasePath("treespot.db.new").exists())
        }
        changes.assertValueCount(1)
    }
}
