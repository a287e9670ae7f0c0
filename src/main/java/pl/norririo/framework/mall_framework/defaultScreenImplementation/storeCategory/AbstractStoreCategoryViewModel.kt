/*
 * Turns the repository's store category results into list screen states for the UI and lets
 * callers push new queries. The stream starts with InProgress, maps each result to Success, and
 * turns an error into a final Error state. loadStoreCategories pushes a query and returns the same
 * shared stream. After a database change, the last query is pushed again so the list reloads.
 */
package pl.norririo.framework.mall_framework.defaultScreenImplementation.storeCategory

import io.reactivex.Observable

import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.mall_framework.entity.StoreCategory
import pl.norririo.framework.mall_framework.repository.StoreCategoryRepository
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreCategorySqlBuilder

abstract class AbstractStoreCategoryViewModel(private val repository: StoreCategoryRepository = StoreCategoryRepository()) : TitledViewModel(){

    /**
     * replay(1) lets late subscribers get the latest state at once; autoConnect(1) connects on the
     * first subscriber, and its connection is added to compositeDisposable.
     */
    val storeCategoryListEmitter : Observable<out ListScreenModel<StoreCategory>> = repository.storeCategoryListCreator
            .observable
            .map<ListScreenModel<StoreCategory>> { ListScreenModel.Success(it) }
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn { ListScreenModel.Error(it) }
            .replay(1)
            .autoConnect(1){ compositeDisposable.add(it) }

    fun loadStoreCategories(sqlBuilder: StoreCategorySqlBuilder) : Observable<out ListScreenModel<StoreCategory>> {
        repository.storeCategoryListCreator.pushToRelay(sqlBuilder)
        return storeCategoryListEmitter
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) takes a single query from the subject, pushes it to the relay again and ends, so
        // each database change reloads only once.
        compositeDisposable.add(repository.storeCategoryListCreator.subject
                .take(1)
                .subscribe({
                    repository.storeCategoryListCreator.pushToRelay(it)
                }, { it.printStackTrace() }))
    }

}
