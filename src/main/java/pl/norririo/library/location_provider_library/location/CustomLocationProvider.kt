package pl.norririo.library.location_provider_library.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable

/**
 * User location from Android's LocationManager, mixed into fragments: a Fragment's own
 * getContext() fulfils the only abstract member. A high-accuracy request reads GPS, any other
 * the network provider; the request's interval is the shortest time between fixes.
 * Every state passed on is also kept in LastLocation.
 */
interface CustomLocationProvider {

    fun getContext(): Context?

    /**
     * Emits Success for each fix and Disabled when the provider is off, goes off or may not be used.
     */
    fun observeUserLocation(
        request: LocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(10_000L)
            .setInterval(30_000L)
    ): Observable<LocationState> {
        val provider = providerFor(request)
        val manager = locationManager(provider) ?: return Observable.just(LocationState.Disabled)
        return Observable.create<LocationState> { emitter ->
            if (!manager.isProviderEnabled(provider)) emitter.onNext(LocationState.Disabled)
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) = emitter.onNext(LocationState.Success(location))
                override fun onProviderDisabled(provider: String) = emitter.onNext(LocationState.Disabled)
                override fun onProviderEnabled(provider: String) = Unit
                @Deprecated("Never called from API 29 on; abstract before API 30")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
            }
            manager.requestLocationUpdates(provider, request.interval, 0f, listener, Looper.getMainLooper())
            emitter.setCancellable { manager.removeUpdates(listener) }
        }.doOnNext { LastLocation.lastUserLocation = it }
    }

    /**
     * Emits once: the network provider's last known fix, or Disabled when there is none to be had.
     */
    fun getLastUserLocation(): Observable<LocationState> = Observable.fromCallable {
        val provider = LocationManager.NETWORK_PROVIDER
        val state = locationManager(provider)?.takeIf { it.isProviderEnabled(provider) }
            ?.getLastKnownLocation(provider)
            ?.let { LocationState.Success(it) } ?: LocationState.Disabled
        state.also { LastLocation.lastUserLocation = it }
    }

    private fun providerFor(request: LocationRequest) =
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER
        else LocationManager.NETWORK_PROVIDER

    /** The LocationManager, if the app may read the given provider. */
    private fun locationManager(provider: String): LocationManager? {
        val context = getContext() ?: return null
        fun granted(permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        val allowed = granted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            provider == LocationManager.NETWORK_PROVIDER && granted(Manifest.permission.ACCESS_COARSE_LOCATION)
        return if (allowed) context.getSystemService(Context.LOCATION_SERVICE) as LocationManager else null
    }
}
