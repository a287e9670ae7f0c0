/*
 * Builds, on first access, a core inflater with the toolbar layout for subclasses of
 * AbstractBaseTreespotActivity. The application must be a BaseTreespotApplication or the cast
 * throws.
 */
package pl.norririo.treespot.application_core

import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.core_treespot_framework.base.AbstractBaseTreespotActivity
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication

abstract class BaseTreespotActivity : AbstractBaseTreespotActivity() {
    override val inflater: CoreInflater by lazy { (application as BaseTreespotApplication)
        .getCoreInflaterProvider(this)
        .withToolbar(R.layout.toolbar)
    }
}
