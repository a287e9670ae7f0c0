package pl.norririo.framework.core_database.main

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/** A hook into an update: carries local data from the current database into the downloaded one. */
interface DatabaseInterferer {

    /**
     * Runs inside the new database's filling transaction, before it replaces the old one;
     * [oldDatabase] is null when no database was open yet.
     */
    fun beforeReplace(oldDatabase: SQLiteDatabase?, newDatabase: SQLiteDatabase)

    /** The application context, set by DatabaseApplication.initialize. */
    object Memory {
        lateinit var context: Context
    }
}
