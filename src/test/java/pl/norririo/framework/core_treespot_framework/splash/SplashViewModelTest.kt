/*
 * Checks that SplashViewModel.checkDatabase reports the database tasks while the local database
 * has never been updated, and makes no report once it is current. The state comes from three
 * sources: a Robolectric application, a content server started per test whose URL goes into the
 * treespot.contentUrl property, and a freshly created TreespotDatabaseManager. The provider
 * returns a fixed database task list and an empty list for every other group. Each report is
 * appended to reports, so the size of reports shows how many times the view model answered.
 */
package pl.norririo.framework.core_treespot_framework.splash

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.stubs.contentserver.ContentServer

@RunWith(RobolectricTestRunner::class)
class SplashViewModelTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server; stop() shuts it
     * down.
     */
    private val server = ContentServer.start()

    @After
    fun stop() {
        server.stop()
        // TreespotDatabaseManager is an object shared across tests, so its open database is closed
        // here.
        TreespotDatabaseManager.database.close()
        System.clearProperty("treespot.contentUrl")
    }

    @Test
    fun asksForTheDatabaseTasksUntilTheFirstUpdateAndForNothingOnceCurrent() {
        System.setProperty("treespot.contentUrl", server.url)
        val context = RuntimeEnvironment.getApplication()
        val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(
            context, listOf(DatabaseConfiguration(43, "http://content-server.example/", mutableListOf())))).apply { createDatabase() }
        val databaseTasks = listOf(TreespotTaskConstants.UPDATE_DATABASE_TASK to 80, TreespotTaskConstants.DOWNLOAD_GPX_TASK to 70)
        val provider = object : BaseTreespotServiceTaskProvider(SynchronizationPreferences(context)) {
            override fun getServiceTasksForDatabase(database: TreespotDatabase) = databaseTasks
            override fun getOfflinePhotoTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getQuestMultimediaTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getAudioGuideMultimediaTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getPanoramasTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getMapOfflineTasks() = listOf<Pair<ServiceTask, Int>>()
        }
        val reports = mutableListOf<List<Pair<ServiceTask, Int>>>()
        val viewModel = SplashViewModel(provider, manager).apply { setOnNewTasksResponse { reports += it } }

        // Before any update the view model reports exactly the provider's database tasks, once.
        viewModel.checkDatabase()
        assertEquals(listOf(databaseTasks), reports)

        // After a successful update the database counts as current, so the second check adds no
        // report and the size stays 1.
        manager.update()
        viewModel.checkDatabase()
        assertEquals(1, reports.size)
    }
}
