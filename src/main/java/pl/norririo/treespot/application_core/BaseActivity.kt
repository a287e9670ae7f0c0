/*
 * Gives subclasses a core inflater with the toolbar layout, built lazily on first access from the
 * application's provider, so the application cast runs only then.
 */
package pl.norririo.treespot.application_core

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

abstract class BaseActivity : AbstractBaseActivity() {
    override val inflater: CoreInflater by lazy {
        (application as BaseTreespotApplication).getCoreInflaterProvider(this)
                .withToolbar(R.layout.toolbar)
    }
}
