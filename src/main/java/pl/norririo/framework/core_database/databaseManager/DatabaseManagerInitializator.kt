/*
 * Holds the application context together with the configurations of its databases, each giving an
 * API version, a server URL and update hooks.
 */
package pl.norririo.framework.core_database.databaseManager

import android.content.Context
import pl.norririo.framework.core_database.main.DatabaseConfiguration

class DatabaseManagerInitializator(val applicationContext: Context, val databaseConfigurations: List<DatabaseConfiguration>)
