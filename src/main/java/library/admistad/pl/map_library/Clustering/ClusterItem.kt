package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.LatLng

/** An item that can stand on the map as a marker; one without a position is not shown. */
interface ClusterItem {
    val position: LatLng?
}
