package pl.norririo.library.location_provider_library.location

import android.location.Location

/**
 * The user's location as the provider sees it: a fix, or no fix to be had (provider off,
 * permission missing).
 */
sealed class LocationState {
    data class Success(val location: Location) : LocationState()
    object Disabled : LocationState()
}
