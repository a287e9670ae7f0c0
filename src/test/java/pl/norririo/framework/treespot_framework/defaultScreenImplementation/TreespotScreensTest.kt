/*
 * Exercises three screen pieces against a real Robolectric activity, a stub content server and a
 * newly created database: the filter view model's category and trip models, the auto-notifying
 * item adapter's partial rebind, and the update button's reaction to service states. The fields
 * initialise in order for every test instance: the activity, then the server, whose URL is stored
 * as a system property, then the database manager, which is also written into
 * BaseTreespotApplication's static fields. stop undoes this after each test. The helpers shown and
 * texts place an adapter in a measured RecyclerView and read back the row texts.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation

import android.os.Looper.getMainLooper
import android.view.View.MeasureSpec
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.*
import com.dd.processbutton.iml.ActionProcessButton
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import pl.norririo.framework.core.taskSystem.TaskEmitter.ServiceState
import pl.norririo.framework.core_database.databaseManager.DatabaseManagerInitializator
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.list.BaseViewHolderManager
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.ItemAutoNotifyAdapter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.settings.*
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.viewHolder.BasePlaceViewHolder
import pl.norririo.framework.treespot_framework.entities.*
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType
import pl.norririo.stubs.contentserver.ContentServer

@RunWith(RobolectricTestRunner::class)
class TreespotScreensTest {

    /**
     * The manager field below passes this activity's application to the database initializer, so
     * this field must stay declared first.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The URL is stored under "treespot.contentUrl" before the manager field initialises, and stop
     * clears it so the next test instance stores its own.
     */
    private val server = ContentServer.start().also { System.setProperty("treespot.contentUrl", it.url) }
    /**
     * The manager and the application are also assigned to BaseTreespotApplication's static
     * fields, so they are global state that each new test instance overwrites.
     */
    private val manager = TreespotDatabaseManager.initialize(DatabaseManagerInitializator(activity.application,
        listOf(DatabaseConfiguration(43, server.url, mutableListOf())))).apply { createDatabase() }
        .also { BaseTreespotApplication.manager = it; BaseTreespotApplication.application = activity.application }

    @After
    fun stop() {
        server.stop()
        // Closing the database here keeps the next test instance's new database from sharing this
        // connection.
        manager.database.close()
        System.clearProperty("treespot.contentUrl")
    }

    private fun shown(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        // With no item animator, changes are applied at once, so after layout the child views show
        // the latest binding.
        itemAnimator = null
        this.adapter = adapter
    }

    private fun RecyclerView.texts(vararg ids: Int): List<String> {
        // Runs the pending main-looper work, such as posted adapter updates, before measuring.
        shadowOf(getMainLooper()).idle()
        // A RecyclerView creates child views only after measure and layout, so without these two
        // steps childCount would be 0.
        MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY).let { measure(it, it) }
        layout(0, 0, 1000, 1000)
        // For each row, the first given id that finds a TextView supplies the text; firstNotNullOf
        // throws if none of the ids is in the row.
        return (0 until childCount).map { row -> ids.toList().firstNotNullOf { getChildAt(row).findViewById<TextView?>(it) }.text.toString() }
    }

    @Test
    fun filterModelsAreCategoriesWithChildrenAndTheLongestTrip() {
        // Fills the database from the stub server before the filter models are loaded.
        manager.update()
        val viewModel = TreespotFilterViewModel().apply { loadFilterModels(CategoryType.PLACE) }
        // The cast fails, and the test with it, if the first emission is not Loaded.
        val places = viewModel.categoryModelEmitter.blockingFirst() as ListScreenModel.Loaded
        // Each pair is a top-level category id with the ids of its children.
        assertEquals(listOf(1 to listOf(11, 12), 2 to listOf(21, 22), 3 to listOf(31, 32, 33)),
            places.data.map { it.itemCategory.id to it.childList.map(ItemCategory::id) })

        viewModel.loadFilterModels(CategoryType.TRIP)
        // Filtering on size 2 waits until the subject holds two filter models; the second one is
        // expected to be the distance picker with 15.
        assertEquals(FilterModelType.TripDistancePicker(15), viewModel.filterViewModelSubject.filter { it.size == 2 }.blockingFirst()[1])
    }

    @Test
    fun aNewDistanceOnlySwitchesTheDistanceText() {
        val adapter = ItemAutoNotifyAdapter(BaseViewHolderManager<SimpleItem> {
            // The row layout is built in code with only the name and distance TextViews that the
            // view holder is given ids for.
            BasePlaceViewHolder(LinearLayout(activity).apply {
                listOf(R.id.item_name, R.id.item_distance_from_user).forEach { id -> addView(TextView(activity).apply { this.id = id }) }
            })
        })
        val list = shown(adapter)

        // Assigns a new list, then checks up to 200 times, sleeping 5 ms and idling the main
        // looper, until objects holds that same instance. This waits for an assignment that does
        // not land at once, about one second at most.
        fun show(distance: String) = listOf(SimpleItem(1, "Łąka", distanceFromUser = distance)).let { items ->
            adapter.objects = items
            repeat(200) { if (adapter.objects !== items) Thread.sleep(5).also { shadowOf(getMainLooper()).idle() } }
        }
        show("1 km")
        assertEquals(listOf("Łąka"), list.texts(R.id.item_name))
        // This marks the row. If the next show rebound the whole row, the name would go back to
        // "Łąka"; the assertion below expects "shown", so only the distance text may change.
        list.getChildAt(0).findViewById<TextView>(R.id.item_name).text = "shown"

        show("900 m")
        assertEquals(listOf("900 m", "shown"), list.texts(R.id.item_distance_from_user) + list.texts(R.id.item_name))
    }

    @Test
    fun updateButtonShowsProgressWhileTheServiceRuns() {
        val button = ActionProcessButton(activity)
        // An anonymous settings fragment with Any::class.java as its service class is all the
        // consumer's constructor gets here.
        val consumer = UpdateButtonConsumer(button, object : AbstractSettingsFragment() {
            override val backgroundTaskServiceClass = Any::class.java
        })
        // Builds a Running state for the database-update task with done steps finished out of 4.
        val running = { done: Int -> ServiceState.Running(TreespotTaskConstants.UPDATE_DATABASE_TASK, done, 4) }
        // Expected (enabled, progress) pairs: Idle gives an enabled button at 0; Running with 0 of
        // 4 disables it at 1; 3 of 4 gives 75, that is 3 / 4 × 100; Finished enables it again at
        // 0.
        assertEquals(listOf(true to 0, false to 1, false to 75, true to 0), listOf(ServiceState.Idle, running(0), running(3), ServiceState.Finished)
            .map { consumer.accept(it); button.isEnabled to button.progress })
    }
}
