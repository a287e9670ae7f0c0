/*
 * Hosts CategoryLegacyListFragment and takes its screen title from an activity-scoped
 * CategoryViewModel relay.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.legacy

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity

/**
 * Open so that subclasses can swap dataFragment.
 */
open class CategoryLegacyListActivity : BaseTreespotActivity() {
    override var dataFragment: AbstractPostFragment = CategoryLegacyListFragment()
    /**
     * Lazy, because ViewModelProviders.of needs the activity attached to its Application, so this
     * is read only after onCreate.
     */
    private val viewModel: CategoryViewModel by lazy { ViewModelProviders.of(this).get(CategoryViewModel::class.java) }
    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }
}
