/*
 * Picks the global map's router-preparing task key, rereading the settings on each access:
 * NAVIGATION gives the navigation task, and any other router type gives the GPX one.
 */
package pl.norririo.framework.core_treespot_framework.router

import pl.norririo.framework.core_database.configuration.RouterType
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.tasks.GlobalMapTasks

object RouterTypePickHelper {

    /** The global map's task preparing the router of the settings' router type. */
    val PREAPARE_GLOBAL_ROUTER: String
        get() = if (BaseTreespotApplication.settings.databaseSettings.routerSettings.routerType == RouterType.NAVIGATION)
            GlobalMapTasks.PREAPARE_GLOBAL_NAVIGATION_ROUTER
        else GlobalMapTasks.PREAPARE_GLOBAL_GPX_ROUTER
}
