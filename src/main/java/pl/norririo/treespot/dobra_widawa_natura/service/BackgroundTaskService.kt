/*
 * Every start command is queued into an unbounded channel. One coroutine drains that channel once
 * the application is ready, so starts run strictly in arrival order on the IO dispatcher. For each
 * start, task keys are resolved through the injected provider against a fresh database wrapper.
 * Progress and completion are reported through the background task emitter, and the service then
 * calls stopSelf with that start's id.
 */
package pl.norririo.treespot.dobra_widawa_natura.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import pl.norririo.framework.core.extensions.serviceTasks
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskEmitter.ServiceState
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider

/**
 * Runs the service tasks of each start's extras (putServiceTask), higher priority first, once the
 * application is ready. Starts are handled one after another, off the main thread; the state goes
 * to [TaskEmitter.BackgroundTaskEmitter]. The service stops itself after the last start's tasks.
 */
class BackgroundTaskService : Service() {

    private val taskProvider: BaseTreespotServiceTaskProvider by inject()

    /**
     * SupervisorJob keeps one child's failure from cancelling the scope. Cancelling the scope in
     * onDestroy also ends the channel loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Each start's extras with its start id. */
    private val starts = Channel<Pair<Bundle, Int>>(Channel.UNLIMITED)

    override fun onCreate() {
        super.onCreate()
        // This is launched once per service instance. Starts that arrive before the app is ready
        // wait in the channel, and the loop suspends on the channel between starts.
        scope.launch {
            BaseTreespotApplication.waitUntilAppReady()
            for ((extras, startId) in starts) {
                runTasks(extras)
                // Stops only when no later start came meanwhile.
                stopSelf(startId)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // trySend never suspends on an unlimited channel. A null intent becomes an empty Bundle,
        // which still goes through runTasks and stopSelf. START_NOT_STICKY means the system does
        // not recreate the service after killing it.
        starts.trySend((intent?.extras ?: Bundle()) to startId)
        return START_NOT_STICKY
    }

    private fun runTasks(extras: Bundle) {
        val database = TreespotDatabase(BaseTreespotApplication.manager)
        // Keys are sorted by the priority stored with each one, highest first. SettingsFragment
        // writes tasks.size - index (3, 2, 1 for three tasks), so its gathered order is restored.
        // Keys the provider cannot resolve are dropped, so tasks.size counts only found tasks.
        val tasks = extras.serviceTasks.sortedByDescending { it.second }
            .mapNotNull { (key, _) -> taskProvider.findTask(key, database) }
        // done is the number of tasks already run, so the first of three reports Running(task, 0,
        // 3).
        tasks.forEachIndexed { done, task ->
            TaskEmitter.BackgroundTaskEmitter.pushServiceState(ServiceState.Running(task, done, tasks.size))
            try {
                task.run(this, extras)
            } catch (e: Exception) {
                Log.e("BackgroundTaskService", "Task ${task.key} failed", e)
            }
        }
        TaskEmitter.BackgroundTaskEmitter.pushServiceState(ServiceState.Finished)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The extras are expected to carry tasks written with putServiceTask, as SettingsFragment
         * builds them.
         */
        fun start(context: Context, extras: Bundle) {
            context.startService(Intent(context, BackgroundTaskService::class.java).putExtras(extras))
        }
    }
}
