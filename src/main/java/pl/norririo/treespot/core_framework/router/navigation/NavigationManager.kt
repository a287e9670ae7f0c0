package pl.norririo.treespot.core_framework.router.navigation

import android.content.Context
import android.location.Location
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import pl.norririo.framework.core_treespot_framework.R
import pl.norririo.framework.core_treespot_framework.router.navigation.Navigation
import pl.norririo.framework.core_treespot_framework.router.navigation.NavigationMessage
import pl.norririo.library.location_provider_library.location.LocationState
import kotlin.math.roundToInt

/** Follows the user along a route, one navigation at a time. */
class NavigationManager(private val context: Context) {

    private val stopSignal = PublishSubject.create<Unit>()
    @Volatile
    private var navigating = false

    /**
     * Emits a message for each location fix until [stopNavigation]. Locations that are not a fix
     * are skipped.
     */
    fun startNavigation(navigation: Navigation, userLocation: Observable<LocationState>): Observable<NavigationMessage> {
        stopNavigation()
        val points = navigation.route.points
        // remaining[i] is the distance along the route from point i to the last point.
        val remaining = DoubleArray(points.size)
        for (i in points.size - 2 downTo 0) {
            remaining[i] = remaining[i + 1] + distance(points[i].latitude, points[i].longitude, points[i + 1].latitude, points[i + 1].longitude)
        }
        var previous: Location? = null
        return userLocation
            .ofType(LocationState.Success::class.java)
            .map { state ->
                val location = state.location
                val distances = points.map { distance(location.latitude, location.longitude, it.latitude, it.longitude) }
                val closest = distances.indices.minByOrNull { distances[it] } ?: 0
                val status = when {
                    distances.isEmpty() || distances[closest] > OFF_ROUTE_METRES -> R.string.router_navigation_off_route
                    remaining[closest] <= FINISH_METRES -> R.string.router_navigation_finished
                    else -> R.string.router_navigation_on_route
                }
                val message = NavigationMessage(
                    remaining.getOrElse(closest) { 0.0 },
                    speed(previous, location).roundToInt(),
                    context.getString(status)
                )
                previous = location
                message
            }
            .takeUntil(stopSignal)
            .doOnSubscribe { navigating = true }
            .doFinally { navigating = false }
    }

    fun isNavigating(): Boolean = navigating

    fun stopNavigation() {
        stopSignal.onNext(Unit)
    }

    /** In km/h: the fix's own speed, else the distance from the previous fix over the time between them. */
    private fun speed(previous: Location?, location: Location): Double {
        if (location.hasSpeed()) return location.speed * 3.6
        val seconds = (location.time - (previous ?: return 0.0).time) / 1000.0
        if (seconds <= 0) return 0.0
        return distance(previous.latitude, previous.longitude, location.latitude, location.longitude) / seconds * 3.6
    }

    private fun distance(fromLatitude: Double, fromLongitude: Double, toLatitude: Double, toLongitude: Double): Double {
        val result = FloatArray(1)
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, result)
        return result[0].toDouble()
    }

    companion object {
        /** Farther than this from every route point, the user is off the route. */
        const val OFF_ROUTE_METRES = 50.0
        /** With this little route left, the navigation counts as finished. */
        const val FINISH_METRES = 20.0
    }
}
