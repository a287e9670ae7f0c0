/*
 * Describes the database setup: the router settings and manager objects, two feature flags, and
 * the list of server configurations.
 */
package pl.norririo.treespot.dobra_widawa_natura

import pl.norririo.framework.core_database.configuration.AbstractDatabaseSettings
import pl.norririo.framework.core_database.configuration.AbstractRouterSettings
import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.treespot_database.TreespotDatabaseManager
import pl.norririo.framework.treespot_database.interferer.PlannerInterferer

object DatabaseSettings : AbstractDatabaseSettings() {


    override val routerSettings: AbstractRouterSettings = RouterSettings
    override val databaseManager: AbstractDatabaseManager = TreespotDatabaseManager


    override var multimediaTranslationEnabled: Boolean = true
    override var itemWeightEnabled: Boolean = true

    /**
     * Builds a new one-element list on every call, each with a fresh mutable interferer list.
     * Changes a caller makes to a returned configuration therefore do not carry over to the next
     * call.
     */
    override fun getDatabaseConfigurations(): List<DatabaseConfiguration> = listOf(
            DatabaseConfiguration(
                    apiVersion = 43,
                    treespotUrl =  "http://content-server.example/",
                    databaseInterferers = mutableListOf(PlannerInterferer)
            )
    )


}
