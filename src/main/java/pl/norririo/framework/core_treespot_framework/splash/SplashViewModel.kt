package pl.norririo.framework.core_treespot_framework.splash

import androidx.lifecycle.ViewModel
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider

class SplashViewModel(
    private val taskProvider: BaseTreespotServiceTaskProvider,
    private val manager: AbstractDatabaseManager
) : ViewModel() {

    private var onNewTasksResponse: (List<Pair<ServiceTask, Int>>) -> Unit = {}

    /** [callback] gets the tasks (with priorities) that each [checkDatabase] finds needed. */
    fun setOnNewTasksResponse(callback: (List<Pair<ServiceTask, Int>>) -> Unit) {
        onNewTasksResponse = callback
    }

    /**
     * Reports the tasks the database's state calls for: the provider's database tasks while it was
     * never updated; nothing (no report) once it is current.
     */
    fun checkDatabase() {
        if (manager.lastUpdateTime == 0L) {
            onNewTasksResponse(taskProvider.getServiceTasksForDatabase(TreespotDatabase(manager)))
        }
    }
}
