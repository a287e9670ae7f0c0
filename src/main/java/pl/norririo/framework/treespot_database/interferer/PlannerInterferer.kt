package pl.norririo.framework.treespot_database.interferer

import android.database.sqlite.SQLiteDatabase
import pl.norririo.framework.core_database.main.DatabaseInterferer

/** The planner holds the user's own rows, never in the dump: they are copied into each new database. */
object PlannerInterferer : DatabaseInterferer {

    override fun beforeReplace(oldDatabase: SQLiteDatabase?, newDatabase: SQLiteDatabase) {
        oldDatabase?.rawQuery("SELECT item_id, planner_type FROM planner", null)?.use {
            while (it.moveToNext()) {
                newDatabase.execSQL(
                    "INSERT INTO planner (item_id, planner_type) VALUES (?, ?)",
                    arrayOf(it.getInt(0), it.getString(1))
                )
            }
        }
    }
}
