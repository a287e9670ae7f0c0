/*
 * Runs BackgroundTaskService with three test tasks provided through Koin. It checks that the tasks
 * run in order of their priority, that the emitted Running and Finished states match, and that the
 * service stops itself. Koin is restarted with only the test provider and stopped after each test.
 */
package pl.norririo.treespot.dobra_widawa_natura.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.taskSystem.ServiceTask
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core.taskSystem.TaskEmitter.ServiceState.Finished
import pl.norririo.framework.core.taskSystem.TaskEmitter.ServiceState.Running
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.database.TreespotDatabase
import pl.norririo.framework.core_treespot_framework.settings.cache.SynchronizationPreferences
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.treespot_database.TreespotDatabaseManager

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskServiceTest {

    @After
    fun stop() {
        // Stops Koin so the next test, or TestApp's own start, begins without this test's module.
        stopKoin()
    }

    @Test
    fun runsTheBundlesTasksHighestPriorityFirstPastAFailureAndStops() {
        val context = RuntimeEnvironment.getApplication()
        BaseTreespotApplication.manager = TreespotDatabaseManager
        // Synchronized because the tasks may run on another thread than the assertions.
        val ran = Collections.synchronizedList(mutableListOf<String>())
        fun task(key: String) = object : ServiceTask(key) {
            override fun run(context: Context, extras: Bundle) {
                ran += key
                // Task b throws an IllegalStateException after recording itself.
                check(key != "b")
            }
        }
        val (a, b, c) = listOf(task("a"), task("b"), task("c"))
        val provider = object : BaseTreespotServiceTaskProvider(SynchronizationPreferences(context)) {
            // The provider returns a and b for the database and c as the offline photo task. All
            // other groups are empty.
            override fun getServiceTasksForDatabase(database: TreespotDatabase) = listOf(a to 1, b to 1)
            override fun getOfflinePhotoTasks() = listOf(c to 1)
            override fun getQuestMultimediaTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getAudioGuideMultimediaTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getPanoramasTasks() = listOf<Pair<ServiceTask, Int>>()
            override fun getMapOfflineTasks() = listOf<Pair<ServiceTask, Int>>()
        }
        // Stops the Koin the app started so that the provider below is the only one bound.
        stopKoin()
        startKoin { modules(module { single<BaseTreespotServiceTaskProvider> { provider } }) }
        // Subscribes before the service starts and skips the first state emitted, leaving the
        // states of this run.
        val states = TaskEmitter.BackgroundTaskEmitter.observeServiceState.skip(1).test()
        // The bundle gives the priorities: a 1, b 5 and c 120.
        val extras = Bundle().apply { putServiceTask(a, 1); putServiceTask(b, 5); putServiceTask(c, 120) }

        val service = Robolectric.buildService(BackgroundTaskService::class.java, Intent().putExtras(extras))
            .create().startCommand(0, 1).get()

        // Four states are expected: three Running states and then Finished.
        states.awaitCount(4)
        // Highest priority first: c, b, a. Task a still runs after b has thrown.
        assertEquals(listOf("c", "b", "a"), ran)
        // Each Running state carries its task, its position (0 to 2) and the count of 3.
        assertEquals(listOf(Running(c, 0, 3), Running(b, 1, 3), Running(a, 2, 3), Finished), states.values())
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5 s for the service to call stopSelf, after all tasks have run.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
