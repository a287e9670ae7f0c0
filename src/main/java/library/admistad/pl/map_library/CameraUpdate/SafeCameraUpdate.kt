package library.admistad.pl.map_library.CameraUpdate

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** A camera move that may be given before the map is laid out (see [safeUpdate]); compared by value. */
sealed class SafeCameraUpdate {
    /** To [target], at [zoom], or at the current zoom when it is null. */
    data class Position(val target: LatLng, val zoom: Float? = null) : SafeCameraUpdate()

    /** Shows all of [bounds], [padding] px inside the map's edges. */
    data class Bounds(val bounds: LatLngBounds, val padding: Int) : SafeCameraUpdate()
}
