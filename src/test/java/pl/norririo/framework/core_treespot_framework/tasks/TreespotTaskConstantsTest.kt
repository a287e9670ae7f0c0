/*
 * Checks that BaseTreespotServiceTaskProvider.findTask finds a task by its key string in any of
 * the task lists the provider returns, and that it returns null when no list holds the key. The
 * subclass puts one task in the database group, one in offline photos and one in offline maps, and
 * leaves the rest empty.
 */
package pl.norririo.framework.core_treespot_framework.tasks

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

@RunWith(RobolectricTestRunner::class)
class TreespotTaskConstantsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theProviderFindsATaskByKeyAmongAllItsLists() {
        val provider = object : BaseTreespotServiceTaskProvider(SynchronizationPreferences(context)) {
            override fun getServiceTasksForDatabase(database: TreespotDatabase) = listOf(TreespotTaskConstants.UPDATE_DATABASE_TASK to 80)
            override fun getOfflinePhotoTasks() = listOf(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK to 2)
            // Empty lists of Pair<Nothing, Int> still fit the ServiceTask pair lists the overrides
            // must return, because List and Pair are covariant.
            override fun getQuestMultimediaTasks() = listOf<Pair<Nothing, Int>>()
            override fun getAudioGuideMultimediaTasks() = listOf<Pair<Nothing, Int>>()
            override fun getPanoramasTasks() = listOf<Pair<Nothing, Int>>()
            override fun getMapOfflineTasks() = listOf(TreespotTaskConstants.DOWNLOAD_MAP_TASK to 1)
        }
        val database = TreespotDatabase(TreespotDatabaseManager)

        // assertSame checks that the very same constant instance comes back, not an equal copy.
        assertSame(TreespotTaskConstants.DOWNLOAD_MAP_TASK, provider.findTask("DOWNLOAD_MAP_TASK", database))
        assertSame(TreespotTaskConstants.UPDATE_DATABASE_TASK, provider.findTask("UPDATE_DATABASE_TASK", database))
        // DOWNLOAD_AUDIO_TASK is in none of the lists here, so the lookup gives null.
        assertNull(provider.findTask("DOWNLOAD_AUDIO_TASK", database))
    }
}
