/*
 * Exercises the app's start jobs end to end under Robolectric. Each test begins from the
 * manifest's launcher or from the started app. AppDriver then drives it: it builds the activities
 * and services the app asked for, idles the main looper, and reads what a user sees. Tests that
 * need data call AppDriver.launch or loadContent so the database and files come from AppDriver's
 * ContentServer; the others see the empty database the app makes at start. Assertions cover
 * database rows, downloaded files, views, notifications and the intents the app fires.
 */
package pl.norririo.treespot.dobra_widawa_natura

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.dd.processbutton.iml.ActionProcessButton
import com.google.zxing.integration.android.IntentIntegrator
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pelrenex.internal.RxFcm
import pl.norririo.framework.core.extensions.putServiceTask
import pl.norririo.framework.core.extensions.serviceTasks
import pl.norririo.framework.core.views.fullScreenAware.FullScreenAwareSlidingPanel
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.file.FileType
import pl.norririo.framework.core_treespot_framework.intro.TreespotItemType
import pl.norririo.framework.core_treespot_framework.navigationDrawer.ActionTag
import pl.norririo.framework.core_treespot_framework.router.RouterState
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.tasks.BaseTreespotServiceTaskProvider
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.treespot.application_basic.TreespotTasks
import pl.norririo.treespot.application_basic.screen.general.AboutAppActivity
import pl.norririo.treespot.application_basic.screen.trip.list.TripListActivity
import pl.norririo.treespot.application_settings.SettingsActivity
import pl.norririo.treespot.dobra_widawa_natura.intro.CachedNewItemsPreferences
import pl.norririo.treespot.dobra_widawa_natura.intro.IntroActivity
import pl.norririo.treespot.dobra_widawa_natura.intro.IntroViewModel
import pl.norririo.treespot.dobra_widawa_natura.service.BackgroundTaskService
import pl.norririo.treespot.dobra_widawa_natura.service.TreespotServiceTaskProvider

/** The start jobs: app start, splash, background update, intro, language, drawer, settings, push, QR, audio, accessibility. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /**
     * The Robolectric application. Its shadow records every activity and service the app starts,
     * and the tests read those records.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The !! fails the test at once if the manifest declares no launcher activity.
     */
    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The launcher's splash waited through to the intro, the start tasks left unrun. */
    private fun splashToIntro(): IntroActivity {
        // Unlike AppDriver.launch, this leaves the services the splash asked for unrun, so the
        // database keeps whatever the test put there.
        val splash = AppDriver.start<Activity>(launcher())
        // The looper is idled 500 ms at a time until the splash finishes. The splash test shows
        // that this happens at 2000 ms.
        AppDriver.idleUntil(Duration.ofMillis(500)) { splash.isFinishing }
        return AppDriver.nextScreen()
    }

    /**
     * A missing directory gives null from list(), which becomes an empty list. Sorting keeps the
     * comparison independent of file system order.
     */
    private fun files(type: FileType) = BaseTreespotApplication.fileSettings.getFileProvider(type).directory.list().orEmpty().sorted()

    @Test
    fun appStartMakesTheSettingsModulesAndAnEmptyDatabase() {
        runBlocking { BaseTreespotApplication.waitUntilAppReady() }
        // Uses identity (===), so settings must be the ApplicationSettings object itself and not
        // an equal copy.
        assertTrue(BaseTreespotApplication.settings === ApplicationSettings && BaseTreespotApplication.projectNavigator is CustomTreespotNavigator)
        assertTrue(GlobalContext.get().koin.get<BaseTreespotServiceTaskProvider>() is TreespotServiceTaskProvider)
        val items = BaseTreespotApplication.manager.query(RawSql("SELECT count(*) FROM item")).use { it.moveToFirst(); it.getInt(0) }
        // Pairing both values makes one assertion report both: no items and a last update time of
        // 0.
        assertEquals(0 to 0L, items to BaseTreespotApplication.manager.lastUpdateTime)
    }

    @Test
    fun splashStartsTheStartTasksAndOpensTheIntroAfterTwoSeconds() {
        runBlocking { BaseTreespotApplication.waitUntilAppReady() }
        val splash = AppDriver.start<Activity>(launcher())
        // 1990 ms is not enough and 10 ms more is. This pins the splash's hand-over to exactly
        // 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1990))
        assertFalse(splash.isFinishing)
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(splash.isFinishing)

        // allStartedServices reads the records without consuming them, unlike nextStartedService.
        val started = shadowOf(app).allStartedServices.map { it.extras!!.serviceTasks }
        // There are two start requests. The first carries the keys and priorities of
        // TreespotTasks.tasks; the second carries only LOAD_GPX_FILES at priority 120.
        assertEquals(listOf(TreespotTasks.tasks.map { it.first.key to it.second }, listOf("LOAD_GPX_FILES" to 120)), started)
        assertEquals(IntroActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theStartTasksFillTheDatabaseDownloadTheRoutesAndPhotosAndBuildTheRouter() {
        // Subscribes before the launch, so router states built during it are caught. The first
        // emitted state is skipped.
        val routers = RouterStateGateway.getRouterState().skip(1).test()
        AppDriver.launch()

        val items = BaseTreespotApplication.manager.query(RawSql("SELECT type, count(*) FROM item GROUP BY type")).use {
            // The sequence ends at the first null, once the cursor is past its last row, giving a
            // type-to-count map.
            generateSequence { if (it.moveToNext()) it.getString(0) to it.getInt(1) else null }.toMap()
        }
        assertEquals(mapOf("ARTICLE" to 4, "EVENT" to 1, "PLACE" to 8, "TRIP" to 3), items)
        // The GPX file names carry the three trip ids that reappear below as the router's segment
        // keys.
        assertEquals(listOf("201.gpx", "202.gpx", "203.gpx"), files(FileType.GPX))
        assertTrue(files(FileType.PHOTO).isNotEmpty())
        assertEquals(setOf(201, 202, 203), (routers.values().last() as RouterState.Ready).router.segmentMap.keys)
    }

    @Test
    fun introShowsTheTilesCountsTheNewItemsAndSlidesItsPanel() {
        AppDriver.loadContent()
        // Stores 101 and 105 as the places already seen, before the intro reads them.
        CachedNewItemsPreferences().setNewItems(TreespotItemType.PLACE, listOf(101, 105))
        val intro = splashToIntro()
        assertEquals(listOf("Dobra Widawa Natura", "O regionie", "Atrakcje", "Trasy", "Mapa", "Planer", "O projekcie", "Ustawienia"),
            AppDriver.texts(intro.window.decorView))
        // The intro counts as new the downloaded places beyond ids 101 and 105, which gives 3.
        assertEquals(3, intro.getViewModel<IntroViewModel>().newItems.blockingFirst()[TreespotItemType.PLACE])

        val arrow = intro.findViewById<ImageView>(R.id.arrow_top)
        arrow.performClick()
        // Depends on the layout nesting: the arrow's grandparent is the sliding panel.
        val panel = arrow.parent.parent as FullScreenAwareSlidingPanel
        // Each round calls computeScroll so the panel's settling moves on between checks of its
        // state.
        AppDriver.idleUntil { panel.computeScroll(); panel.panelState == PanelState.EXPANDED }
        assertEquals(180f, arrow.rotation)
    }

    @Test
    fun theIntroFlagSwitchesTheTextsToEnglish() {
        val intro = splashToIntro()
        val flag = intro.findViewById<ImageView>(R.id.intro_language)
        // The Polish intro shows the English flag, the language the click switches to.
        assertEquals(R.drawable.flag_en, shadowOf(flag.drawable).createdFromResId)

        flag.performClick()
        // Switching language starts a fresh IntroActivity, read here as the next started screen.
        val english = AppDriver.nextScreen<IntroActivity>()
        assertEquals(listOf("Dobra Widawa Natura", "About the region", "Attractions", "Trips", "Map", "Planner", "About the project", "Settings"),
            AppDriver.texts(english.window.decorView))
        assertEquals(R.drawable.flag_pl, shadowOf(english.findViewById<ImageView>(R.id.intro_language).drawable).createdFromResId)
    }

    @Test
    fun drawerEntriesOpenTheirScreens() {
        splashToIntro().findViewById<View>(R.id.intro_settings).performClick()
        // The settings screen is opened from the intro tile because it holds the drawer entries.
        val settings = AppDriver.nextScreen<SettingsActivity>()
        val entries = listOf(R.id.drawer_trips, R.id.drawer_map, R.id.drawer_planner, R.id.drawer_settings, R.id.drawer_about,
            R.id.drawer_attractions, R.id.drawer_about_region)
        val opened = entries.flatMap { id ->
            settings.findViewById<View>(id).performClick()
            // nextStartedActivity hands out the most recent intent first. Reversing the drained
            // list restores start order, per entry.
            generateSequence { shadowOf(app).nextStartedActivity?.component?.shortClassName?.substringAfterLast('.') }.toList().reversed()
        }
        // Seven entries give nine screens: attractions and about-region each start IntroActivity
        // and then their own list.
        assertEquals(listOf("CategoryLegacyTripListActivity", "GlobalMapActivity", "PlannerActivity", "SettingsActivity", "AboutAppActivity",
            "IntroActivity", "CategoryLegacyListActivity", "IntroActivity", "ArticleListActivity"), opened)
    }

    @Test
    fun settingsUpdateShowsItsProgressThenTheNewDate() {
        splashToIntro().findViewById<View>(R.id.intro_settings).performClick()
        val settings = AppDriver.nextScreen<SettingsActivity>()
        val button = settings.findViewById<ActionProcessButton>(R.id.update_button)
        val lastUpdate = settings.findViewById<TextView>(R.id.last_update)
        // Today's date in the format the last update label uses. The label showing it is the
        // loop's end condition.
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        // Precondition: the label must not already show today, otherwise the loop would end before
        // any update.
        assertFalse(lastUpdate.text.toString() == today)

        // Clears the splash's service starts so that nextStartedService is the one the button
        // asked for.
        shadowOf(app).clearStartedServices()
        button.performClick()
        // Robolectric only records startService. The service is built and given its start command
        // by hand so the update actually runs.
        Robolectric.buildService(BackgroundTaskService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val progress = mutableSetOf<Int>()
        val looper = shadowOf(getMainLooper())
        // At most 2000 rounds. Each round runs one main-looper task, or sleeps 10 ms while
        // background work has posted nothing, and records the button's progress until the label
        // shows today.
        repeat(2000) { if (lastUpdate.text.toString() != today) { if (looper.isIdle) Thread.sleep(10) else looper.runOneTask(); progress += button.progress } }
        // Some step between 1 and 99 must have been shown, and at the end the button is re-enabled
        // and back at 0.
        assertTrue(progress.any { it in 1..99 } && button.isEnabled && button.progress == 0)
    }

    @Test
    fun settingsWhoseViewIsMadeAgainStillStartTheUpdate() {
        AppDriver.launch().findViewById<View>(R.id.intro_settings).performClick()
        val settings = AppDriver.nextScreen<SettingsActivity>()
        // Detaching and then attaching the fragment makes its view again. The update button
        // clicked below belongs to that new view.
        settings.supportFragmentManager.beginTransaction().detach(settings.dataFragment).commitNow()
        settings.supportFragmentManager.beginTransaction().attach(settings.dataFragment).commitNow()
        shadowOf(app).clearStartedServices()
        settings.findViewById<View>(R.id.update_button).performClick()
        assertEquals(BackgroundTaskService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }

    @Test
    fun aPushMessageShowsAsTheAppsNotification() {
        runBlocking { BaseTreespotApplication.waitUntilAppReady() }
        // The message carries only a body. The title and channel come from the app.
        RxFcm.Notifications.onMessageReceived("sender-1", mapOf("body" to "Nowa trasa kajakowa"))

        // single() fails if there is no notification or more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(listOf("Dobra Widawa Natura", "Nowa trasa kajakowa", "dobra_widawa_natura_push"), listOf(
            notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT), notification.channelId))
    }

    @Test
    fun aScannedItemIdOpensItsDetailAndAScannedAddressTheBrowser() {
        AppDriver.launch().findViewById<View>(R.id.intro_trips).performClick()
        // The trips tile opens a screen whose all_button leads to the trip list.
        AppDriver.nextScreen<Activity>().findViewById<View>(R.id.all_button).performClick()
        val list = AppDriver.nextScreen<TripListActivity>()
        // Acts as the scanner: initiateScan asks for an activity result, and receiveResult answers
        // it with SCAN_RESULT. The function then returns the screen the list opened in response.
        fun scan(contents: String): Intent {
            IntentIntegrator(list).initiateScan()
            shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
            return shadowOf(app).nextStartedActivity
        }
        // A scanned place id opens the item detail. A scanned trip id (201) opens the trip detail,
        // and a web address is handed to the browser as ACTION_VIEW.
        assertEquals("ItemDetailActivity" to 101, scan("101").let { it.component!!.className.substringAfterLast('.') to it.extras.itemId })
        assertEquals("TripDetailActivity" to 201, scan("201").let { it.component!!.className.substringAfterLast('.') to it.extras.itemId })
        assertEquals(Intent.ACTION_VIEW to "https://dobrawidawa.example/", scan("https://dobrawidawa.example/").let { it.action to it.dataString })
    }

    @Test
    fun theAudioTaskFoundThroughTheAppsModulesDownloadsTheSounds() {
        AppDriver.loadContent()
        // Asks for the audio download task alone, at priority 1, through the same service the app
        // uses.
        BackgroundTaskService.start(app, Bundle().apply { putServiceTask(TreespotTaskConstants.DOWNLOAD_AUDIO_TASK, 1) })
        // The service is found and run through the started-service records, so the task comes from
        // the app's Koin modules.
        AppDriver.runStartedServices()
        // Only one audio file, 505.mp3, results from the downloaded content.
        assertEquals(listOf("505.mp3"), files(FileType.AUDIO))
    }

    @Test
    fun theAccessibilityStatementTagOpensTheServersStatement() {
        val intro = splashToIntro()
        // The navigator is called directly with the tag, as a drawer entry would call it.
        BaseTreespotApplication.projectNavigator(intro, ActionTag("AccessibilityStatementTag"))
        val statement = AppDriver.nextScreen<AboutAppActivity>()
        // With no time and no condition, this idles the looper once so the web view's posted load
        // runs.
        AppDriver.idleUntil()

        val url = shadowOf(statement.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The statement page is loaded from the content server's base URL, in Polish.
        assertEquals("${AppDriver.server.url}api/43/page/app-accessibility-android?language=pl", url)
        assertEquals("Deklaracja dostępności", statement.title.toString())
        // Fetches the loaded URL from the server and checks that the page it serves contains the
        // word.
        assertTrue(URL(url).readText().contains("dostępności"))
    }
}
