package pl.norririo.treespot.dobra_widawa_natura.intro

import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core.taskSystem.TaskEmitter
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.intro.NewItemsPreferences
import pl.norririo.framework.core_treespot_framework.intro.TreespotItemType
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.types.ItemType
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption

/**
 * The intro screen's new-item counts: each [loadItems] counts, per item type, the items of the
 * database that are new since the previous load, and records them as seen. When the background
 * service finishes a run that updated the database, the counts are loaded again.
 */
class IntroViewModel(
    taskEmitter: TaskEmitter,
    private val newItemsPreferences: NewItemsPreferences
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    private val newItemsSubject = BehaviorSubject.create<Map<TreespotItemType, Int>>()

    /** The latest counts, replayed to each new subscriber; emitted on a background thread. */
    val newItems: Observable<Map<TreespotItemType, Int>> = newItemsSubject.hide()

    /** The database update time the last load saw; null before the first load. */
    @Volatile
    private var loadedUpdateTime: Long? = null

    init {
        taskEmitter.observeServiceState
            .filter { state ->
                state is TaskEmitter.ServiceState.Finished &&
                        loadedUpdateTime.let { it != null && it != BaseTreespotApplication.manager.lastUpdateTime }
            }
            .subscribe { loadItems() }
            .addTo(compositeDisposable)
    }

    fun loadItems() {
        // One thread for all loads, so a count and its recording are never interleaved with another's.
        Single.fromCallable {
            loadedUpdateTime = BaseTreespotApplication.manager.lastUpdateTime
            TreespotItemType.values().associateWith { type ->
                val ids = itemIds(type)
                newItemsPreferences.loadNewItems(type, ids).also { newItemsPreferences.setNewItems(type, ids) }
            }
        }
            .subscribeOn(Schedulers.single())
            .subscribeBy(onError = { it.printStackTrace() }, onSuccess = newItemsSubject::onNext)
            .addTo(compositeDisposable)
    }

    private fun itemIds(type: TreespotItemType): List<Int> {
        val sql = ItemSqlBuilder().filterByType { FilterOption.EQ(it, ItemType.valueOf(type.name)) }.buildSql()
        return BaseTreespotApplication.manager.query(sql) { it.getInt(0) }
    }

    override fun onCleared() {
        compositeDisposable.clear()
    }
}
