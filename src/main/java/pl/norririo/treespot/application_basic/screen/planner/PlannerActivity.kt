/*
 * Hosts the planner screen: the base activity shows PlannerFragment as its data fragment, takes
 * its title from the planner string and shares an activity-scoped ItemListViewModel.
 */
package pl.norririo.treespot.application_basic.screen.planner

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core_treespot_framework.view.ViewStateStrategy
import pl.norririo.library.view_utils_library.dip
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemListViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity

class PlannerActivity: BaseTreespotActivity() {
    override val viewStateStrategy: ViewStateStrategy? = null

    /**
     * Resolved lazily through this activity's provider, so fragments of this activity asking the
     * same provider get the same instance.
     */
    val viewModel: ItemListViewModel by lazy {
        ViewModelProviders.of(this).get(ItemListViewModel::class.java)
    }

    override var dataFragment: AbstractPostFragment = PlannerFragment()

    override val titleProvider: RxRelay<String> by lazy {
        // startWith makes the planner title the first value subscribers receive.
        RxRelay<String> { subject -> subject.startWith(getString(R.string.planner)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the toolbar view is missing, the safe calls skip this; zero elevation removes its
        // shadow.
        inflater.toolbarView?.findViewById<Toolbar>(R.id.toolbar)?.apply {
            elevation = dip(0f).toFloat()
        }
    }
}
