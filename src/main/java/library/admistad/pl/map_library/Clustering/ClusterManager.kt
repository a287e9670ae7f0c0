package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.abs

/**
 * Puts the items that pass [filter] on the map. Items within [MAX_DISTANCE_DP] of each other on
 * screen make one cluster marker when there are at least [minClusterSize] of them; otherwise each
 * has its own marker. Markers are drawn again when the zoom changes.
 */
class ClusterManager<T : ClusterItem>(
    private val map: GoogleMap,
    private val density: Float,
    private val minClusterSize: Int,
    private val iconGenerator: IconGenerator<T>,
    private val filter: (T) -> Boolean
) {
    private val items = mutableListOf<T>()
    private val markers = HashMap<Marker, List<T>>()
    private var clusteredZoom = Float.NaN

    fun addItems(items: Collection<T>) {
        this.items.addAll(items)
    }

    fun clearItems() {
        items.clear()
    }

    /** The items a marker stands for: one, or a cluster's; null for a marker not made here. */
    fun itemsOf(marker: Marker): List<T>? = markers[marker]

    fun onCameraIdle() {
        if (map.cameraPosition.zoom != clusteredZoom) cluster()
    }

    /** Draws the markers again. */
    fun cluster() {
        markers.keys.forEach { it.remove() }
        markers.clear()
        clusteredZoom = map.cameraPosition.zoom
        val projection = map.projection
        val maxDistance = MAX_DISTANCE_DP * density
        var left = items.filter(filter).mapNotNull { item ->
            item.position?.let { Triple(item, it, projection.toScreenLocation(it)) }
        }
        while (left.isNotEmpty()) {
            val seed = left.first().third
            val (near, far) = left.partition { abs(it.third.x - seed.x) <= maxDistance && abs(it.third.y - seed.y) <= maxDistance }
            left = far
            if (near.size >= minClusterSize) {
                val center = LatLng(near.map { it.second.latitude }.average(), near.map { it.second.longitude }.average())
                addMarker(near.map { it.first }, center, iconGenerator.getClusterIcon(near.size), 0.5f)
            } else {
                near.forEach { addMarker(listOf(it.first), it.second, iconGenerator.getItemIcon(it.first), 1f) }
            }
        }
    }

    private fun addMarker(items: List<T>, position: LatLng, icon: BitmapDescriptor, anchorV: Float) {
        markers[map.addMarker(MarkerOptions().position(position).icon(icon).anchor(0.5f, anchorV))] = items
    }

    companion object {
        const val MAX_DISTANCE_DP = 50
    }
}
