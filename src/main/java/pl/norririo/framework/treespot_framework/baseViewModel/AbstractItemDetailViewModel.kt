package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.MultimediaSqlBuilder
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractItem
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.multimediaRepository.MultimediaRepository
import pl.norririo.library.state.ResponseModel

/**
 * A detail screen's item: [loadItem] reads it with its multimedia (as [multimediaSqlBuilder]
 * selects them) and publishes its name as the title.
 */
abstract class AbstractItemDetailViewModel<T : AbstractItem>(val itemRepository: ItemRepository<T>) : TitledViewModel() {

    open val multimediaSqlBuilder: MultimediaSqlBuilder = MultimediaSqlBuilder().withAuthor()

    private val multimediaRepository = MultimediaRepository()

    private val itemIdRelay = RxRelay<Int>()

    /**
     * InProgress, then the item of the last id loaded (nothing when there is no such item); the
     * latest state is replayed, and the connection is disposed with compositeDisposable.
     */
    val itemEmitter: Observable<out ResponseModel<T>> = itemIdRelay.observable
        .switchMap { id ->
            itemRepository.getAndConvertItem(ItemSqlBuilder().withAllForItem().withTripAttributes().filterById { id }.buildSql())
                .flatMap { item -> multimediaRepository.loadItemMultimedia(multimediaSqlBuilder, id).map { item.apply { multimediaList = it } }.toMaybe() }
                .doOnSuccess { publishTitle(it.name) }
                .map<ResponseModel<T>> { ResponseModel.Success(it) }
                .toObservable()
                .startWith(ResponseModel.InProgress())
        }
        .replay(1)
        .autoConnect(1) { compositeDisposable.add(it) }

    fun loadItem(itemId: Int) = itemIdRelay.pushToRelay(itemId)

    // Loads the shown item again from the changed database
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(itemIdRelay.subject.take(1).subscribe({ itemIdRelay.pushToRelay(it) }, { it.printStackTrace() }))
    }
}
