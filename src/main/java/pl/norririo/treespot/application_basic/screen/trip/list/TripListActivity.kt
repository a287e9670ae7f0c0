/*
 * Shows the trip list screen: it uses the activity_place_list layout and puts a TripListFragment
 * in it as its data fragment.
 */
package pl.norririo.treespot.application_basic.screen.trip.list

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity

class TripListActivity: BaseTreespotListActivity() {

    override val layoutId: Int = R.layout.activity_place_list

    /**
     * Scoped to this activity, so it is the same TripListViewModel instance the fragment gets
     * through its activity.
     */
    override val viewModel: AbstractItemListViewModel<*> by lazy {
        ViewModelProviders.of(this).get(TripListViewModel::class.java)
    }

    override var dataFragment: AbstractPostFragment =
        TripListFragment()

}
