package pl.norririo.framework.treespot_database

import pl.norririo.framework.core_database.databaseManager.AbstractDatabaseManager

/** The content database of places, trips, articles and events (the schema in treespot_schema.sql). */
object TreespotDatabaseManager : AbstractDatabaseManager() {
    override val databaseName = "treespot.db"
    override val schemaAsset = "treespot_schema.sql"
}
