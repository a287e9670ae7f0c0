package pl.norririo.library.photo_utils_library

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** An image source, loaded with Glide. */
sealed class Photo {
    data class Url(val url: String) : Photo()
    data class Resource(@DrawableRes val resId: Int) : Photo()

    /** Loads with the lifecycle of the given context. */
    fun load(context: Context): Loader = Loader(Glide.with(context))

    /** Loads with the lifecycle of the fragment or activity that holds the view. */
    fun load(view: ImageView): Loader = Loader(Glide.with(view))

    inner class Loader(private val requests: RequestManager) {
        fun loadInto(imageView: ImageView) {
            when (val photo = this@Photo) {
                is Url -> requests.load(photo.url)
                is Resource -> requests.load(photo.resId)
            }.into(imageView)
        }
    }
}
