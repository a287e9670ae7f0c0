/*
 * Fills a store view from a Store, looking up its optional views by id once and letting bind hand
 * each view found to an open, overridable handle method. The logo is loaded from the store's logo
 * URL through the image manager with Glide options, and the promotions badge is shown or removed.
 * The description is wrapped by WebViewDecorator. The scroll panel is hidden while that
 * description loads and shown again when the page finishes.
 */
package pl.norririo.framework.mall_framework.binder

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.view_utils_library.loadData

open class BaseStoreBinder(
    val itemView: View
) {

    val nameTextView: TextView? = itemView.findViewById(R.id.store_name)

    val photoImageView: ImageView? = itemView.findViewById(R.id.store_photo)

    val promotionsImageView: ImageView? = itemView.findViewById(R.id.store_promotions_image)

    val detailDescriptionWebView: WebView? = itemView.findViewById(R.id.store_description_web_view)

    val detailScrollPanel: View? = itemView.findViewById(R.id.store_scroll_panel)

    val levelTextView: TextView? = itemView.findViewById(R.id.store_level)

     open fun bind(store: Store){
         nameTextView?.let { handleStoreName(it, store) }
         photoImageView?.let { handleStoreImage(it, store) }
         promotionsImageView?.let { handlePromotionsImage(it, store) }
         levelTextView?.let { handleLevel(it, store) }
         // When the description is empty, handleDescription is not called and the panel's alpha is
         // left as it is.
         if(store.description.isNotEmpty()) detailDescriptionWebView?.let{ handleDescription(detailScrollPanel, it, store) }
    }

    open fun handleLevel(it: TextView, store: Store) {
        it.text = store.level.toString()
    }

    open fun handleDescription(detailScrollPanel: View?, detailDescriptionWebView: WebView, store: Store) {
        // Setting alpha to 0 keeps the panel in the layout while the web view loads. It is only
        // shown again in onPageFinished below.
        detailScrollPanel?.alpha = 0f
        // Shows the scroll panel again once the description has loaded
        detailDescriptionWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                detailScrollPanel?.alpha = 1f
            }
        }
        detailDescriptionWebView.settings.defaultTextEncodingName = "utf-8"
        val description = WebViewDecorator().removeHorizontalScroll().setTextAligment("justify").build(store.description)
        detailDescriptionWebView.loadData(description)
    }

    open fun handlePromotionsImage(it: ImageView, store: Store) {
        // GONE also frees the badge's space in the layout, which INVISIBLE would not.
        it.visibility = if (store.hasPromotions) View.VISIBLE else View.GONE
    }

    open fun handleStoreImage(it: ImageView, store: Store) {
        // An empty logo name loads nothing and leaves the image view as it was.
        if (store.logo.isNotEmpty()){
            // DiskCacheStrategy.ALL lets Glide keep both the original and the transformed logo on
            // disk.
            BaseTreespotApplication.imageManager.load(
                store.getLogoUrl(),
                true,
                it,
                false,
                RequestOptions().diskCacheStrategy(
                    DiskCacheStrategy.ALL
                )
            )
        }
    }

    open fun handleStoreName(it: TextView, store: Store) {
        println("BINDING NAME!")
        it.text = store.name
    }
}
