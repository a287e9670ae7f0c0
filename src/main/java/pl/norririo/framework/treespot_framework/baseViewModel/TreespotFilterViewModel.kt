package pl.norririo.framework.treespot_framework.baseViewModel

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlin.math.ceil
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionSortOption
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.types.CategoryType
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemCategoryConverter
import pl.norririo.framework.treespot_framework.converters.SimpleTripConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ExpandableItemCategory
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.filterAndSort.FilterModelType
import pl.norririo.framework.treespot_framework.repository.query
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sorter.SortOption

/**
 * The filter and sort state a list or map screen shares with its filter panel and dialogs:
 * [loadFilterModels] reads from the database what the panel offers for a kind of items, the
 * picked filters travel through [filterSubject] and the picked sorts through
 * [pickedCollectionSortSubject].
 */
open class TreespotFilterViewModel : BaseFilterViewModel() {

    /** The filter options picked last; replayed to a screen that subscribes later. */
    val filterSubject: Subject<List<FilterOption>> = BehaviorSubject.create<List<FilterOption>>().toSerialized()

    val pickedCollectionSortSubject: Subject<List<CollectionSortOption>> =
        BehaviorSubject.create<List<CollectionSortOption>>().toSerialized()

    /** True when a filter dialog is closed. */
    val dismissedDialogSubject: Subject<Boolean> = PublishSubject.create<Boolean>().toSerialized()

    private var possibleSortOptions = emptyList<CollectionSortOption>()

    private val categoryTypeRelay = RxRelay<CategoryType>()

    /**
     * For the last type loaded: the category dialog, the month dialog for events and the trip
     * length picker for trips; read on Schedulers.io, the latest replayed.
     */
    val filterViewModelSubject: Observable<List<FilterModelType>> = categoryTypeRelay.observable
        .switchMap { type -> Observable.fromCallable { createFilterModels(type) }.subscribeOn(Schedulers.io()) }
        .replay(1)
        .autoConnect(1) { compositeDisposable.add(it) }

    /**
     * The category dialog's categories, all unchecked. The same objects are replayed, so the
     * checks made in them survive the dialog being shown again.
     */
    val categoryModelEmitter: Observable<ListScreenModel<ExpandableItemCategory>> = filterViewModelSubject
        .map<ListScreenModel<ExpandableItemCategory>> { models ->
            ListScreenModel.Loaded(models.filterIsInstance<FilterModelType.CategoryDialog>()
                .flatMap { it.categories }.map { ExpandableItemCategory(it) })
        }
        .onErrorReturn { ListScreenModel.Error(it) }
        .replay(1)
        .autoConnect(1) { compositeDisposable.add(it) }

    fun loadFilterModels(type: CategoryType) = categoryTypeRelay.pushToRelay(type)

    /** The sorts the list can do; picked sorts it can't do are left out. */
    fun putPossibleSortOptions(options: List<CollectionSortOption>) {
        possibleSortOptions = options
    }

    fun getPickedCollectionSortEmitter(): Observable<List<CollectionSortOption>> =
        pickedCollectionSortSubject.map { picked -> picked.filter { it in possibleSortOptions } }

    private fun createFilterModels(type: CategoryType): List<FilterModelType> {
        val categories = ItemCategoryConverter().query(CategorySqlBuilder().withName().withParentId()
            .filterByType { type }.filterByPublicApp { }.sortBySequence { SortOption.ASC(it) }.buildSql())
        val children = categories.groupBy { it.parentId }
        val models = mutableListOf<FilterModelType>(FilterModelType.CategoryDialog(
            categories.filter { it.parentId == 0 }.map { ItemCategoryWithChilds(it, children[it.id].orEmpty()) }
        ))
        if (type == CategoryType.EVENT) models += FilterModelType.MonthDialog
        if (type == CategoryType.TRIP) models += FilterModelType.TripDistancePicker(longestTrip())
        return models
    }

    /** The longest trip's length in km, rounded up to the picker's step of 5. */
    private fun longestTrip(): Int {
        val trips = SimpleTripConverter().query(ItemSqlBuilder().withDistance().filterByType { CategoryType.TRIP }.buildSql())
        return ceil((trips.maxOfOrNull { it.distance } ?: 0.0) / 5).toInt() * 5
    }

    // Reads the filter models of the last type again from the changed database
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(categoryTypeRelay.subject.take(1).subscribe({ categoryTypeRelay.pushToRelay(it) }, { it.printStackTrace() }))
    }
}
