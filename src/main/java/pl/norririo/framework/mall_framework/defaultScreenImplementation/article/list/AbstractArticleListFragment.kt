/*
 * Provides a base article list screen on top of AbstractBasicListFragment. Subclasses supply the
 * view model and the detail activity class. Queries go through loadEntities to the view model's
 * loadArticles, and results come back through the view model's articleListModelEmitter, exposed as
 * listEmitter. Clicking an article starts the detail activity with the article's id and title in a
 * Bundle.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.article.list

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper

import io.reactivex.Observable

import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.extensions.putItemId
import pl.norririo.framework.core_treespot_framework.list.AbstractBasicListFragment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.mall_framework.defaultScreenImplementation.article.AbstractArticleViewModel
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.treespot_database.sqlBuilder.mall.ArticleSqlBuilder
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.putTitle

abstract class AbstractArticleListFragment : AbstractBasicListFragment<Article, ArticleSqlBuilder>() {

    /**
     * Starts from a builder chained with withName and withThumbId; loadEntities receives the
     * builder the base class passes in.
     */
    override val defaultSqlBuilder: ArticleSqlBuilder = ArticleSqlBuilder().withName().withThumbId()

    /**
     * The Bundle carries the id through putItemId and the title through putTitle, so the detail
     * screen can read both.
     */
    override fun onEntityClicked(entity: Article) {
        context.startWithBundle(
            Bundle()
                .putItemId(entity.id)
                .putTitle(entity.title),
            getArticleDetailActivityClass()
        )
    }

    override val layoutId = R.layout.base_fragment_list

    override fun loadEntities(sqlBuilder: ArticleSqlBuilder) {
        getViewModel().loadArticles(sqlBuilder)
    }

    /**
     * lazy delays the getViewModel call until first read, after subclass construction has
     * finished, and then reuses that same emitter on every later read.
     */
    override val listEmitter: Observable<out ListScreenModel<out Article>> by lazy{ getViewModel().articleListModelEmitter }

    /**
     * Created on first access with this fragment as the argument, then cached.
     */
    override val swipeHandler: ItemTouchHelper.SimpleCallback by lazy { createSwipeHandler(this) }

    abstract fun getViewModel() : AbstractArticleViewModel

    abstract fun getArticleDetailActivityClass() : Class<out AppCompatActivity>

}
