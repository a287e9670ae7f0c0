/*
 * Hosts CategoryDialogListFragment. Its title comes from the activity-scoped CategoryViewModel, so
 * whatever the fragment's shared view model publishes becomes this screen's title.
 */
package pl.norririo.treespot.application_basic.screen.listCategory.dialog

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.screen.listCategory.viewModel.CategoryViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity

class CategoryListActivity : BaseTreespotActivity() {

    /**
     * Lazy, so the view model is resolved only on first access, when the activity exists.
     */
    override val titleProvider: RxRelay<String>by lazy { viewModel.titleProvider }
    override var dataFragment: AbstractPostFragment = CategoryDialogListFragment()
    private val viewModel: CategoryViewModel by lazy {
        ViewModelProviders.of(this).get(CategoryViewModel::class.java)
    }


}
