/*
 * Supplies the info window for clustered map markers of simple items. One layout is inflated
 * lazily and reused for every marker, and it is refilled with the item's name and either its
 * remote photo or a placeholder. getInfoContents returns null, so the window built by
 * getInfoWindow is the one the map shows.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.model.Marker

import library.admistad.pl.map_library.Clustering.AbstractClusterInfoAdapter

import pl.norririo.framework.core_treespot_framework.imageManager.UrlProvider
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.treespot.application_basic.R

class SimpleItemInfoWindowAdapter<T : AbstractSimpleItem>(context: Context) :
    AbstractClusterInfoAdapter<T>(context) {

    /**
     * A single cached view is shared by all markers, so each call overwrites what the previous
     * item wrote.
     */
    private var view: View? = null

    override fun getInfoContents(marker: Marker, item: T?): Nothing? {
        return null
    }

    override fun getInfoWindow(marker: Marker, item: T?): View? {

        if (view == null) {
            view = layoutInflater.inflate(R.layout.simple_info_window_row, null)
        }
        view?.let { infoView ->
            item?.let { simpleSpot ->

                if (simpleSpot.hasPhoto) {
                    loadImageFromUrl(
                        UrlProvider.getItemPictureUrl(simpleSpot.photoId),
                        infoView.findViewById<ImageView>(R.id.place_image),
                        marker
                    )
                } else {
                    // Resets the image to the placeholder so that the reused view does not keep an
                    // earlier item's photo.
                    infoView.findViewById<ImageView>(R.id.place_image).setImageResource(R.drawable.no_photo)
                }

                infoView.findViewById<TextView>(R.id.place_name).text = simpleSpot.name
            }
        }

        // When item is null, the view is returned unchanged, still holding the last item's
        // contents.
        return view
    }
}
