/*
 * Shows the trip list narrowed to planner items of type TRIP, with planner mode on and its own
 * empty-list layout.
 */
package pl.norririo.treespot.application_basic.screen.planner.planner_fragments

import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.trip.list.TripListFragment

class PlannerTripsFragment : TripListFragment() {

    override val enablePlanner = true

    override val emptyLayoutId = R.layout.empty_trips_list_layout

    /**
     * Starts from the parent's builder and chains both filters onto it.
     */
    override var itemSqlBuilder = super.itemSqlBuilder.filterByPlanner().filterByType { FilterOption.EQ(it, ItemType.TRIP) }

}
