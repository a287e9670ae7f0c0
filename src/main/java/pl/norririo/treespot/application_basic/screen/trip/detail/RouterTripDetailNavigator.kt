/*
 * Drives in-app and external navigation for a trip detail screen, choosing the behaviour from a
 * TripNavigationType. The router mode builds a Route from the given map segments and feeds
 * NavigationManager updates into the navigation TextViews on the main thread. The Google mode
 * waits for a loaded trip and a successful user location, then hands both positions to the
 * external map navigation once. Every subscription goes into one CompositeDisposable, so calling
 * dispose ends all streams started by earlier navigateByType calls.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.model.LatLng

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo

import pl.norririo.framework.core.extensions.startGoogleMapNavigation
import pl.norririo.framework.core_treespot_framework.extensions.toDistanceStringFormat
import pl.norririo.framework.core_treespot_framework.router.navigation.Navigation
import pl.norririo.framework.core_treespot_framework.router.navigation.Route
import pl.norririo.framework.core_treespot_framework.router.navigation.TripNavigationType
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.TripNavigator
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.core_framework.router.navigation.NavigationManager
import pl.norririo.treespot.extensions_rx.onMainThread
import pl.norririo.treespot.extensions_rx.subscribeOrThrow
import pl.norririo.treespot.application_basic.R

class RouterTripDetailNavigator(
    private val context: Context,
    private val mainView: ViewGroup,
    private val tripDetailViewModel: AbstractTripDetailViewModel<*>,
    private val userLocationStream: Observable<LocationState>,
    private val segmentEmitter: Observable<out ListScreenModel<RouteSegment>>

) : TripNavigator, Disposable {

    /**
     * Holds the subscriptions from every navigateByType call until dispose clears them.
     */
    private val compositeDisposable = CompositeDisposable()
    private val navigationManager = NavigationManager(context)


    override fun navigateByType(navigationType: TripNavigationType, segments: List<MapSegment>) {

        // Emits nothing until both a location and a segment have arrived, then pairs the latest of
        // each. The segment side stops at the first Loaded model, and takeUntil still passes that
        // model on. flatMap then flattens it into single segments. For example, with location L
        // already present, Loading then Loaded([a, b]) yields (L, a) and (L, b).
        val navigationStream = Observable.combineLatest(
            userLocationStream,
            segmentEmitter
                .takeUntil { it is ListScreenModel.Loaded }
                .flatMap {
                    // Any non-Loaded model, such as a loading state, adds no segments.
                    if (it is ListScreenModel.Loaded) Observable.fromIterable(it.items)
                    else Observable.empty<RouteSegment>()
                },
            BiFunction<LocationState, RouteSegment, Pair<LocationState, RouteSegment>> { location, segment -> location to segment }
        )

        when (navigationType) {
            TripNavigationType.ON_TRIP_BY_ROUTER -> {
                val navigationView = mainView.findViewById<View>(R.id.navigation)
                navigationView.visibility = View.VISIBLE

                // Joins the points of all segments, in list order, into one polyline for the
                // router.
                val route = Route(segments.flatMap { it.points })

                // Switches to the main thread before subscribing, because the handler writes to
                // TextViews. Adding the subscription to the composite lets dispose stop the
                // updates.
                navigationManager.startNavigation(
                    Navigation(route),
                    userLocationStream
                )
                    .onMainThread()
                    .subscribeOrThrow {
                        // The views are looked up again on each update rather than cached.
                        mainView.findViewById<TextView>(R.id.navigation_distance)
                            .text = it.currentDistance.toDistanceStringFormat()
                        mainView.findViewById<TextView>(R.id.navigation_speed)
                            .text = "${it.currentSpeed} km/h"
                        mainView.findViewById<TextView>(R.id.navigation_info)
                            .text = it.statusText
                    }.addTo(compositeDisposable)
            }
            TripNavigationType.TO_START_BY_ROUTER -> {
                compositeDisposable.add(
                    navigationStream.subscribe(
                        { },
                        { }
                    )
                )
            }
            TripNavigationType.TO_START_BY_GOOGLE -> {

                compositeDisposable.add(
                    Observable.combineLatest(
                        tripDetailViewModel.itemEmitter.flatMap {
                            // Only a successful response passes trip data on. Other responses emit
                            // nothing, so combineLatest keeps waiting for a real trip.
                            if (it is ResponseModel.Success) Observable.just(it.data)
                            else Observable.empty<Trip>()
                        },
                        userLocationStream,
                        BiFunction<Trip, LocationState, Pair<Trip, LocationState>> { trip, location -> trip to location }
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter { (_, userLocation) -> userLocation is LocationState.Success }
                        .take(1)
                        .subscribe { (trip, userLocation) ->
                            if (userLocation is LocationState.Success) {
                                val target = trip.position ?: LatLng(0.0, 0.0)
                                userLocation.location.apply {
                                    // Starts external navigation from the user's current
                                    // coordinates to the trip position.
                                    context.startGoogleMapNavigation(
                                        LatLng(latitude, longitude),
                                        target
                                    )
                                }
                            }
                        }
                )
            }
        }
    }

    override fun isNavigating(): Boolean {
        return navigationManager.isNavigating()
    }

    /**
     * Stops only the manager's navigation. The display subscription in the composite stays active
     * until dispose.
     */
    override fun stopNavigation() {
        navigationManager.stopNavigation()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    /**
     * clear disposes the current subscriptions but leaves the composite able to accept new ones
     * from later navigateByType calls.
     */
    override fun dispose() {
        compositeDisposable.clear()
    }
}
