package pl.norririo.framework.mall_framework.defaultScreenImplementation.store.viewModel

import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.mall_framework.repository.StoreRepository
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreSqlBuilder

/**
 * Store lists ([loadStores]) and the store of a detail screen ([loadStore]). Both streams replay
 * their latest value and are disposed with compositeDisposable; a database change loads both again.
 */
abstract class AbstractStoreViewModel(private val repository: StoreRepository = StoreRepository()) : TitledViewModel() {

    val storeListModelEmitter: Observable<out ListScreenModel<Store>> = repository.storeListCreator
            .observable
            .map<ListScreenModel<Store>> { ListScreenModel.Success(it) }
            .startWith(ListScreenModel.InProgress())
            .onErrorReturn { ListScreenModel.Error(it) }
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    /** The store with all it shows, its name published as the title; an unknown id ends it with NoSuchElementException. */
    val storeEmitter: Observable<Store> = repository.storeCreator
            .observable
            .map { it.first() }
            .doOnNext { publishTitle(it.name) }
            .replay(1)
            .autoConnect(1) { compositeDisposable.add(it) }

    fun loadStores(sqlBuilder: StoreSqlBuilder) = repository.storeListCreator.pushToRelay(sqlBuilder)

    fun loadStore(id: Int) = repository.storeCreator.pushToRelay(StoreSqlBuilder().withAll().filterById { id })

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        listOf(repository.storeListCreator, repository.storeCreator).forEach { creator ->
            compositeDisposable.add(creator.subject.take(1).subscribe({ creator.pushToRelay(it) }, { it.printStackTrace() }))
        }
    }
}
