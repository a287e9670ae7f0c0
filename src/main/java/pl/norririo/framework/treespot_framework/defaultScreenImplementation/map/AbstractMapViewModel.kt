/*
 * Map-screen view model that joins trips (T), POIs (P) and route segments. Segment loads go
 * through segmentRepository, and both its subject and its creator relay are merged into
 * segmentEmitter, which is replayed so late subscribers get the latest state. A click on segments
 * turns into a filtered trip query. A trip-detail request goes through tripDetailRelay into
 * tripDetailSubject. onDatabaseChange re-pushes the current segment and POI requests so the
 * streams emit fresh data.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.click.ClickedInfo
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_database.sqlBuilder.route.RouteSegmentSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemListViewModel
import pl.norririo.framework.treespot_framework.converters.router.RouteSegmentConverter
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.filterAndSort.RouterSegmentFilterer
import pl.norririo.framework.treespot_framework.repository.ItemRepository
import pl.norririo.framework.treespot_framework.repository.router.RouteSegmentRepository
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import pl.norririo.library.state.ResponseModel

abstract class AbstractMapViewModel<T : AbstractSimpleItem, P : AbstractSimpleItem>(
    itemRepository: ItemRepository<T>,
    val poiRepository: ItemRepository<P>,
    val tripDetailRepository : ItemRepository<T>
) : AbstractItemListViewModel<T>(itemRepository) {


    /**
     * Set only after loadItemsByClickedSegment passes its empty check, so it holds the click that
     * last triggered a trip load.
     */
    var lastClickedInfo: ClickedInfo? = null

    /**
     * A single mutable builder shared by loadTripById and loadItemsByClickedSegment (the default
     * customizeBuilder returns this same instance), so filters set by one call persist until the
     * next call clears or replaces them.
     */
    open val baseTripSqlBuilder: ItemSqlBuilder = ItemSqlBuilder().withSimple().withTripAttributes()

    val segmentRepository = RouteSegmentRepository(
        converter = RouteSegmentConverter()
    )

    val segmentFilterer = RouterSegmentFilterer()

    val tripDetailSubject : BehaviorSubject<ResponseModel<T>> = BehaviorSubject.create()

    /**
     * Pushing a builder forwards it, paired with false, to tripDetailRepository.builderRelay and
     * yields tripDetailSubject as the stream to observe.
     */
    val tripDetailRelay : BiRxRelay<SqlBuilder,ResponseModel<T>> = BiRxRelay(
        function = { builder ->
            tripDetailRepository.builderRelay.pushToRelay(builder to false)
            tripDetailSubject
        }
    )

    /**
     * switchMap drops the inner stream of an earlier emission when a new one arrives.
     * replay(1).autoConnect(1) connects on the first subscriber, keeps the latest value for later
     * ones, and registers the connection in compositeDisposable.
     */
    private val sqlSegmentEmitter = segmentRepository.segmentCreatorRelay.observable.switchMap {
            if (it is ListScreenModel.Loaded) Observable.create<ListScreenModel<RouteSegment>> { emitter ->
                emitter.onNext(it)
                emitter.onComplete()
            } else {
                Observable.just(it)
            }
        }
        .replay(1).autoConnect(1){ compositeDisposable.add(it) }

    /**
     * startWith(InProgress) makes the first subscriber see a loading state before any segment
     * data. Subject values are moved to the io scheduler before merging.
     */
    val segmentEmitter : Observable<out ListScreenModel<RouteSegment>> = segmentRepository.segmentSubject
        .observeOn(Schedulers.io()).mergeWith(sqlSegmentEmitter)
        .startWith(ListScreenModel.InProgress()).replay(1).autoConnect(1){ compositeDisposable.add(it) }

    /**
     * The filter guarantees each mapped value is Loaded and non-empty, so the map yields its first
     * item.
     */
    val itemToZoomRelay = RxRelay<P>(
        transform = {
            poiRepository.observeOnItems()
                .filter { it is ListScreenModel.Loaded && it.model.isNotEmpty() }
                .map {
                    // The first item of a loaded, non-empty result (RxJava 2 passes no null).
                    if (it is ListScreenModel.Loaded) it.model.getOrNull(0) else null
                }
        }
    )

    /**
     * Built on first access. For each item, every emission's loader is called. A result already on
     * page 1 passes through as is. Otherwise the loader is called again while hasNextPage holds,
     * and all pages are merged into one. Example: page 2 with 10 items and hasNextPage true, then
     * page 3 with 5 items and false, gives Loaded with 15 items, currentPage 1 and hasNextPage
     * false.
     */
    val poiEmitter : Observable<out ListScreenModel<P>> by lazy {
        itemToZoomRelay.observable.switchMap {
            if (it != null) {
                poiRepository.subject.map { (_, loader) ->
                    val response = loader()
                    if (response.currentPage == 1) {
                        response
                    } else {
                        val list = mutableListOf<P>()
                        list.addAll(response.currentList)
                        var currentResponse = response
                        while (currentResponse.hasNextPage) {
                            currentResponse = loader()
                            list.addAll(currentResponse.currentList)
                        }

                        ListScreenModel.Loaded(
                            model = list,
                            currentPage = 1,
                            hasNextPage = false
                        )
                    }
                }
            } else {
                Observable.just(ListScreenModel.InProgress())
            }
        }
            .replay(1)
            .autoConnect(1){compositeDisposable.add(it)}
    }



    fun loadItemsByClickedSegment(
        info: ClickedInfo,
        customizeBuilder : (ItemSqlBuilder) -> ItemSqlBuilder = {builder -> builder}

    ) {
        // With no segment ids, nothing is loaded and lastClickedInfo keeps its old value.
        if (info.segmentIds.isEmpty()) return
        customizeBuilder(baseTripSqlBuilder).let { builder ->

            builder.removeFilterOption(builder.idColumn())
            // GPX filters trips by their own id and NAVIGATION by segment id. Any other router
            // type adds no id filter, so only customizeBuilder's changes apply.
            when (BaseTreespotApplication.settings.databaseSettings.routerSettings.routerType) {
                RouterType.GPX -> {
                    builder.filterById { info.segmentIds }
                }
                RouterType.NAVIGATION -> {
                    builder.filterBySegmentId { info.segmentIds }
                }
                else -> {}
            }

            println("SEARCHING FOR TRIP WITH SEGMENT IDS ${info.segmentIds} with sql ${builder.buildSql(false)}")
            lastClickedInfo = info
            loadItems(builder)
        }
    }

    open fun loadSegmentsByTripId(
        id: Int,
        builder: RouteSegmentSqlBuilder = RouteSegmentSqlBuilder().withReversed()
    ): Observable<out ListScreenModel<RouteSegment>> {
        // Returns the shared segmentEmitter, not a stream tied to this id, so subscribers get
        // whatever segment state is latest.
        segmentRepository.loadSegmentsByTripId(builder,intArrayOf(id))
        return segmentEmitter
    }

    open fun loadSegments(
        builder: RouteSegmentSqlBuilder = RouteSegmentSqlBuilder()
    ): Observable<out ListScreenModel<RouteSegment>> {
        segmentRepository.loadAllSegments(builder)
        return segmentEmitter
    }

    open fun loadTripById(id : Int) : Observable<ResponseModel<T>> {
        // Also drops any filters that customizeBuilder put on this same shared builder in an
        // earlier click load.
        baseTripSqlBuilder.clearFilters()
        baseTripSqlBuilder.filterById { listOf(id) }
        tripDetailRelay.pushToRelay(baseTripSqlBuilder)
        return tripDetailRelay.observable
    }


    /**
     * take(1) re-pushes just the first value each relay subject delivers, which re-runs the last
     * segment and POI requests after the database changes. Errors are only printed.
     */
    override fun onDatabaseChange() {
        super.onDatabaseChange()
        compositeDisposable.add(segmentRepository.segmentCreatorRelay.subject
            .take(1)
            .subscribe(
                {segmentRepository.segmentCreatorRelay.pushToRelay(it)},
                { it.printStackTrace() }
            ))
        compositeDisposable.add(poiRepository.builderRelay.subject
            .take(1)
            .subscribe(
                {
                    poiRepository.builderRelay.pushToRelay(it)
                },
                { it.printStackTrace() }
            ))
    }

}
