/*
 * Reads a video id from the intent's URL extra and loads YouTube's embed page for that id,
 * autoplaying, in a WebView that fills the activity.
 */
package pl.norririo.framework.core_treespot_framework.you_tube

import android.net.Uri
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.app.Activity
import pl.norririo.library.android_utils_library.URL

/**
 * Plays the YouTube video whose link (watch?v=…, youtu.be/…) is the URL extra, in YouTube's
 * embedded player page.
 */
class YouTubeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = Uri.parse(intent.extras?.URL.orEmpty())
        // A watch link carries the id in its v parameter; a youtu.be link has it as the last path
        // segment.
        val videoId = link.getQueryParameter("v") ?: link.lastPathSegment
        setContentView(WebView(this).apply {
            settings.javaScriptEnabled = true
            // Lets the autoplay asked for in the embed URL start without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            webChromeClient = WebChromeClient()
            loadUrl("https://www.youtube.com/embed/$videoId?autoplay=1")
        })
    }
}
