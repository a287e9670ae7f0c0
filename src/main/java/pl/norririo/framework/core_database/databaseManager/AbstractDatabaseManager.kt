package pl.norririo.framework.core_database.databaseManager

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import pl.norririo.framework.core_database.main.DatabaseConfiguration
import pl.norririo.framework.core_database.staticFactory.createDefaultRetrofit
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import retrofit2.http.GET
import retrofit2.http.Path
import java.io.IOException

/**
 * One local SQLite database filled from the content server: opened (or created from its schema
 * asset) by [createDatabase], replaced as a whole by [update].
 */
abstract class AbstractDatabaseManager {

    /** File name in the app's databases dir. */
    protected abstract val databaseName: String
    /** Asset holding the schema, statements ending with ";". */
    protected abstract val schemaAsset: String

    private lateinit var context: Context
    private lateinit var configuration: DatabaseConfiguration
    /** Of the context given to the last [initialize]. */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences("DATABASE_MANAGER_$databaseName", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<Unit>()

    /** The open database; replaced (and the old one closed) by each update. */
    @Volatile
    lateinit var database: SQLiteDatabase
        private set

    /** The content server, ending with "/": the configuration's url unless `treespot.contentUrl` is set. */
    val baseUrl: String
        get() = System.getProperty("treespot.contentUrl") ?: configuration.treespotUrl

    /** The content server's API version (`{baseUrl}api/{apiVersion}/...`). */
    val apiVersion: Int
        get() = configuration.apiVersion

    /** Seconds since the epoch of the last successful update; 0 before the first. */
    val lastUpdateTime: Long
        get() = preferences.getLong(LAST_UPDATE_KEY, 0)

    /** Emits after each successful update, once the new database is open. */
    val databaseChanges: Observable<Unit> = changes

    fun initialize(initializator: DatabaseManagerInitializator): AbstractDatabaseManager {
        context = initializator.applicationContext
        configuration = initializator.databaseConfigurations.first()
        return this
    }

    /** Opens the database, creating it empty from the schema when the file is new. Off the main thread. */
    fun createDatabase() {
        synchronized(this) { database = open(databaseName) }
    }

    /** Runs a query on the current database; the first rows are read here, so an update cannot close it under them. */
    @Synchronized
    fun query(rawSql: RawSql): Cursor = database.rawQuery(rawSql.sql, rawSql.args.toTypedArray()).apply { count }

    /** The rows of [rawSql], each as [row] reads it; the cursor is closed. */
    fun <T> query(rawSql: RawSql, row: (Cursor) -> T): List<T> =
        query(rawSql).use { cursor -> generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList() }

    /**
     * Downloads the dump, builds it into "<name>.new" with the interferers' data and swaps it in.
     * Blocking; any failure deletes the new file, keeps the old database and is thrown.
     */
    fun update() {
        val newName = "$databaseName.new"
        try {
            val dump = createDefaultRetrofit(baseUrl).create(ContentApi::class.java)
                .database(configuration.apiVersion).blockingGet()
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(newName)) // left by a killed update
            open(newName).use { newDatabase ->
                newDatabase.inTransaction {
                    dump.tables.forEach { (table, content) ->
                        val sql = "INSERT INTO $table (${content.columns.joinToString()}) " +
                                "VALUES (${content.columns.joinToString { "?" }})"
                        content.rows.forEach { newDatabase.execSQL(sql, it.toTypedArray()) }
                    }
                    val old = if (this@AbstractDatabaseManager::database.isInitialized) database else null
                    configuration.databaseInterferers.forEach { it.beforeReplace(old, newDatabase) }
                }
            }
            synchronized(this) {
                if (this::database.isInitialized) database.close()
                try {
                    if (!context.getDatabasePath(newName).renameTo(context.getDatabasePath(databaseName))) {
                        throw IOException("Cannot replace $databaseName")
                    }
                } finally {
                    database = open(databaseName)
                }
            }
        } catch (e: Throwable) {
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(newName))
            throw e
        }
        preferences.edit().putLong(LAST_UPDATE_KEY, System.currentTimeMillis() / 1000).apply()
        changes.onNext(Unit)
    }

    private fun open(name: String): SQLiteDatabase =
        context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null).apply {
            if (version == 0) inTransaction {
                context.assets.open(schemaAsset).bufferedReader().use { it.readText() }
                    .lines().filterNot { it.trimStart().startsWith("--") }.joinToString("\n")
                    .split(";").filter { it.isNotBlank() }.forEach { execSQL(it) }
                version = 1
            }
        }

    private inline fun SQLiteDatabase.inTransaction(block: () -> Unit) {
        beginTransaction()
        try {
            block()
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    private companion object {
        const val LAST_UPDATE_KEY = "LAST_UPDATE_TIME"
    }
}

/** `{"tables": {"<table>": {"columns": [...], "rows": [[...], ...]}}}` */
private class Dump(val tables: Map<String, Table>)

private class Table(val columns: List<String>, val rows: List<List<Any?>>)

private interface ContentApi {
    @GET("api/{apiVersion}/database")
    fun database(@Path("apiVersion") apiVersion: Int): Single<Dump>
}
