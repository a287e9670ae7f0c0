package pl.norririo.framework.core_treespot_framework.tasks

import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences

/** The app's service tasks, each paired with its priority (higher runs first). */
abstract class BaseTreespotServiceTaskProvider(protected val synchronizationPreferences: SynchronizationPreferences) {

    /** The tasks bringing [database] up to date. */
    abstract fun getServiceTasksForDatabase(database: TreespotDatabase): List<Pair<ServiceTask, Int>>
    abstract fun getOfflinePhotoTasks(): List<Pair<ServiceTask, Int>>
    abstract fun getQuestMultimediaTasks(): List<Pair<ServiceTask, Int>>
    abstract fun getAudioGuideMultimediaTasks(): List<Pair<ServiceTask, Int>>
    abstract fun getPanoramasTasks(): List<Pair<ServiceTask, Int>>
    abstract fun getMapOfflineTasks(): List<Pair<ServiceTask, Int>>

    /** The task with [key] among all of this provider's tasks, or null: how a task key in a Bundle becomes a task again. */
    fun findTask(key: String, database: TreespotDatabase): ServiceTask? =
        (getServiceTasksForDatabase(database) + getOfflinePhotoTasks() + getQuestMultimediaTasks() +
                getAudioGuideMultimediaTasks() + getPanoramasTasks() + getMapOfflineTasks())
            .firstOrNull { it.first.key == key }?.first
}
