package pl.norririo.treespot.application_basic.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractSimpleItemListFragment
import pl.norririo.framework.treespot_framework.taskFactories.ItemListTaskFactory
import pl.norririo.treespot.application_basic.screen.filter.FilterFragment
import pl.norririo.treespot.application_core.BaseListActivity

/**
 * A list of items with the app's filter panel. The list fragment loads the items that the task of
 * the extras (ItemListTaskFactory.Tasks) names.
 */
abstract class BaseTreespotListActivity : BaseListActivity() {

    abstract override val viewModel: AbstractItemListViewModel<*>

    override val filterFragment: Fragment by lazy { FilterFragment() }

    /** The one the list fragment and the filter panel share, so the panel hides when a filter is applied. */
    override val filterViewModel: BaseFilterViewModel by lazy {
        ViewModelProviders.of(this).get(TreespotFilterViewModel::class.java)
    }

    override fun handleTasks(arguments: Bundle) {
        // The list fragment needs its activity to reach its view model.
        supportFragmentManager.executePendingTransactions()
        (dataFragment as AbstractSimpleItemListFragment<*>).loadItems(ItemListTaskFactory.sqlBuilderCreator(arguments))
    }
}
