/*
 * Extends the generic trip selection for the global map screen. When a trip loads, it is bound to
 * the fragment's trip panel. When its segments load, the panel gets them, the height marker is
 * cleared, a one-off lookup of the user's last location starts and the camera animates to the
 * route. The shared CompositeDisposable owns that location subscription, so disposing it also
 * cancels a lookup that is still pending.
 */
package pl.norririo.framework.treespot_framework.mapHelpers.selectors

import androidx.lifecycle.LifecycleOwner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView
import pl.norririo.framework.core_treespot_framework.router.style.RouterStylist
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractGlobalMapFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.AbstractMapViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.MapUpdateStrategy
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.framework.treespot_framework.mapHelpers.TileController
import pl.norririo.library.android_utils_library.isPortrait
import pl.norririo.treespot.extensions_rx.subscribeOrThrow
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment

open class BaseGlobalMapTripSelector<T : AbstractSimpleItem, P : AbstractSimpleItem>(
    open val globalMapFragment: AbstractGlobalMapFragment<T, P>,
    val compositeDisposable: CompositeDisposable,
    tileController: TileController,
    viewModel: AbstractMapViewModel<T, P>,
    lifecycleOwner: LifecycleOwner,
    mapView: ControlledMapView,
    routerStylist: RouterStylist
) : TripSelector<T, P>(viewModel, lifecycleOwner, tileController, mapView, routerStylist) {


    /**
     * The loader receives two callbacks, one routed to the fragment's loadPois and one to putPois.
     * Which one runs, and when, is up to the loader.
     */
    fun selectPoisWithLoader(tripSelectorPoiLoader: TripSelectorPoiLoader<P>) {
        tripSelectorPoiLoader.loadPois(
            { globalMapFragment.loadPois(it) },
            { globalMapFragment.putPois(it) }
        )
    }

    override fun onSelectedTripLoaded(trip: T) {
        super.onSelectedTripLoaded(trip)
        // Only SimpleTrip instances reach the panel. Other item types still get the base handling
        // above but leave the panel untouched.
        if (trip is SimpleTrip) {
            globalMapFragment.tripPanel?.bindTrip(trip)
        }
    }

    override fun onSelectedTripSegmentsLoaded(segments: List<MapSegment>) {
        super.onSelectedTripSegmentsLoaded(segments)

        // The marker is cleared before the new segments are bound, so a marker left from the
        // previous route does not stay on the map.
        globalMapFragment.clearHeightMarker()
        globalMapFragment.tripPanel?.bindSegments(segments)

        // An empty list skips the location lookup, because first() and last() would throw.
        // Otherwise the observer gets the route's start (the first segment's firstPoint) and its
        // end (the last segment's lastPoint).
        if (segments.isNotEmpty()) {
            compositeDisposable.add(
                globalMapFragment.getLastUserLocation().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOrThrow(
                        SegmentLocationObserver(
                            globalMapFragment,
                            segments.first().firstPoint,
                            segments.last().lastPoint
                        )
                    )
            )
        }

        globalMapFragment.mapPositionUpdater
            .moveToSegments(segments, listOf(MapUpdateStrategy.SEGMENTS_ANIMATED))

        // In portrait the panel opens on its own; in landscape it keeps whatever state it had.
        if (globalMapFragment.context.isPortrait()) {
            globalMapFragment.tripPanel?.publicOpen()
        }
    }

    /**
     * Clears the marker first, then lets the base class reset the selection and report whether a
     * SELECTED tile was removed.
     */
    override fun unselectLastTrip(): Boolean {
        globalMapFragment.clearHeightMarker()
        return super.unselectLastTrip()
    }

}
