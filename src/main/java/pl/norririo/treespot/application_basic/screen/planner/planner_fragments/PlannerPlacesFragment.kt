/*
 * Shows the place list narrowed to planner items, with planner mode on, and exposes the loaded
 * positions.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import com.google.android.gms.maps.model.LatLng

import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.placeList.PlaceListFragment

class PlannerPlacesFragment : PlaceListFragment() {

    override val enablePlanner = true

    override val emptyLayoutId = R.layout.empty_places_list_layout

    override var itemSqlBuilder = super.itemSqlBuilder.filterByPlanner()

    /**
     * Skips items with a null position, so the result can be shorter than the adapter's list.
     */
    fun getItemsLatLng(): List<LatLng> = adapter.objects
            .filter { it.position != null }
            .map { it.position!! }
}
