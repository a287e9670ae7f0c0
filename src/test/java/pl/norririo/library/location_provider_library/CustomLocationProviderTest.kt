/*
 * Checks how a location provider backed only by the test application context reports state. With
 * no location permission, the stream emits a single Disabled. Once coarse permission is granted
 * and the network provider is on, simulated fixes come out as Success and are stored in
 * LastLocation.lastUserLocation. Turning the provider off emits Disabled and stores that as well.
 * The main looper is idled before each check because the manager's updates reach the subscriber
 * through it.
 */
package pl.norririo.library.location_provider_library

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.CustomLocationProvider
import pl.norririo.library.location_provider_library.location.LastLocation
import pl.norririo.library.location_provider_library.location.LocationState

@RunWith(RobolectricTestRunner::class)
class CustomLocationProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val provider = object : CustomLocationProvider {
        override fun getContext(): Context = app
    }

    /**
     * Builds a network fix at the given latitude with longitude fixed at 17.0. Wall time and
     * elapsed realtime both come from the same seconds value, so 100 gives a time of 100000 ms and
     * 100000000000 ns.
     */
    private fun fix(latitude: Double, seconds: Long) = Location(LocationManager.NETWORK_PROVIDER).apply {
        this.latitude = latitude
        longitude = 17.0
        time = seconds * 1000
        elapsedRealtimeNanos = seconds * 1_000_000_000
    }

    @Test
    fun fixesGiveSuccessAndUpdateLastLocationWhileNoPermissionOrAnOffProviderGiveDisabled() {
        // Without the permission the stream emits exactly one Disabled and nothing more, which the
        // list equality checks.
        assertEquals(listOf(LocationState.Disabled), provider.observeUserLocation().test().values())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The distinctUntilChanged comparator uses isTheSameLocation, so later emissions it deems
        // equal to the previous one are dropped from states.
        val states = provider.observeUserLocation()
            .distinctUntilChanged { t1, t2 -> t1.isTheSameLocation(t2) }
            .test()
        manager.simulateLocation(fix(51.1, 100))
        // This fix has the same position as the previous one, 40 seconds later. The final
        // assertion expects only one 51.1 Success in states, so this one is dropped by the
        // comparator.
        manager.simulateLocation(fix(51.1, 140))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(51.1, (LastLocation.lastUserLocation as LocationState.Success).location.latitude, 0.0)

        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        // Two values are expected in order: the Success at 51.1, then Disabled, which the safe
        // cast maps to null.
        assertEquals(listOf(51.1, null), states.values().map { (it as? LocationState.Success)?.location?.latitude })
        assertEquals(LocationState.Disabled, LastLocation.lastUserLocation)
    }
}
