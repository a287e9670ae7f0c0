package pl.norririo.framework.core_database.main

/** Where a database comes from (`{treespotUrl}api/{apiVersion}/...`) and what runs when it is replaced. */
data class DatabaseConfiguration(
    val apiVersion: Int,
    val treespotUrl: String,
    val databaseInterferers: MutableList<DatabaseInterferer>
)
