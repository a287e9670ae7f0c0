package pl.norririo.library.location_provider_library.location

/**
 * The latest state any CustomLocationProvider stream has seen, shared by the whole app.
 */
object LastLocation {
    @Volatile
    var lastUserLocation: LocationState = LocationState.Disabled
}
