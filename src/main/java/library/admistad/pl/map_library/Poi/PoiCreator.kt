package library.admistad.pl.map_library.Poi

import android.content.Context
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import library.admistad.pl.map_library.CameraUpdate.CameraUpdateCreator
import library.admistad.pl.map_library.CameraUpdate.safeUpdate
import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter
import library.admistad.pl.map_library.Clustering.ClusterItem
import library.admistad.pl.map_library.Clustering.ClusterManager
import library.admistad.pl.map_library.Clustering.IconGenerator
import library.admistad.pl.map_library.ControlledMapView.ControlledMapView

/**
 * Points of interest on the map as clustered markers (see [ClusterManager]); only items that pass
 * [filter] are shown. A tap on an item's marker calls [onItemClick] (true: handled, else its info
 * window opens), a tap on a cluster zooms in to its items, a tap on an item's info window calls
 * [onInfoWindowClick].
 */
class PoiCreator<T : ClusterItem>(
    private val mapView: ControlledMapView,
    context: Context?,
    infoWindowAdapter: AbstractClusterInfoAdapter<T>,
    minClusterSize: Int,
    onItemClick: (T) -> Boolean,
    onInfoWindowClick: (T, Marker) -> Unit,
    filter: (T) -> Boolean = { true },
    iconGenerator: IconGenerator<T>
) {
    private lateinit var clusterManager: ClusterManager<T>

    init {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        mapView.runOnMap { map ->
            val manager = ClusterManager(map, density, minClusterSize, iconGenerator, filter)
            clusterManager = manager
            fun itemOf(marker: Marker) = manager.itemsOf(marker)?.singleOrNull()
            map.setOnMarkerClickListener { marker ->
                val items = manager.itemsOf(marker)
                when {
                    items == null -> false
                    items.size == 1 -> onItemClick(items[0])
                    else -> {
                        CameraUpdateCreator().forPoints(items.mapNotNull { it.position }, (48 * density).toInt())
                            ?.let { map.safeUpdate(it, true) }
                        true
                    }
                }
            }
            map.setOnInfoWindowClickListener { marker -> itemOf(marker)?.let { onInfoWindowClick(it, marker) } }
            map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoWindow(marker: Marker): View? = infoWindowAdapter.getInfoWindow(marker, itemOf(marker))

                override fun getInfoContents(marker: Marker): View? = infoWindowAdapter.getInfoContents(marker, itemOf(marker))
            })
            mapView.addOnCameraIdleListener(manager::onCameraIdle)
        }
    }

    /** Shows [items] in place of the ones shown. */
    fun setItems(items: List<T>) = runOnClusterManager {
        it.clearItems()
        it.addItems(items)
        it.cluster()
    }

    /** Runs [action] on the cluster manager now, or once the map is ready. */
    fun runOnClusterManager(action: (ClusterManager<T>) -> Unit) = mapView.runOnMap { action(clusterManager) }
}
