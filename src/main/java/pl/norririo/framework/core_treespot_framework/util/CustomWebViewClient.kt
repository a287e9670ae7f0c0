package pl.norririo.framework.core_treespot_framework.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import pl.norririo.framework.core.extensions.startWithDefaultAnimation

/**
 * Keeps [panel] transparent while a page loads, so a half-drawn description never shows; links
 * tapped in the page open outside, from [context].
 */
class CustomWebViewClient(private val context: Context?, private val panel: View?) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        panel?.alpha = 0f
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        panel?.alpha = 1f
    }

    @Deprecated("Still the one called below API 24; the newer overload calls it")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        context.startWithDefaultAnimation(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        return true
    }
}
