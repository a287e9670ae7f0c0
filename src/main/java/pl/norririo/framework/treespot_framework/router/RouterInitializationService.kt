package pl.norririo.framework.treespot_framework.router

import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.TreespotTaskConstants

/** Builds the router when a map needs it and none is running; RouterStateGateway hands it on. */
object RouterInitializationService {

    /** Runs the router task off the main thread, once the app's databases are ready. */
    fun defaultStart() {
        GlobalScope.launch(Dispatchers.IO) {
            BaseTreespotApplication.waitUntilAppReady()
            runCatching { TreespotTaskConstants.CREATE_BASE_ROUTER_TASK.run(BaseTreespotApplication.application, Bundle()) }
                .onFailure { it.printStackTrace() }
        }
    }
}
