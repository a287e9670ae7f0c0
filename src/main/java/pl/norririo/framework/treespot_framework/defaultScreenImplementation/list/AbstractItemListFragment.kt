/*
 * Builds an item list screen that merges database-loaded list states with the user's location,
 * computes each item's distance, sorts the result and streams it into a multi-view recycler
 * adapter. Filter options from an activity-scoped filter view model rebuild a database filterer
 * from a copy of itemSqlBuilder and trigger a reload. Picked sort options are resolved into
 * comparators on the repository's entity sorter. observeItemList starts the filter and sort
 * subscriptions as well, and it finds the recycler through the fragment's view, so it needs the
 * view to exist; every subscription goes into compositeDisposable. currentListTag travels with
 * each sorted list and is reset to EMPTY_TAG once the adapter finishes populating.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.list

import android.location.Location
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationRequest
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Observable.just
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.functions.BiFunction
import io.reactivex.functions.BiPredicate
import io.reactivex.schedulers.Schedulers.computation
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparator
import pl.norririo.framework.core_treespot_framework.collectionSort.CollectionComparatorManager
import pl.norririo.framework.core_treespot_framework.sortAndFilter.Filterable
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.lists.recyclerView.ScreenModelTag
import pl.norririo.library.lists.recyclerView.normal.MultiViewRecyclerAdapter
import pl.norririo.library.location_provider_library.location.CustomLocationProvider
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseState
import pl.norririo.treespot.extensions_rx.onMainThread

abstract class AbstractItemListFragment<T: AbstractSimpleItem>:
    AbstractSimpleItemListFragment<T>(), CustomLocationProvider, Filterable {

    open val setDefaultAnimations = true

    /**
     * When false, the location stream is a single Disabled state, so distances are never
     * recalculated and onItemsAndLocationLoaded is never called.
     */
    open val observeLocation = true
    open val observeFilterOptions = true



    abstract val possibleComparators: List<CollectionComparator<T>>
    /**
     * Reassigned by observeFilterList, applyFilterOptions and loadItems; reading it before any of
     * them runs throws.
     */
    lateinit var databaseFilterer: Filterer.OnDatabase

    /**
     * Lazy, so the subclass-supplied possibleComparators is read on first use rather than during
     * construction.
     */
    val comparatorManager: CollectionComparatorManager<T> by lazy {
        CollectionComparatorManager(possibleComparators)
    }

    /**
     * Scoped to the activity, so fragments of the same activity share one instance; first access
     * before the fragment is attached throws because of activity!!.
     */
    open val filterViewModel: TreespotFilterViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TreespotFilterViewModel::class.java)
    }

    override fun showEmptyLayout(visible: Boolean) {
        // Clears the processing flag here because an empty list is not followed by the
        // populate-finish callback that otherwise clears it.
        if(visible){
            filterViewModel.processingState.onNext(false)
        }
        super.showEmptyLayout(visible)
    }

    open fun observeFilterList(){
        databaseFilterer = createDatabaseFilterer()
        val disposable = filterViewModel.filterSubject
            .subscribeOn(computation())
            .observeOn(mainThread())
            .subscribe {
                applyFilterOptions(it)
            }
        compositeDisposable.add(disposable)
    }

    /**
     * Starts from a fresh copy of itemSqlBuilder on every call, so filters from earlier calls do
     * not pile up.
     */
    override fun applyFilterOptions(filterOptions: Collection<FilterOption>) {
        databaseFilterer = createDatabaseFilterer()
        databaseFilterer.addFilters(filterOptions)
        databaseFilterer.getFilteredBuilder { sql ->
            when (sql) {
                is ItemSqlBuilder -> {
                    // The tag is set before the reload so that the next sorted list reaches the
                    // adapter paired with SCROLL_TO_TOP.
                    currentListTag = ScreenModelTag.SCROLL_TO_TOP
                    viewModel.loadItems(sql)
                }
            }
        }
    }

    /**
     * Publishes one sort option per comparator. Each picked list is then mapped back to
     * comparators, and options with no matching comparator are dropped by filterNotNull.
     */
    open fun observeSortList() {
        filterViewModel.putPossibleSortOptions(possibleComparators.map { it.createCollectionSortOption() })
        val disposable = filterViewModel.getPickedCollectionSortEmitter()
            .subscribeOn(computation())
            .map {
                it.map { sortOption ->
                    comparatorManager.getByCollectionSortOption(sortOption)
                }
            }
            .map { it.filterNotNull() }
            .map { it.toMutableList() }
            .subscribe { list ->
                viewModel.itemRepository.entitySorter.setSortComparators(list)
            }
        compositeDisposable.add(disposable)
    }

    protected fun createDatabaseFilterer(): Filterer.OnDatabase {
        val sqlBuilder = ItemSqlBuilder()
        // Copying keeps the base itemSqlBuilder free of the filters added later.
        itemSqlBuilder.copyTo(sqlBuilder)
        return Filterer.OnDatabase(sqlBuilder)
    }

    @Synchronized
    override fun loadItems(sqlBuilderCreator: (ItemSqlBuilder) -> ItemSqlBuilder) {
        // Resets the filterer so that it is based on the current builder before super reloads.
        databaseFilterer = createDatabaseFilterer()
        super.loadItems(sqlBuilderCreator)
    }


    abstract fun copyWithNewDistance(entity: T, newDistance: String, newNumberDistance: Long): T

    open fun onItemsAndLocationLoaded(items: List<T>, location: Location){}

    /**
     * Hook run after distances are applied and before sorting; it returns the list unchanged by
     * default.
     */
    protected open fun mapList(items: List<T>) = items


    override fun observeItemList(listAdapter: MultiViewRecyclerAdapter<T>) {
        observeFilterList()
        observeSortList()

        // only loaded list states are passed on
        val itemObservable = itemListEmitter.subscribeOn(computation())
            .flatMap {
                // Keeps only Loaded states, which also gives combineLatest the Loaded type it
                // needs.
                if (it is ListScreenModel.Loaded) Observable.just(it) else Observable.empty()
            }

        val locationObservable = if(observeLocation){
            val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(10L.toMilis())
                .setInterval(30L.toMilis())

            // startWith supplies the last known location, so combineLatest can emit as soon as
            // items arrive. distinctUntilChanged skips repeated equal states.
            observeUserLocation(locationRequest)
                .subscribeOn(computation())
                .distinctUntilChanged(BiPredicate<LocationState, LocationState> { previous, current -> previous == current })
                .startWith(LastLocation.lastUserLocation)
        }else{
            just<LocationState>(LocationState.Disabled)
        }




        // Emits nothing until both sources have emitted once, then emits again on every new
        // location or loaded list.
        val emitter = Observable.combineLatest(
            locationObservable,
            itemObservable,
            BiFunction { location: LocationState, model: ListScreenModel.Loaded<T> -> location to model }
        ).subscribeOn(computation())
            .map { locationAndModel ->
                locationAndModel.first to linkBeforeItemsLoaded(locationAndModel.second.data)
            }
            .onMainThread()
            .doOnNext {
                // Runs on the main thread, and only for a Success state that has a real location.
                when(val locationState = it.first){
                    is LocationState.Success -> {
                        onItemsAndLocationLoaded(it.second, locationState.location)
                    }
                    else -> {}
                }
            }
            .observeOn(computation())
            .switchMap {
                // switchMap drops a calculation that is still running when a newer pair arrives.
                // The sorted list is paired with currentListTag as it is at that moment.
                val items = mapList(when(val locationState = it.first){
                    is LocationState.Success -> {
                        calculateDistance(it.second, locationState.location)
                    }
                    else -> it.second
                })
                just(viewModel.itemRepository.entitySorter.sort(
                    items.toMutableList()
                ) to currentListTag)
            }
            .observeOn(mainThread())
            .doOnNext {
                onItemsLoaded(it.first)
            }
            .toFlowable(BackpressureStrategy.LATEST)




        // Marks the screen successful, stops processing and resets the tag, so later updates do
        // not scroll to the top again.
        listAdapter.setOnListPopulateFinish {
            println("POPULATE FINISH!")
            forceActivityState(ResponseState.SUCCESS)
            filterViewModel.processingState.onNext(false)
            currentListTag = ScreenModelTag.EMPTY_TAG
        }

        compositeDisposable.add(
            listAdapter.populateList(
                emitter,
                view?.findViewById<View>(listId) as RecyclerView
            )
        )
    }

    /**
     * Replaces an item with a copy only when its distance text changes; other items keep their
     * original instance. For example, if a's text is unchanged and b's differs, the result is [a,
     * copy of b]. The pair's second value is the text and its first value is the numeric distance.
     */
    protected fun calculateDistance(items: List<T>, location: Location): List<T> {
        val result = items.toMutableList()
        items.forEachIndexed { index, item ->
            val distance = item.calculateDistanceFromUser(location)
            if (distance.second != item.distanceFromUser) {
                result[index] = copyWithNewDistance(item, distance.second, distance.first)

            }
        }
        return result
    }

}
