package pl.norririo.library.location_provider_library.extensions

import pl.norririo.library.location_provider_library.location.LocationState

/**
 * Two fixes are the same when their coordinates match; other states when they are the same state.
 */
fun LocationState.isTheSameLocation(other: LocationState): Boolean =
    if (this is LocationState.Success && other is LocationState.Success) {
        location.latitude == other.location.latitude && location.longitude == other.location.longitude
    } else {
        this == other
    }
