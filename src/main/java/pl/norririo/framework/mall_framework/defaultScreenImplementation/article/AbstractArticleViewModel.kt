/*
 * Turns the repository's query relay into screen models for article lists, and runs the current
 * query again after each database change.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.article

import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.mall_framework.repository.ArticleRepository
import pl.norririo.framework.treespot_database.sqlBuilder.mall.ArticleSqlBuilder

/** Article lists: the latest is replayed, and a database change loads the last builder again. */
abstract class AbstractArticleViewModel(private val repository: ArticleRepository = ArticleRepository()) : TitledViewModel() {

    /**
     * Emits InProgress first, then a Success for each query result; an error becomes Error and
     * ends the stream. replay(1) hands the latest model to later subscribers. The upstream
     * connects on the first subscriber, and that subscription is held in compositeDisposable so
     * onCleared ends it.
     */
    val articleListModelEmitter: Observable<out ListScreenModel<out Article>> = repository.articleListCreator
            .observable
            .map<ListScreenModel<Article>> { ListScreenModel.Success(it) }
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn { ListScreenModel.Error(it) }
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    fun loadArticles(sqlBuilder: ArticleSqlBuilder) = repository.articleListCreator.pushToRelay(sqlBuilder)

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // Takes the builder last pushed, once, from the relay's subject and pushes it again, so
        // the same query runs afresh.
        compositeDisposable.add(repository.articleListCreator.subject.take(1)
                .subscribe({ repository.articleListCreator.pushToRelay(it) }, { it.printStackTrace() }))
    }
}
