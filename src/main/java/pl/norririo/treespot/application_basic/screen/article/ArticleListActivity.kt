/*
 * Article list screen: a BaseTreespotListActivity with its own layout, an ArticleListFragment as
 * data fragment, an activity-scoped ArticleListViewModel and the filter panel turned off.
 */
package pl.norririo.treespot.application_basic.screen.article

import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.base.BaseTreespotListActivity

class ArticleListActivity: BaseTreespotListActivity() {

    override val layoutId = R.layout.activity_article_list
    override var dataFragment: AbstractPostFragment = ArticleListFragment()
    /**
     * Lazy, so the provider is only asked once the activity exists.
     */
    override val viewModel by lazy { ViewModelProviders.of(this).get(ArticleListViewModel::class.java) }
    override val enableFilterPanel: Boolean = false

}
