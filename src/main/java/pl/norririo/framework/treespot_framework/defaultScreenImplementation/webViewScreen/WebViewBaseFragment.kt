/*
 * Inflates a layout holding a WebView and loads a URL into it once the view exists. Subclasses may
 * change the layout, which must still contain a view with id web_view, or the URL to load.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.webViewScreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.R
import pl.norririo.library.android_utils_library.URL

/** Shows the page of [url], the arguments' URL by default, in its `web_view`; its links open there too. */
open class WebViewBaseFragment : AbstractPostFragment() {

    open val layoutId = R.layout.base_web_view_fragment

    /**
     * Empty when there are no arguments or no URL in them.
     */
    open val url: String get() = arguments?.URL.orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViewById gives null if the layout lacks web_view, and the next line then throws.
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }
}
