/*
 * Checks how IntroViewModel counts new items per type between loads. A real
 * TreespotDatabaseManager is built for the test and set as BaseTreespotApplication.manager so the
 * view model reads it. Rows are then inserted by hand between calls to loadItems.
 */
package pl.norririo.treespot.dobra_widawa_natura.intro

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.intro.TreespotItemType.PLACE
import pl.norririo.framework.core_treespot_framework.intro.TreespotItemType.TRIP
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

@RunWith(RobolectricTestRunner::class)
class IntroViewModelTest {

    /**
     * One database configuration. createDatabase runs before the manager is installed, so the item
     * table exists for the inserts.
     */
    private val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(RuntimeEnvironment.getApplication(),
        listOf(DatabaseConfiguration(43, "http://content-server.example/", mutableListOf()))))
        .apply { createDatabase(); BaseTreespotApplication.manager = this }

    @After
    fun stop() {
        // Closes the database after each test so the next test's manager opens a new one.
        manager.database.close()
    }

    @Test
    fun countsPerTypeTheItemsAboveTheIdsSeenAtTheLastLoad() {
        // Each argument is one VALUES tuple, inserted as its own statement.
        fun insert(vararg rows: String) = rows.forEach { manager.database.execSQL("INSERT INTO item(id, type) VALUES $it") }
        BaseTreespotApplication.application = RuntimeEnvironment.getApplication()
        insert("(101, 'PLACE')", "(201, 'TRIP')")
        val viewModel = IntroViewModel(TaskEmitter.BackgroundTaskEmitter, CachedNewItemsPreferences())
        val counts = viewModel.newItems.test()

        // The first load only records what there is.
        viewModel.loadItems()
        // Waits for the first count before inserting, so the first load sees only 101 and 201.
        counts.awaitCount(1)
        insert("(102, 'PLACE')", "(103, 'PLACE')", "(202, 'TRIP')")
        viewModel.loadItems()
        viewModel.loadItems()
        counts.awaitCount(3)

        // Trace: the first load records 101 and 201, giving 0 and 0. The second sees places 102
        // and 103 and trip 202 above those ids, giving 2 and 1. The third finds nothing above the
        // ids the second recorded, giving 0 and 0.
        assertEquals(listOf(0 to 0, 2 to 1, 0 to 0), counts.values().map { it[PLACE] to it[TRIP] })
    }
}
