package library.admistad.pl.map_library.Clustering

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.model.Marker

/**
 * Info windows of clustered markers, given the marker's item (null for a cluster). As with
 * GoogleMap.InfoWindowAdapter, a null window lets the map frame the contents.
 */
abstract class AbstractClusterInfoAdapter<T>(context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    abstract fun getInfoContents(marker: Marker, item: T?): View?

    abstract fun getInfoWindow(marker: Marker, item: T?): View?

    /**
     * Loads the picture into [imageView]. The map draws an info window once, so a picture that
     * comes later (not from memory, which comes while the window is drawn) opens the window again.
     */
    fun loadImageFromUrl(url: String, imageView: ImageView, marker: Marker) {
        Glide.with(imageView).load(url).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                if (dataSource != DataSource.MEMORY_CACHE) {
                    Handler(Looper.getMainLooper()).post { if (marker.isInfoWindowShown) marker.showInfoWindow() }
                }
                return false
            }
        }).into(imageView)
    }
}
