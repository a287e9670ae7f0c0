package pl.norririo.framework.core_treespot_framework.database

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager

/** The content database, as the task provider is given it: through its [manager]. */
class TreespotDatabase(val manager: AbstractDatabaseManager)
