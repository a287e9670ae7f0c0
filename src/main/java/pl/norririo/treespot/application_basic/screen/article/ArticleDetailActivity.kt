/*
 * Hosts an ArticleDetailFragment as its data fragment and takes the screen title from the
 * ItemDetailViewModel scoped to this activity.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel
import pl.norririo.treespot.application_core.BaseTreespotActivity

class ArticleDetailActivity: BaseTreespotActivity() {

    override var dataFragment: AbstractPostFragment = ArticleDetailFragment()

    /**
     * Scoped to the activity, so the fragment, which gets ItemDetailViewModel from its activity,
     * shares this instance and its title.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(ItemDetailViewModel::class.java) }
    override val titleProvider: RxRelay<String> by lazy { viewModel.titleProvider }

}
