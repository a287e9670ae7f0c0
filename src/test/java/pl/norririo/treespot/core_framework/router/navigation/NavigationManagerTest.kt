/*
 * Runs NavigationManager under Robolectric against a three-point route. Location states are pushed
 * through a PublishSubject, and the test reads the messages that startNavigation emits for them:
 * remaining distance, speed and status text. It then checks that stopNavigation completes the
 * stream and clears isNavigating.
 */
package pl.norririo.treespot.core_framework.router.navigation

import android.location.Location
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.norririo.framework.core_treespot_framework.router.RoutePoint
import pl.norririo.framework.core_treespot_framework.router.navigation.Navigation
import pl.norririo.framework.core_treespot_framework.router.navigation.Route
import pl.norririo.library.location_provider_library.location.LocationState

@RunWith(RobolectricTestRunner::class)
class NavigationManagerTest {

    /**
     * Builds a successful fix from the "gps" provider. The time is given in seconds and stored in
     * milliseconds, so the speed between two fixes can be traced.
     */
    private fun fix(latitude: Double, longitude: Double, seconds: Long) =
        LocationState.Success(Location("gps").apply {
            this.latitude = latitude
            this.longitude = longitude
            time = seconds * 1000
        })

    @Test
    fun remainingDistanceShrinksAlongTheRouteFarFixesAreOffRouteAndStopEndsTheStream() {
        // Three points 0.001° of latitude (about 111 m) apart, going north.
        val route = Route((0..2).map { RoutePoint(51.0 + it * 0.001, 17.0, id = it) })
        val manager = NavigationManager(RuntimeEnvironment.getApplication())
        val locations = PublishSubject.create<LocationState>()
        val messages = manager.startNavigation(Navigation(route), locations).test()
        assertTrue(manager.isNavigating())

        locations.onNext(fix(51.0, 17.0, 0))
        // A Disabled state sends no message. Five states go in and exactly four messages come out,
        // matching the four expected status texts.
        locations.onNext(LocationState.Disabled)
        locations.onNext(fix(51.001, 17.0, 10))
        locations.onNext(fix(51.002, 17.0, 20))
        locations.onNext(fix(51.001, 17.01, 30))
        val values = messages.values()
        // Remaining distance: 222 m at the start (two segments of about 111 m), 111 m at the
        // middle point, and 0 m at the end. The off-route fix still gives 111 m, the same as the
        // middle point it sits beside.
        listOf(222.0, 111.0, 0.0, 111.0).zip(values) { metres, it -> assertEquals(metres, it.currentDistance, 1.0) }
        // The first fix has no earlier fix to measure from, so its speed is 0. The next fix is 111
        // m on after 10 s, which is 11.1 m/s or about 40 km/h.
        assertEquals(listOf(0, 40), values.take(2).map { it.currentSpeed })
        // The last point gives the end status. The fourth fix is 0.01° of longitude east of the
        // middle point, about 700 m at latitude 51°, so it is off route.
        assertEquals(listOf("Na trasie", "Na trasie", "Koniec trasy", "Poza trasą"), values.map { it.statusText })

        manager.stopNavigation()
        messages.assertComplete()
        assertFalse(manager.isNavigating())
    }
}
