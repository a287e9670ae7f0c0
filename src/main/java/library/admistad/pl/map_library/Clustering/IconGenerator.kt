package library.admistad.pl.map_library.Clustering

import com.google.android.gms.maps.model.BitmapDescriptor

/** Marker icons: one item's, and a cluster's of [size] items. */
interface IconGenerator<T> {
    fun getItemIcon(item: T): BitmapDescriptor

    fun getClusterIcon(size: Int): BitmapDescriptor
}
