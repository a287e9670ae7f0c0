/*
 * Each planner tab kind carries its title's string resource, and types lists the kinds in enum
 * declaration order, PLACE before TRIP.
 */
package pl.norririo.treespot.application_basic.screen.planner

import androidx.annotation.StringRes
import pl.norririo.treespot.application_basic.R

/** The planner's tabs. */
object PlannerAdapter {

    enum class PlannerType(@StringRes val title: Int) {
        PLACE(R.string.planner_adapter_places),
        TRIP(R.string.planner_adapter_trips)
    }

    /** In tab order. */
    val types: List<PlannerType> = PlannerType.values().toList()
}
