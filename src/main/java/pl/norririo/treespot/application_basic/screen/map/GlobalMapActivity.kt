/*
 * Hosts the global map screen: a GlobalMapFragment inside a toolbar and sliding-panel layout, with
 * its title taken from a GlobalMapViewModel. Setup waits until the fragment reports that its view
 * is measured. Then each task enabled on the fragment runs in turn and reads its input from the
 * intent extras: routers, POIs, SQL segment observing and the POI filter. The filter task also
 * decides whether the toolbar filter button is shown, and links the button to a category filter
 * dialog.
 */
package pl.norririo.treespot.application_basic.screen.map

import pl.norririo.framework.core.extensions.showIfNotShown
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.extensions.getRawSql
import pl.norririo.framework.treespot_framework.extensions.getSimpleItems
import pl.norririo.framework.treespot_framework.extensions.getTripRawSql
import pl.norririo.framework.treespot_framework.taskFactories.GlobalMapTaskFactory
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.filter.MapFilterCategoryDialog
import pl.norririo.treespot.application_core.BaseTreespotActivity

class GlobalMapActivity : BaseTreespotActivity() {

    /**
     * Lazy, so the toolbar and sliding-panel layouts are added to the base inflater only on first
     * access.
     */
    override val inflater: CoreInflater by lazy { super.inflater.withToolbar(
        R.layout.toolbar_list).withSlidingPanel(
        R.layout.sliding_panel,
        R.layout.sliding_panel_content) }

    override var dataFragment: AbstractPostFragment = GlobalMapFragment()

    override val viewStateStrategy: ViewStateStrategy? = null


    override val titleProvider: RxRelay<String> by lazy {
        viewModel.titleProvider
    }

    /**
     * Lazy because ViewModelProviders.of needs an activity that is already attached to its
     * application, which is not yet the case while fields are initialised.
     */
    val viewModel: AbstractMapViewModel<SimpleTrip, SimpleItem> by lazy {
        ViewModelProviders.of(this).get(GlobalMapViewModel::class.java)
    }

    override val doDispatchResidingMenuEvent: Boolean = false

    internal val filterDialog by lazy { MapFilterCategoryDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent.extras
        // Runs once the map fragment has measured its view
        dataFragment.onViewMeasuredTransmitter.transmit<GlobalMapFragment> {
            // The two router tasks are checked separately, so if both are enabled, both run on the
            // same trip SQL with basic styling.
            if (it.taskExists(GlobalMapTasks.PREAPARE_GLOBAL_NAVIGATION_ROUTER)) {
                GlobalMapTaskFactory.prepareGlobalNavigationRouterTask.first.invoke(extras.getTripRawSql(), { RouterStylist.BasicStyling() }, it)
            }
            if (it.taskExists(GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER)) {
                GlobalMapTaskFactory.prepareGlobalRouterTask.first.invoke(extras.getTripRawSql(), { RouterStylist.BasicStyling() }, it)
            }

            if (it.taskExists(GlobalMapTasks.SHOW_ALL_POIS)) {
                GlobalMapTaskFactory.defaultShowPoiTask.invoke(it)
            }
            if (it.taskExists(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)) {
                it.tripSelector.startObserving()
            }
            if (it.taskExists(GlobalMapTasks.PUT_POIS_AS_SIMPLE_ITEMS)) {
                GlobalMapTaskFactory.putPoisTask.first.invoke(extras.getSimpleItems(), it)
            }
            // Applied after the tasks above, and applied again from the same extras once the SQL
            // and filter tasks below have run.
            it.setMapUpdateStrategy(intent.extras)




            if (it.taskExists(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)) {

                GlobalMapTaskFactory.loadPoisTask.first.invoke(intent.extras.getRawSql(), it)

            }

            if (it.taskExists(GlobalMapTasks.ENABLE_POI_FILTER)) {
                GlobalMapTaskFactory.enablePoiFilterTask.first.invoke(it)
            }
            it.setMapUpdateStrategy(extras)


            // Null when the toolbar view or the button is absent; the ?. calls below then leave
            // its visibility and click handling untouched.
            val filterButton = inflater.toolbarView?.findViewById<View>(R.id.toolbar_sliding_panel_button)
            if (it.taskExists(GlobalMapTasks.ENABLE_POI_FILTER)) {

                filterButton?.visibility = View.VISIBLE

                // Place filter models are loaded only on a fresh start; after recreation from
                // saved state, no load is requested here.
                if (savedInstanceState == null) {
                    it.filterViewModel.loadFilterModels(CategoryType.PLACE)
                }


                filterButton?.onClick {
                    // Every click shows the same lazily created dialog instance, at once and only
                    // when it is not shown yet.
                    filterDialog.showIfNotShown(supportFragmentManager, "TAG")
                }
            } else {
                // Without the filter task, the button is removed from the layout entirely rather
                // than just made invisible.
                filterButton?.visibility = View.GONE
            }

        }
    }

}
