/*
 * Reuses the web view screen with BaseAboutAppFragment as its content, keeping the title handling
 * inherited from WebViewActivity.
 */
package pl.norririo.treespot.application_basic.screen.general

import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.aboutApp.BaseAboutAppFragment

class AboutAppActivity : WebViewActivity() {

    override var dataFragment: AbstractPostFragment = BaseAboutAppFragment()

}
