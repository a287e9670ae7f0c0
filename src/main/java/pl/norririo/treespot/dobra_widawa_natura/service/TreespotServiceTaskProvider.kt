package pl.norririo.treespot.dobra_widawa_natura.service

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.treespot.application_basic.TreespotTasks

/**
 * Provides the service tasks run by the application, each paired with its priority.
 */
class TreespotServiceTaskProvider(
    synchronizationPreferences: SynchronizationPreferences
) : BaseTreespotServiceTaskProvider(synchronizationPreferences) {

    /**
     * Returns all updating tasks for the database included in [TreespotTasks].
     *
     * @param database local database
     */
    override fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>> {
      // Each pair is a task and its priority. The whole list comes from TreespotTasks, so adding
      // or removing a task there changes what runs for any database passed in. The media getters
      // below give photos priority 2, and audio, panoramas and the map priority 1.
      return TreespotTasks.tasks
    }

    /**
     * Returns one service task used for downloading photos
     * for offline mode.
     */
    override fun getOfflinePhotoTasks(): List<Pair<ServiceTask, Int>> = listOf(TreespotTaskConstants.DOWNLOAD_PICTURES_TASK to 2)

    /**
     * No tasks are used for downloading quest multimedia.
     */
    override fun getQuestMultimediaTasks(): List<Pair<ServiceTask, Int>> = listOf()

    /**
     * Returns one service task used for downloading audio.
     */
    override fun getAudioGuideMultimediaTasks(): List<Pair<ServiceTask, Int>> = listOf(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK to 1)

    /**
     * Returns one service task used for downloading panoramas
     * for offline mode.
     */
    override fun getPanoramasTasks(): List<Pair<ServiceTask, Int>> = listOf(TreespotTaskConstants.DOWNLOAD_PANORAMA_TASK to 1)

    /**
     * Returns one service task used for downloading the offline map.
     */
    override fun getMapOfflineTasks(): List<Pair<ServiceTask, Int>> = listOf(TreespotTaskConstants.DOWNLOAD_MAP_TASK to 1)

}
