package pl.norririo.framework.core_database.configuration

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager
import pl.norririo.framework.core_database.main.DatabaseConfiguration

abstract class AbstractDatabaseSettings {

    abstract val routerSettings: AbstractRouterSettings
    abstract val databaseManager: AbstractDatabaseManager
    /** Multimedia titles come from multimedia_translation. */
    abstract var multimediaTranslationEnabled: Boolean
    /** Items are ordered and filtered by item.weight. */
    abstract var itemWeightEnabled: Boolean

    abstract fun getDatabaseConfigurations(): List<DatabaseConfiguration>

    /** The property form BaseTreespotApplication reads; its JVM getter is renamed to keep clear of the function. */
    @get:JvmName("databaseConfigurationsList")
    val databaseConfigurations: List<DatabaseConfiguration> get() = getDatabaseConfigurations()
}
