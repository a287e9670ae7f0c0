/*
 * Shows a single show's details. onResume asks the subclass's viewModel to load the show whose id
 * comes from the fragment arguments. The subscription made in onViewStateRestored passes each
 * emission of showModelEmitter through onlySuccess, switches to the main thread and hands the data
 * to loadShow. loadShow binds the fields, renders the description as styled HTML in a WebView and
 * makes the image open the gallery. Subclasses supply viewModel and may override the binder and
 * view ids.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import io.reactivex.android.schedulers.AndroidSchedulers
import pl.norririo.framework.core.decorators.WebViewDecorator
import pl.norririo.framework.core.extensions.startWithDefaultAnimation
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.util.CustomWebViewClient
import pl.norririo.framework.repertoire_framework.binder.BaseShowBinder
import pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.AbstractShowViewModel
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.gallery.TreespotGalleryActivity
import pl.norririo.framework.treespot_framework.extensions.putIds
import pl.norririo.library.state.ResponseState
import pl.norririo.library.view_utils_library.onClick

abstract class AbstractShowDetailFragment : ArgumentProcessorFragment() {


    /**
     * Uses view!!, so reading this before the fragment has a view throws; once created, the binder
     * stays tied to that first view.
     */
    open val showBinder: BaseShowBinder by lazy { BaseShowBinder(view!!) }
    
    open val descriptionWebViewId get() = R.id.description_web_view

    /**
     * Lazy caches its first result, so if this is first read while view is null it stays null for
     * the fragment's lifetime.
     */
    protected val descriptionWebView by lazy { view?.findViewById<WebView>(descriptionWebViewId) }

    open val itemDetailPanelId get() = R.id.show_detail_panel

    protected val itemDetailPanel by lazy { view?.findViewById<ViewGroup>(itemDetailPanelId) }

    override fun onResume() {
        super.onResume()
        // A missing argument bundle or item id becomes 0, which is treated as "no show" and skips
        // loading; otherwise the show is reloaded on every resume.
        val showId = arguments?.itemId ?: 0
        if (showId != 0)
            viewModel.loadShow(showId)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // The subscription is made here, before onResume triggers the load, and is held in
        // compositeDisposable; an error ends the stream and goes to onShowLoadedError.
        compositeDisposable
                .add(viewModel.showModelEmitter
                        .flatMap { onlySuccess(it) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ loadShow(it.data) }, { onShowLoadedError(it) }))
    }

    open fun onShowLoadedError(it: Throwable) {
        // localizedMessage can be null, so FAILURE may receive null.
        forceActivityState(ResponseState.FAILURE(it.localizedMessage))
    }

    protected open fun loadShow(show: Show) {
        showBinder.bind(show)
        prepareDescription(show.description, descriptionWebView)

        // A new click listener replaces the old one on each loadShow, and the gallery receives a
        // list holding only this show's photoId.
        view?.findViewById<View>(R.id.image)?.onClick {
            val bundle = Bundle().apply {
                putIds(listOf(show.photoId))
            }

            val intent = Intent(context, TreespotGalleryActivity::class.java)
            intent.putExtras(bundle)
            context.startWithDefaultAnimation(intent)
        }
    }

    protected open fun prepareDescription(description: String, view: WebView?) {
        view?.run {
            // itemDetailPanel is passed to the client along with the fragment's context.
            webViewClient = CustomWebViewClient(this@AbstractShowDetailFragment.context, itemDetailPanel)
            val fontSettings = BaseTreespotApplication.settings.fontSettings
            settings.defaultTextEncodingName = "utf-8"
            // The HTML is built with no horizontal scroll, justified text, and the font, colour
            // and size from the application's fontSettings, then loaded with a null base URL.
            loadDataWithBaseURL(null, WebViewDecorator()
                    .removeHorizontalScroll()
                    .setTextAligment("justify")
                    .setFont(fontSettings.WEB_VIEW_FONT_PATH, fontSettings.WEB_VIEW_FONT)
                    .setFontColor(fontSettings.WEB_VIEW_FONT_COLOR)
                    .setFontSize(fontSettings.WEB_VIEW_FONT_SIZE)
                    .build(description), "text/html", "UTF-8", null)
        }
    }

    abstract val viewModel: AbstractShowViewModel
}
