/*
 * Drives a route map screen: it draws route segments as one tile overlay, shows a cloud of trips
 * for a clicked segment, loads and places POIs, and reacts to filter changes and the trip panel.
 * Every Rx subscription goes into compositeDisposable. prepareGlobalRouter and
 * prepareNavigationGlobalRouter subscribe to router state and to clicked-item lists. onRouterReady
 * loads segments and then observes the segment filterer; each result is redrawn as an overlay, and
 * a click action is posted to controlledRouter. POI queries go in through loadPois, and their
 * results come back through observePois. On back press, the selected trip is cleared and the panel
 * is closed.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.map

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import library.admistad.pl.map_library.CameraUpdate.getZoom
import library.admistad.pl.map_library.Cloud.AbsCloudView
import library.admistad.pl.map_library.Cloud.BaseCloudView
import library.admistad.pl.map_library.Poi.PoiCreator

import pl.norririo.framework.core.base.OnBackPressedListener
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.toLatLng
import pl.norririo.framework.core_treespot_framework.router.RouterStateGateway
import pl.norririo.framework.core_treespot_framework.router.click.ClickedInfo
import pl.norririo.framework.core_treespot_framework.router.cloud.SimpleItemCloudView
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.router.style.DrawIngredient
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.router.tile.RouterTileProvider
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.ItemSqlBuilder
import pl.norririo.framework.treespot_framework.baseViewModel.TreespotFilterViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.extensions.mapUpdateStrategy
import pl.norririo.framework.treespot_framework.extensions.navigationPoints
import pl.norririo.framework.treespot_framework.mapHelpers.selectors.BaseGlobalMapTripSelector
import pl.norririo.framework.treespot_framework.mapHelpers.selectors.TripSelector
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import pl.norririo.treespot.core_framework.router.Router

/**
 * Subclasses supply the trip panel and the POI creator. T is the item type shown in the cloud and
 * selected as a trip; P is the POI item type.
 */
abstract class AbstractGlobalMapFragment<T : AbstractSimpleItem, P : AbstractSimpleItem> :
    AbstractRouterMapFragment<T, P>(), OnBackPressedListener {
    abstract val tripPanel: BaseTripDetailPanel?

    private var allSegmentsOverlay: TileOverlay? = null
    /**
     * One marker reused for height-profile selections. It is null until the first selection and
     * again after clearHeightMarker.
     */
    protected var heightMarker: Marker? = null
    /**
     * The query loadPois uses when it is called without a builder.
     */
    open val defaultPoiSqlBuilder = ItemSqlBuilder().withSimple().filterByType(defaultPoiSqlBuilderFilter)

    /**
     * Last list passed to drawAllSegments. The camera fit in updateCameraOnSegmentsDrawn reads it.
     */
    var segments: List<RouteSegment> = listOf()

    /**
     * Lazy, so the selector is built on first use, when mapView, viewModel and tileController are
     * in place.
     */
    override val tripSelector: TripSelector<T, P> by lazy { BaseGlobalMapTripSelector(this, compositeDisposable, tileController, viewModel, this, mapView, RouterStylist.TestStyling()) }
    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity.
     * activity!! throws if first read while the fragment is detached.
     */
    val filterViewModel: TreespotFilterViewModel by lazy { ViewModelProviders.of(activity!!).get(TreespotFilterViewModel::class.java) }
    protected open val cloudView: BaseCloudView<T> by lazy { SimpleItemCloudView<T>(mapView.getCloudContainer()) }
    abstract val poiCreator: PoiCreator<P>

    fun getAllSegmentsOverlay(): TileOverlay? {
        return allSegmentsOverlay
    }

    fun setAllSegmentsOverlay(allSegmentsOverlay: TileOverlay?) {
        this.allSegmentsOverlay = allSegmentsOverlay
    }

    /**
     * Same wiring as prepareGlobalRouter, but with the navigation filter, consumer and error
     * handler. Each call also starts observeClickedItems, so every call adds its own pair of
     * subscriptions.
     */
    fun prepareNavigationGlobalRouter(rawSql: RawSql? = null, globalStylistCreator: (DrawIngredient) -> RouterStylist) {
        val subscription = RouterStateGateway.getRouterState()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(prepareNavigationGlobalRouterFilter)
            .subscribe(prepareNavigationGlobalRouterConsumer(globalStylistCreator, rawSql), prepareNavigationGlobalRouterErrorHandler)
        compositeDisposable.add(subscription)
        observeClickedItems()
    }

    open fun onPointSelectedOnHeightProfile(
        routePoint: LatLngAlt
    ) {
        mapView.runOnMap {
            // show marker on map on height profile selection

            heightMarker?.apply { position = routePoint.toLatLng() }
                ?: run {
                    val options = customizeHeightMarker(MarkerOptions().position(routePoint.toLatLng()))
                    heightMarker = it.addMarker(options)
                }

            // Move map camera
            mapPositionUpdater.moveToPosition(routePoint.toLatLng(), animate = true, forcedZoom = it.getZoom())
        }
    }

    /**
     * Hook for styling the height marker. By default it returns the options unchanged.
     */
    open fun customizeHeightMarker(options: MarkerOptions): MarkerOptions {
        return options
    }

    fun clearHeightMarker() {
        // Removing it and then nulling it makes the next selection create a fresh marker.
        heightMarker?.remove()
        heightMarker = null
    }

    fun prepareGlobalRouter(rawSql: RawSql? = null, globalStylistCreator: (DrawIngredient) -> RouterStylist) {
        val subscription = RouterStateGateway.getRouterState()
            .observeOn(AndroidSchedulers.mainThread())
            .filter(prepareGlobalRouterFilter)
            .subscribe(prepareGlobalRouterConsumer(globalStylistCreator, rawSql), prepareGlobalRouterErrorHandler)
        compositeDisposable.add(subscription)
        observeClickedItems()
    }

    /**
     * Starts the segment load, then subscribes to its results. Every later emission of
     * drawIngredientEmitter redraws the map.
     */
    open fun onRouterReady(defaultStylist: (DrawIngredient) -> RouterStylist, rawSql: RawSql?, router: Router) {
        loadSegments(router, rawSql)
        observeSegments(router, defaultStylist)
    }

    /**
     * Each DrawIngredient goes through defaultStylist to get a stylist, and its segments are
     * redrawn. There is no observeOn here, so onSegmentsReady runs on the emitting thread.
     */
    open fun observeSegments(router: Router, defaultStylist: (DrawIngredient) -> RouterStylist) {
        compositeDisposable
            .add(
                viewModel.segmentFilterer.drawIngredientEmitter
                    .subscribe(Consumer {
                        onSegmentsReady(
                            defaultStylist(it),
                            it.segments,
                            router
                        )
                    }, segmentsErrorConsumer)
            )
    }

    open fun onSegmentsReady(stylist: RouterStylist, segments: List<RouteSegment>, router: Router) {
        drawAllSegments(stylist, segments)
        // Posted again after every draw, so the click action is queued once per segment emission.
        prepareRouterClick()
    }

    open fun prepareRouterClick() {
        BaseTreespotApplication.controlledRouter
            .post(
                prepareRouterClickAction(this)
            )
    }

    open fun loadTripsForCloudByClickInfo(clickedInfo: ClickedInfo) {
        // The loaded trips are delivered through loadTripsForCloudByClickInfoCallback.
        viewModel.loadItemsByClickedSegment(clickedInfo,loadTripsForCloudByClickInfoCallback)
    }

    open fun loadSegments(router: Router, rawSql: RawSql?) {
        // With no rawSql, every segment is loaded for the router; otherwise segmentFilterer
        // filters by that query.
        if (rawSql == null) {
            viewModel.segmentFilterer.loadAll(router)
        } else {
            viewModel.segmentFilterer.filterAndFill(rawSql)
        }
    }

    open fun drawAllSegments(stylist: RouterStylist, segments: List<RouteSegment>) {
        BaseTreespotApplication.controlledRouter
            .post(
                drawAllSegmentsAction(segments)
            )
        // Stored before the camera update so that moveToSegments, inside the map callback, fits
        // the new list.
        this.segments = segments
        updateCameraOnSegmentsDrawn(RouterTileProvider(segments, stylist))
    }

    open fun updateCameraOnSegmentsDrawn(tileProvider: RouterTileProvider) {
        // The options are built right away, but the overlay swap waits until runOnMap hands over
        // the map.
        val tileOverlayOptions = TileOverlayOptions().tileProvider(tileProvider)
        mapView.runOnMap {
            // The old overlay is removed before the new one is added, so only one segment overlay
            // is ever visible. After that come onMapContentReady and the camera fit.
            allSegmentsOverlay?.remove()
            allSegmentsOverlay?.clearTileCache()
            allSegmentsOverlay = it.addTileOverlay(tileOverlayOptions)
            onMapContentReady()
            mapPositionUpdater.moveToSegments(segments, mapUpdateStrategy)
        }
    }

    /**
     * Shows the cloud only for Loaded states, and only once a segment click is recorded in
     * lastClickedInfo. Its closestPoint anchors the cloud; other states are ignored.
     */
    private fun observeClickedItems() {
        viewModel.listEmitter
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = observeClickedItemsErrorHandler, onNext = {
                if (it is ListScreenModel.Loaded) {
                    viewModel.lastClickedInfo?.let { lastClickedInfo ->
                        println("Data arrived ${it.data}")
                        cloudView.setItems(it.data)
                        mapView.showCloud(lastClickedInfo.closestPoint, cloudView)
                    }
                }
            }).addTo(compositeDisposable)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Referencing the property alone calls its getter, so the subclass's poiCreator is created
        // when the view is created.
        poiCreator
        tripPanel?.let {
            // After either panel hook runs, the camera returns to its last update with animation.
            it.stateChangeListener = { isOpened ->
                if (isOpened) {
                    onPanelOpen()
                } else {
                    onPanelClose()
                }
                mapPositionUpdater.moveToLastUpdate(true)
            }
        }
        // Choosing an item in the cloud selects it as the current trip through selectTrip.
        cloudView.setOnItemSelectedListener(object : AbsCloudView.OnItemSelectedListener<T> {
            override fun onItemSelected(cloud: AbsCloudView.Cloud<out T>, item: T) {
                selectTrip(item)
            }

        })
    }

    open fun selectTrip(item: T) {
        tripSelector.selectTrip(item)
    }

    open fun onPanelOpen() {}
    open fun onPanelClose() {}
    open fun onPoiLoaded(pois: List<P>) {}


    /**
     * Loads with a builder through loadItems. The raw-SQL overload below pushes into sqlRelay
     * instead; both results arrive in observePois.
     */
    fun loadPois(sqlBuilder: SqlBuilder = defaultPoiSqlBuilder) {
        viewModel.poiRepository.loadItems(sqlBuilder)
    }

    fun loadPois(rawSql: RawSql) {
        viewModel.poiRepository.sqlRelay.pushToRelay(rawSql)
    }

    fun observePois() {
        // distinctUntilChanged drops a list equal to the previous one, so hooks and camera moves
        // don't repeat. The camera first fits the POIs and then, only if the arguments hold both
        // navigation points, moves to those. So with only fromPoint set, it stays fitted to the
        // POIs.
        viewModel.poiEmitter
            .flatMap(observePoisListStream)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = observePoisErrorHandler, onNext = { data ->
                onPoiLoaded(data)
                createPois(data)
                val (fromPoint, toPoint) = arguments?.navigationPoints ?: Pair(null, null)
                mapPositionUpdater.moveToPois(data)
                if (fromPoint != null && toPoint != null) {
                    mapPositionUpdater.moveToNavigationPoints(Pair(fromPoint, toPoint))
                }
            })
            .addTo(compositeDisposable)
    }

    /**
     * Feeds an externally built list into the POI stream as a Loaded state, with each element cast
     * to P.
     */
    fun putPois(list: List<AbstractSimpleItem>) {
        try {
            viewModel.poiRepository.customListRelay
                .pushToRelay(ListScreenModel.Loaded(list.map { it as P }))
        } catch (e: ClassCastException) {
            println("Wrong items")
        }
    }

    open fun createPois(data: List<P>) {
        poiCreator.setItems(data)
    }

    fun setMapUpdateStrategy(arguments: Bundle?) {
        // If there are no arguments or no stored strategy, it falls back to the single-item list
        // NONE.
        val updateStrategy = arguments?.mapUpdateStrategy ?: listOf(MapUpdateStrategy.NONE)
        mapUpdateStrategy = updateStrategy
    }

    /**
     * Each emission that differs from the previous one closes the trip panel; consecutive equal
     * values are skipped.
     */
    fun observeOnDialogDissmiss() {
        filterViewModel.dismissedDialogSubject
            .distinctUntilChanged()
            .subscribeBy(onError = observeOnDialogDissmissErrorHandler, onNext = {
                tripPanel?.publicClose()
            })
            .addTo(compositeDisposable)
    }

    fun loadAndObserveFilters(sqlBuilder: SqlBuilder) {
        // Filtering runs against the database through the given builder. Each filterSubject
        // emission reaches the consumer on the main thread.
        val filteringStrategy = Filterer.OnDatabase(sqlBuilder)
        filterViewModel.filterSubject
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(loadAndObserveFiltersConsumer(filteringStrategy))

            .addTo(compositeDisposable)
    }


    /**
     * Returns true when the selector consumed the back press, closing the panel as well. Returns
     * false so the host handles back normally.
     */
    open fun clearSelectedTrip(): Boolean {
        return if (tripSelector.onBackPressed()) {
            tripPanel?.publicClose()
            true
        } else {
            false
        }
    }

    override fun onBackPressed(): Boolean {
        return clearSelectedTrip()
    }
}
