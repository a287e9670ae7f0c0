package pl.norririo.framework.core_treespot_framework.imageManager

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

/** Loads the content server's pictures into image views through Glide. */
class ImageManager(@DrawableRes private val placeholder: Int, @DrawableRes private val errorDrawable: Int) {

    /** Item picture [id] (a photo multimedia), from its offline copy when there is one. */
    fun loadItemPicture(id: Int, imageView: ImageView, size: ImageSize = BaseTreespotApplication.settings.defaultPhotoSize) =
        load(pictureSource(id, size), true, imageView, true, RequestOptions())

    fun loadCategoryIcon(categoryId: Int, imageView: ImageView, options: RequestOptions = RequestOptions()) =
        load(UrlProvider.getCategoryIconUrl(categoryId), false, imageView, false, options)

    /**
     * Loads [url] with [options]; [withPlaceholder] shows the placeholder while loading and the error
     * drawable on failure, [centerCrop] fills the view, cropping the picture.
     */
    fun load(url: String, withPlaceholder: Boolean, imageView: ImageView, centerCrop: Boolean, options: RequestOptions) {
        var request = Glide.with(imageView).load(url).apply(options)
        if (withPlaceholder) request = request.placeholder(placeholder).error(errorDrawable)
        if (centerCrop) request = request.centerCrop()
        request.into(imageView)
    }
}
