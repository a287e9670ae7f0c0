/*
 * Fills an article view from an Article. The optional views are looked up by id once, when the
 * binder is built, and bind passes each one found to an open handle method that subclasses can
 * override. Tapping the photo opens the gallery activity for that single picture. The description
 * goes through WebViewDecorator before it is loaded into the web view.
 */
package pl.norririo.framework.mall_framework.binder

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.library.view_utils_library.loadData
import pl.norririo.library.view_utils_library.onClick

open class BaseArticleBinder(
    val itemView: View,
    val context: Context
) {

    /**
     * Each view may be missing from the layout, and a null view makes bind skip its step.
     */
    val nameTextView: TextView? = itemView.findViewById(R.id.article_name)

    val photoImageView: ImageView? = itemView.findViewById(R.id.article_photo)

    val detailDescriptionWebView: WebView? = itemView.findViewById(R.id.article_description_web_view)

    val detailScrollPanel: View? = itemView.findViewById(R.id.article_scroll_panel)

    fun bind(article: Article){
        nameTextView?.let { handleArticleName(it, article) }
        photoImageView?.let { handleArticleImage(it, article) }
        photoImageView?.onClick{
            Bundle().apply {
                // A one-item list with index 0 makes the gallery open on this article's thumb.
                putIds(listOf(article.thumbId))
                putIndex(0)
                context.startWithBundle(this, TreespotGalleryActivity::class.java)
            }
        }
        // With empty content the web view is not touched at all.
        if(article.content.isNotEmpty()) detailDescriptionWebView?.let{ handleDescription(detailScrollPanel, it, article) }
    }

    open fun handleDescription(detailScrollPanel: View?, detailDescriptionWebView: WebView, article: Article) {
        detailDescriptionWebView.webViewClient = CustomWebViewClient(context, detailScrollPanel)
        detailDescriptionWebView.settings.defaultTextEncodingName = "utf-8"
        val description = WebViewDecorator().removeHorizontalScroll().setTextAligment("justify").build(article.content)
        detailDescriptionWebView.loadData(description)
    }

    open fun handleArticleImage(it: ImageView, article: Article) {
        // A thumbId of 0 means there is no picture, so nothing is loaded and the image view keeps
        // what it showed before.
        if (article.thumbId != 0){
            BaseTreespotApplication.imageManager.loadItemPicture(article.thumbId, it)
        }
    }

    open fun handleArticleName(it: TextView, article: Article) {
        it.text = article.title
    }
}
