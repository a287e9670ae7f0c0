/*
 * Shows an article's detail screen. The item comes from the activity-scoped ItemDetailViewModel,
 * and its multimedia feeds a scrollable pager whose taps open the gallery. Its description is
 * wrapped in styled HTML and loaded into a WebView. Location is not observed, and the pager stays
 * visible even when there are no photos. onCreate starts observing the item right after the base
 * setup.
 */
package pl.norririo.treespot.application_basic.screen.article

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.putIndex
import pl.norririo.framework.core.extensions.startWithBundle
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.entities.Multimedia
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemDetail.AbstractItemDetailFragment
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.library.photopager.PagerBuilder
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.place.viewModel.ItemDetailViewModel

class ArticleDetailFragment : AbstractItemDetailFragment() {

    override val hidePagerWhenNoPhoto = false

    override val observeLocation = false

    /**
     * Throws if the fragment is not attached to an activity, so the first access must come after
     * attachment.
     */
    override val viewModel: AbstractItemDetailViewModel<Item> by lazy { ViewModelProviders.of(activity ?: throw NullPointerException()).get(ItemDetailViewModel::class.java) }
    override val itemEmitter: Observable<out ResponseModel<Item>> by lazy { viewModel.itemEmitter }

    override val layoutId = R.layout.fragment_article_detail
    /**
     * Parallax is turned off, and scrolling is enabled with a 5000 ms argument.
     */
    override val pagerBuilder = PagerBuilder().setParallaxDisabled(true)
        .setScrollable(true, 5000L)

    /**
     * The gallery gets the ids of photo entries only, together with the tapped index.
     */
    override val pagerClick: (List<Multimedia>, Int) -> Unit = { list, index ->
        val bundle = Bundle()
        val photoList = list.filter { it.isPhoto }
        bundle.putIds(photoList.map { it.id })
        bundle.putIndex(index)
        context.startWithBundle(bundle, TreespotGalleryActivity::class.java)
    }


    override fun prepareDescription(description: String, descriptionWebView: WebView?) {
        descriptionWebView?.apply {
            // Link handling goes through a client built from this fragment's context and
            // itemDetailPanel.
            webViewClient = CustomWebViewClient(this@ArticleDetailFragment.context, itemDetailPanel)
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            settings.apply {
                defaultTextEncodingName = "utf-8"
            }
            // Wraps the description with left alignment, line spacing 10 and the app-wide web view
            // font path, family, colour and size.
            val htmlText = WebViewDecorator().removeHorizontalScroll()
                .setTextAligment("left")
                .setLineSpace(10)
                .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                .build(description)
            // Transparent, so the screen behind shows through the HTML.
            setBackgroundColor(Color.TRANSPARENT)
            // Null base URL and history URL. The UTF-8 encoding matches defaultTextEncodingName
            // set above.
            loadDataWithBaseURL(null, htmlText, "text/html", "UTF-8", null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Subscribes to the item when the fragment is created, before its view is built.
        observeItem()
    }

}
