/*
 * Keeps one trip selected on a map. It listens to the view model's trip detail and segment
 * streams. When a trip arrives, it records the trip's id, requests its segments and draws them as
 * a tile overlay tagged SELECTED. A TripSelectorLoader can also drive the selection directly: both
 * loads run on the io scheduler, and drawing happens on the main thread. startObserving must be
 * called for the stream path to work. The lifecycle owner's ON_DESTROY disposes all three
 * subscriptions, and a back press unselects the trip.
 */
package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.maps.model.TileOverlayOptions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import pl.norririo.framework.core.base.OnBackPressedListener
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.core_treespot_framework.router.tile.RouterTileProvider
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.mapHelpers.TileController
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.extensions_rx.onMainThread
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

open class TripSelector<T : AbstractSimpleItem, P : AbstractSimpleItem>(
    private val viewModel: AbstractMapViewModel<T, P>,
    lifecycleOwner: LifecycleOwner,
    private val tileController: TileController,
    private val mapView: ControlledMapView,
    var routerStylist: RouterStylist
) : LifecycleObserver, OnBackPressedListener {
    /**
     * Zero means no trip is selected; unselectLastTrip sets it back to zero.
     */
    var selectedTripId = 0
    private var tripDisposable: Disposable? = null
    private var segmentDisposable: Disposable? = null
    private var loaderDisposable: Disposable? = null

    fun startObserving() {
        observeTripDetail()
        observeTripSegments()
    }

    fun selectWithLoader(loader: TripSelectorLoader<T>) {
        // Any earlier pending load is disposed first, so its result cannot overwrite a newer
        // selection.
        loaderDisposable?.dispose()
        loaderDisposable = Single.fromCallable {
            // Segments load before the trip, so in the pair second is the trip and first is the
            // segments.
            loader.loadSegments() to loader.loadTrip()
        }.subscribeOn(Schedulers.io())
            .onMainThread()
            .subscribeOrThrow { selectTrip(it.second, it.first) }
    }

    init {
        // Registering here lets the ON_DESTROY-annotated release run without callers wiring it up
        // themselves.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    protected open fun onSelectedTripLoaded(trip: T) {
        // The previous selection's cloud and tile are removed before the new id is stored.
        mapView.removeLastCloud()
        removeSelectedTile()
        selectedTripId = trip.id
    }

    protected open fun onSelectedTripSegmentsLoaded(segments: List<MapSegment>) {
        val tileOverlayOptions = TileOverlayOptions()
            .tileProvider(RouterTileProvider(segments, routerStylist))
        // removeSelectedTile later removes the overlay by this fixed SELECTED tag.
        tileController.addTile(tileOverlayOptions, "SELECTED")
    }

    open fun selectTrip(trip: T) {
        // Emits the trip as a Success on the view model's subject instead of drawing it directly.
        viewModel.tripDetailSubject.onNext(ResponseModel.Success(trip))
    }

    open fun selectTrip(id: Int) {
        // Marks the list screen as in progress before asking the view model to load the trip.
        viewModel.putListScreenModel(ListScreenModel.InProgress())
        viewModel.loadTripById(id)
    }

    open fun selectTrip(trip: T, segments: List<MapSegment>) {
        // The trip must come first: onSelectedTripLoaded removes the SELECTED tile, so the reverse
        // order would erase the tile just added.
        onSelectedTripLoaded(trip)
        onSelectedTripSegmentsLoaded(segments)
    }

    open fun unselectLastTrip(): Boolean {
        viewModel.tripDetailSubject.onNext(ResponseModel.InProgress())
        mapView.removeLastCloud()
        selectedTripId = 0
        // The result tells whether a SELECTED tile was removed, and onBackPressed returns it as
        // its own result.
        return removeSelectedTile()
    }

    private fun removeSelectedTile(): Boolean {
        viewModel.segmentRepository.segmentSubject.onNext(ListScreenModel.InProgress())
        return tileController.removeTile("SELECTED")
    }

    private fun loadSegmentsByTripId(itemId: Int) {
        viewModel.segmentRepository.segmentSubject.onNext(ListScreenModel.InProgress())
        viewModel.loadSegmentsByTripId(itemId)
    }

    private fun observeTripDetail() {
        // Subscribes only when no live subscription exists, so repeated startObserving calls do
        // not stack subscribers.
        if (tripDisposable == null || tripDisposable?.isDisposed == true) {
            tripDisposable = viewModel.tripDetailRelay.observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it is ResponseModel.Success<*>) {
                        val data = it.data as AbstractSimpleItem
                        (data as? T)?.let(::onSelectedTripLoaded)

                        // After the item is handled, its segments are requested by id, which marks
                        // the segment subject InProgress first.
                        loadSegmentsByTripId(data.id)
                    }
                }
        }
    }

    private fun observeTripSegments() {
        if (segmentDisposable == null || segmentDisposable?.isDisposed == true) {
            segmentDisposable = viewModel.segmentEmitter.observeOn(AndroidSchedulers.mainThread())
                .subscribeOrThrow {
                    // Only Loaded states draw segments; InProgress and any other state are ignored
                    // here.
                    if (it is ListScreenModel.Loaded) {
                        onSelectedTripSegmentsLoaded(it.data)
                    }
                }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun release() {
        tripDisposable?.dispose()
        segmentDisposable?.dispose()
        loaderDisposable?.dispose()
    }

    override fun onBackPressed() = unselectLastTrip()
}
