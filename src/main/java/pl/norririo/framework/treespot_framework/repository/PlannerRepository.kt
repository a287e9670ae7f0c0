/*
 * Reads and writes the planner table through the app's database manager. Counts are Singles that
 * run on Schedulers.io and emit once. Adds and removes run on the calling thread, inside a lock on
 * the manager. observeItem is true when the item with that planner type has a row.
 * plannerItemCount counts only rows whose item still exists in the item table.
 */
package pl.norririo.framework.treespot_framework.repository

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_database.types.PlannerType
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** The user's planner (the `planner` table). Adding and removing block; the queries run on Schedulers.io. */
class PlannerRepository {

    fun observeItem(id: Int, plannerType: PlannerType): Single<Boolean> = count(
        RawSql("SELECT COUNT(*) FROM planner WHERE item_id = ? AND planner_type = ?", listOf(id.toString(), plannerType.name))
    ).map { it > 0 }

    /**
     * INSERT OR IGNORE means a row that hits a conflict is skipped without an error.
     */
    fun addToPlanner(id: Int, plannerType: PlannerType) =
        execute("INSERT OR IGNORE INTO planner (item_id, planner_type) VALUES (?, ?)", id, plannerType)

    fun removeFromPlanner(id: Int, plannerType: PlannerType) =
        execute("DELETE FROM planner WHERE item_id = ? AND planner_type = ?", id, plannerType)

    /** The planned items that the content still has. */
    fun plannerItemCount(): Single<Int> = count(RawSql("SELECT COUNT(*) FROM planner JOIN item ON item.id = planner.item_id"))

    /**
     * COUNT(*) always gives one row, so moveToFirst followed by getInt(0) reads it. use closes the
     * cursor afterwards.
     */
    private fun count(sql: RawSql): Single<Int> = Single.fromCallable {
        BaseTreespotApplication.manager.query(sql).use { it.moveToFirst(); it.getInt(0) }
    }.subscribeOn(Schedulers.io())

    /**
     * Locking on the manager keeps two writes made here from running at the same time. The planner
     * type is stored by its enum name.
     */
    private fun execute(sql: String, id: Int, plannerType: PlannerType) = with(BaseTreespotApplication.manager) {
        synchronized(this) { database.execSQL(sql, arrayOf(id, plannerType.name)) }
    }
}
