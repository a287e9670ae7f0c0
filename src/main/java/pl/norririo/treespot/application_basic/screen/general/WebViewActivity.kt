/*
 * Activity that shows a posted web view fragment and can take its toolbar title from the launching
 * intent's extras, which it pushes into titleProvider during onCreate.
 */
package pl.norririo.treespot.application_basic.screen.general

import android.os.Bundle
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.webViewScreen.WebViewBaseFragment
import pl.norririo.library.android_utils_library.getTitle
import pl.norririo.treespot.application_core.BaseTreespotActivity

open class WebViewActivity : BaseTreespotActivity() {

    /**
     * Open, so that subclasses such as AboutAppActivity can replace the content fragment.
     */
    override var dataFragment: AbstractPostFragment = WebViewBaseFragment()
    override val titleProvider: RxRelay<String> = RxRelay()


    override fun onCreate(savedInstanceState: Bundle?) {
        // With no extras or an empty title, nothing is pushed to the relay.
        val bundle = intent.extras
        if (bundle != null) {
            val title = bundle.getTitle()
            if (title.isNotEmpty())
                titleProvider.pushToRelay(title)
        }
        // Runs after the push, so the title is already in the relay when the base activity's
        // creation logic runs.
        super.onCreate(savedInstanceState)
    }

}
