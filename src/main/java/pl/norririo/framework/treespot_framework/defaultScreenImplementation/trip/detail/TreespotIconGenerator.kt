package pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import library.admistad.pl.map_library.Clustering.DefaultCachedIconGenerator
import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem

/**
 * Marker icons by the item's category: the category's marker from the content server, fetched once
 * per category. Until it has come (and for items that are not AbstractSimpleItems) an item gets the
 * icon style's dot; clusters are the style's circles with the count.
 */
class TreespotIconGenerator<P>(context: Context?) : DefaultCachedIconGenerator<P>(context) {

    /** Per category id: its marker, or null while it is being fetched. */
    private val categoryMarkers = HashMap<Int, BitmapDescriptor?>()

    override fun getItemIcon(item: P): BitmapDescriptor {
        val categoryId = (item as? AbstractSimpleItem)?.categoryId ?: return super.getItemIcon(item)
        if (categoryId !in categoryMarkers) fetchMarker(categoryId)
        return categoryMarkers[categoryId] ?: super.getItemIcon(item)
    }

    private fun fetchMarker(categoryId: Int) {
        categoryMarkers[categoryId] = null
        val context = context?.applicationContext ?: return
        Glide.with(context).asBitmap().load(UrlProvider.getCategoryMarkerUrl(categoryId)).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                categoryMarkers[categoryId] = BitmapDescriptorFactory.fromBitmap(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
