package pl.norririo.treespot.dobra_widawa_natura

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.stubs.contentserver.ContentServer
import pl.norririo.treespot.dobra_widawa_natura.service.BackgroundTaskService
import java.time.Duration

/** Runs the app the way a user does, on the content server stand-in, for the job tests and the start command. */
object AppDriver {
    /** One content server for the whole test run (UrlProvider keeps the first base URL it sees). */
    val server: ContentServer by lazy { ContentServer.start() }

    fun pointAtContentServer() {
        System.setProperty("treespot.contentUrl", server.url)
    }

    /** Waits for the app's start and downloads the content database from the stand-in. */
    fun loadContent() = runBlocking {
        BaseTreespotApplication.waitUntilAppReady()
        BaseTreespotApplication.manager.update()
    }

    /** Runs the main looper (posted work and delays up to [time]) until [done] holds, or fails after 20 s. */
    fun idleUntil(time: Duration = Duration.ZERO, done: () -> Boolean = { true }) {
        val deadline = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(time)
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < deadline)
        throw AssertionError("The app did not get there in time")
    }

    /** Starts every service the app asked for so far, runs it and waits until the background tasks finish. */
    fun runStartedServices() {
        val app = RuntimeEnvironment.getApplication()
        var id = 0
        generateSequence { shadowOf(app).nextStartedService }.toList().forEach { intent ->
            val finished = TaskEmitter.BackgroundTaskEmitter.observeServiceState.skip(1)
                .filter { it is TaskEmitter.ServiceState.Finished }.test()
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, ++id)
            idleUntil { finished.valueCount() > 0 }
        }
    }

    /** Starts the activity of [intent] as the previous screen asked for it. */
    fun <A : Activity> start(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    /** The screen the app started last. */
    fun <A : Activity> nextScreen(): A = start(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!)

    /** The launcher's splash, waited through: start tasks and database download done, the intro shown. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = start<Activity>(launcher)
        idleUntil(Duration.ofMillis(500)) { splash.isFinishing }
        runStartedServices()
        return nextScreen()
    }

    /** The texts a user sees on the screen, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The view under [root] that shows [text]. */
    fun find(root: View, text: String): View {
        fun find(view: View): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(root) ?: throw AssertionError("\"$text\" is not shown")
    }

    /** Taps what shows [text] under [root] (the nearest view that takes taps), as a user does. */
    fun tap(root: View, text: String) {
        var view = find(root, text)
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }
}
