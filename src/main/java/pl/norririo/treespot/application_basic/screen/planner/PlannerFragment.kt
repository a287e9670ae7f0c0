/*
 * Hosts the planner screen: two tabs swap between a places list and a trips list in a child
 * container, a tip view shows until dismissed, and two icons appear only while the planner holds
 * items. onViewCreated builds the tabs, subscribes to the planner item count to toggle the icons,
 * and then wires the clicks. The map icon opens GlobalMapActivity with SQL queries for planned
 * places and trips. The navigate icon gets a listener only after a successful last-location
 * result, and it sends the places fragment's coordinates to Google Maps navigation.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.putTask
import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.extensions.toLatLng
import pl.norririo.framework.core_treespot_framework.extensions.toLatLngAlt
import pl.norririo.framework.core_treespot_framework.router.RouterTypePickHelper
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putMapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.putRawSql
import pl.norririo.framework.treespot_framework.extensions.putTripRawSql
import pl.norririo.framework.treespot_framework.planner.PlannerManager
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.library.view_utils_library.toast
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.map.GlobalMapActivity
import pl.norririo.treespot.application_basic.screen.planner.planner_fragments.PlannerPlacesFragment
import pl.norririo.treespot.application_basic.screen.planner.planner_fragments.PlannerTripsFragment
import pl.norririo.treespot.extensions_rx.subscribeOrThrow
import pl.norririo.treespot.application_core.ApplicationPreferences

class PlannerFragment : AbstractPostFragment() {
    /**
     * Both child fragments are created once with this fragment and reused on every tab switch, so
     * switching tabs re-attaches the same instances instead of building new ones.
     */
    private val plannerPlacesFragment = PlannerPlacesFragment()
    private val plannerTripsFragment = PlannerTripsFragment()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_planner, container, false)
    }

    /**
     * Maps the planner type to one of the held child fragments and replaces the container's
     * content with it; the transaction is committed without waiting for it to finish.
     */
    fun invokeFragment(plannerType: PlannerAdapter.PlannerType) {
        val fragment = when (plannerType) {
            PlannerAdapter.PlannerType.PLACE -> plannerPlacesFragment
            PlannerAdapter.PlannerType.TRIP -> plannerTripsFragment
        }

        childFragmentManager.beginTransaction()
                .replace(R.id.planner_fragment_container, fragment).commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize tab layout
        invokeFragment(PlannerAdapter.types.first())
        PlannerAdapter.types.forEach {
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(
                    requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setText(it.title))
        }

        // The listener is registered only after all tabs are added, so only later selections reach
        // invokeFragment.
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0, the first planner type.
                val type = PlannerAdapter.types[tab?.position ?: 0]
                invokeFragment(type)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // A count above zero shows both the map and navigate icons and a count of zero hides them;
        // the subscription lives in compositeDisposable with the fragment's other subscriptions.
        val disposable = PlannerManager.itemCountInPlaner().subscribe({ count ->
            if (count > 0){
                requireView().findViewById<ImageView>(R.id.map_icon)?.visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.navigate)?.visibility = View.VISIBLE
            }
            else{
                requireView().findViewById<ImageView>(R.id.map_icon)?.visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.navigate)?.visibility = View.GONE
            }

        }, { it.printStackTrace() })
        compositeDisposable.add(disposable)

        setTutorialView()
        prepareClicks()
    }

    private fun prepareClicks(){
        // Tapping the tip stores that the tutorial was seen and re-runs setTutorialView, which
        // then hides the tip.
        requireView().findViewById<ConstraintLayout>(R.id.tip_view).onClick {
            ApplicationPreferences().wasTutorialSeen = true
            setTutorialView()
        }

        prepareNavigateByGoogle()
        requireView().findViewById<ImageView>(R.id.map_icon).onClick {
            // Trips are selected with their trip attributes and limited to planner items.
            val tripSql = ItemSqlBuilder()
                    .withSimple()
                    .withTripAttributes()
                    .filterByPlanner()
                    .buildSql()

            // Places are limited to ItemType.PLACE items that are also in the planner.
            val poiSql = ItemSqlBuilder()
                    .withSimple()
                    .filterByType { FilterOption.EQ(it, ItemType.PLACE) }
                    .filterByPlanner()
                    .buildSql()

            // The bundle tells GlobalMapActivity which tasks to run and carries both queries, with
            // the map update strategy set to POIS.
            val bundle = Bundle()
                    .putTask(RouterTypePickHelper.PREAPARE_GLOBAL_ROUTER)
                    .putTask(GlobalMapTasks.LOAD_POIS_FROM_RAW_SQL)
                    .putRawSql(poiSql)
                    .putTripRawSql(tripSql)
                    .putTask(GlobalMapTasks.OBSERVE_SQL_SEGMENTS)
                    .putMapUpdateStrategy(MapUpdateStrategy.POIS)

            val intent = Intent(context, GlobalMapActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }

    }

    private fun prepareNavigateByGoogle() {
        compositeDisposable.add(
                getLastUserLocation()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOrThrow { location ->
                            if (location is LocationState.Success) {
                                // The click listener is set only on a Success state and captures
                                // that location, so every later tap navigates from the position
                                // seen when the subscription fired.
                                requireView().findViewById<ImageView>(R.id.navigate).onClick {
                                    val userLocation = location.location.toLatLngAlt()
                                    // Destinations come only from the places fragment, even while
                                    // the trips tab is shown.
                                    val array = plannerPlacesFragment.getItemsLatLng().toTypedArray()
                                    context?.startGoogleMapNavigation(userLocation.toLatLng(), *array)
                                }
                            } else {
                                // On a non-success state no listener is set here, so tapping
                                // navigate does nothing.
                                toast(getString(R.string.location_disabled))
                            }
                        }
        )
    }



    /**
     * Shows the tip while the tutorial is unseen and hides it otherwise; it runs when the view is
     * created and again after the tip is tapped.
     */
    private fun setTutorialView() {
        if (!ApplicationPreferences().wasTutorialSeen)
            requireView().findViewById<ConstraintLayout>(R.id.tip_view).visibility = View.VISIBLE
        else
            requireView().findViewById<ConstraintLayout>(R.id.tip_view).visibility = View.GONE
    }
}
