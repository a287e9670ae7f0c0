/*
 * Shows a web page in WebViewBaseFragment's view, with a title and a version line above it. url
 * joins the manager's base URL and API version, the slug from the arguments and the current
 * locale's language code into the content server's page address. onViewCreated lets the base class
 * set up the view before filling the two text views from the arguments.
 */
package pl.norririo.framework.treespot_framework.defaultScreenImplementation.aboutApp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import pl.norririo.framework.core.extensions.version
import pl.norririo.framework.core_database.language.LanguageManager
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.webViewScreen.WebViewBaseFragment
import pl.norririo.framework.treespot_framework.extensions.slug
import pl.norririo.library.android_utils_library.getTitle

/**
 * The content server's page of the arguments' slug, in the current language, under the
 * arguments' title and app version.
 */
open class BaseAboutAppFragment : WebViewBaseFragment() {

    override val layoutId = R.layout.base_about_app_fragment

    /**
     * baseUrl is joined directly to "api/", so it has to end with a slash.
     */
    override val url: String
        get() = BaseTreespotApplication.manager.run {
            "${baseUrl}api/$apiVersion/page/${arguments?.slug}?language=${LanguageManager.getCurrentLocale().language}"
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.about_app_title).text = arguments?.getTitle()
        // With no version in the arguments, the format gets an empty string instead of null.
        view.findViewById<TextView>(R.id.about_app_version).text = getString(R.string.about_app_version, arguments?.version.orEmpty())
    }
}
