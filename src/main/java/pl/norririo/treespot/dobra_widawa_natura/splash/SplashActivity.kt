package pl.norririo.treespot.dobra_widawa_natura.splash

import android.content.Intent
import android.os.Bundle
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.splash.AbstractSplashActivity
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.library.units_library.time.Millisecond
import pl.norririo.treespot.application_core.ApplicationPreferences
import pl.norririo.treespot.dobra_widawa_natura.R
import pl.norririo.treespot.dobra_widawa_natura.intro.IntroActivity
import pl.norririo.treespot.dobra_widawa_natura.service.BackgroundTaskService

/**
 * Splash screen shown when the application starts. It starts the background
 * service with the start tasks and then opens [IntroActivity].
 */
class SplashActivity : AbstractSplashActivity() {

    override val layoutId: Int = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tasks reported later by the view model start the service again. Each task is written
        // into a fresh Bundle together with its data.
        splashViewModel.setOnNewTasksResponse {
            BackgroundTaskService.start(this, Bundle().apply {
                it.forEach { (task, data) -> putServiceTask(service = task, priority = data) }
            })
        }
    }

    /**
     * The database is checked again every time the screen returns to the foreground, not only when
     * it is first created.
     */
    override fun onEnterForeground() {
        splashViewModel.checkDatabase()
    }

    /**
     * Starts the background service with the given tasks. On the first run
     * the task loading GPX files is added as well.
     *
     * @param bundle with tasks to run
     */
    override suspend fun initStartTasks(bundle: Bundle) {
        if(!ApplicationPreferences().wasFirstTimeRun) {
            bundle.putServiceTask(TreespotTaskConstants.LOAD_GPX_FILES, 120)
        }
        delayFor(Millisecond(2000))
        BackgroundTaskService.start(this, bundle)
        // Saved only once the service is started, so a launch left during the delay queues the
        // GPX task again next time.
        ApplicationPreferences().wasFirstTimeRun = true
    }

    /**
     * Starts [IntroActivity].
     */
    override fun onFinished(extras: Bundle?) {
        startWithDefaultAnimation(Intent(this, IntroActivity::class.java))
    }

}
