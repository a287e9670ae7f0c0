package library.admistad.pl.map_library.CameraUpdate

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** Builds camera updates; points that are all one place are shown at [onePointZoom]. */
open class CameraUpdateCreator(private val onePointZoom: Float = 15f) {

    fun forPosition(target: LatLng, zoom: Float? = null): SafeCameraUpdate = SafeCameraUpdate.Position(target, zoom)

    /** The smallest view that shows all [points], or null when there are none. */
    fun forPoints(points: List<LatLng>, padding: Int): SafeCameraUpdate? = when {
        points.isEmpty() -> null
        points.all { it == points[0] } -> SafeCameraUpdate.Position(points[0], onePointZoom)
        else -> SafeCameraUpdate.Bounds(
            LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            ), padding
        )
    }
}
