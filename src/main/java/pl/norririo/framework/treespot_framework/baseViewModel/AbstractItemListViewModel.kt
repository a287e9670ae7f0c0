/*
 * Drives an item list: each builder goes into the repository's relay paired with a clear flag, and
 * the repository's list creator emits finished ListScreenModel states that listEmitter caches for
 * the view. On a database change, the last builder pair is pushed again so the list reloads.
 */
package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository

abstract class AbstractItemListViewModel<T : AbstractSimpleItem>(
        val itemRepository: ItemRepository<T>
) : BaseFilterViewModel() {

    fun loadItems(
            sqlBuilder: ItemSqlBuilder,
            clearBuilder: Boolean = false
    ): Observable<out ListScreenModel<T>> {
        itemRepository.builderRelay.pushToRelay(sqlBuilder to clearBuilder)
        return listEmitter
    }

    fun putListScreenModel(listScreenModel: ListScreenModel<out T>) {
        itemRepository.putListScreenModel(listScreenModel)
    }

    /**
     * Lazy, so the chain is built on first access. replay(1) with autoConnect(1) shares one
     * upstream connection, kept in compositeDisposable, and replays the latest state to new
     * subscribers.
     */
    open val listEmitter: Observable<out ListScreenModel<T>> by lazy {
        itemRepository.listCreator
                .replay(1)
                .autoConnect(1) { compositeDisposable.add(it) }
    }


    // Re-pushes the last used builder so the list reloads from the changed database
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(
                itemRepository.builderRelay.subject.take(1)
                        .subscribe({
                            // The whole pair is re-pushed, so the clear flag from the last load is
                            // reused.
                            itemRepository.builderRelay.pushToRelay(it)
                        }, { it.printStackTrace() })
        )
    }
}
