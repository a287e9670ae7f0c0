package pl.norririo.framework.core_treespot_framework.tasks

import android.graphics.Color
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.file.TreespotFileSettings
import pl.norririo.framework.core_treespot_framework.router.RouterState
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.stubs.contentserver.ContentServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TreespotTaskConstantsTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        System.clearProperty("treespot.contentUrl")
    }

    @Test
    fun updateThenGpxDownloadThenRouterBuildGiveTheServersRoutes() {
        val server = ContentServer.start()
        System.setProperty("treespot.contentUrl", server.url)
        BaseTreespotApplication.application = context
        BaseTreespotApplication.fileSettings = TreespotFileSettings
        BaseTreespotApplication.manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(
            context, listOf(DatabaseConfiguration(43, "http://content-server.example/", mutableListOf())))).apply { createDatabase() }
        val states = RouterStateGateway.getRouterState().test()
        try {
            with(TreespotTaskConstants) { listOf(UPDATE_DATABASE_TASK, DOWNLOAD_GPX_TASK, CREATE_BASE_ROUTER_TASK) }
                .forEach { it.run(context, Bundle()) }
        } finally {
            server.stop()
            TreespotDatabaseManager.database.close()
        }

        assertEquals(listOf("201.gpx", "202.gpx", "203.gpx"), File(context.filesDir, "gpx").list()!!.sorted())
        val router = (states.values().last() as RouterState.Ready).router
        assertEquals(setOf(201, 202, 203), router.segmentMap.keys)
        assertTrue(router.segmentMap.values.all { it.points.size > 1 && it.color != Color.BLACK && it.points.any { p -> p.elevation > 0 } })
    }

    @Test
    fun theProviderFindsATaskByKeyAmongAllItsLists() {
        val provider = object : BaseTreespotServiceTaskProvider(SynchronizationPreferences(context)) {
            override fun getServiceTasksForDatabase(database: TreespotDatabase) = listOf(TreespotTaskConstants.UPDATE_DATABASE_TASK to 80)
            override fun getOfflinePhotoTasks() = listOf(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK to 2)
            override fun getQuestMultimediaTasks() = listOf<Pair<Nothing, Int>>()
            override fun getAudioGuideMultimediaTasks() = listOf<Pair<Nothing, Int>>()
            override fun getPanoramasTasks() = listOf<Pair<Nothing, Int>>()
            override fun getMapOfflineTasks() = listOf(TreespotTaskConstants.DOWNLOAD_MAP_TASK to 1)
        }
        val database = TreespotDatabase(TreespotDatabaseManager)

        assertSame(TreespotTaskConstants.DOWNLOAD_MAP_TASK, provider.findTask("DOWNLOAD_MAP_TASK", database))
        assertSame(TreespotTaskConstants.UPDATE_DATABASE_TASK, provider.findTask("UPDATE_DATABASE_TASK", database))
        assertNull(provider.findTask("DOWNLOAD_AUDIO_TASK", database))
    }
}
