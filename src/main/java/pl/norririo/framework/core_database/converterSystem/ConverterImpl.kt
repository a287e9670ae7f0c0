package pl.norririo.framework.core_database.converterSystem

import android.database.Cursor

/**
 * Turns query rows into entities. Columns are found by their full `"table.column"` alias (the SQL
 * builders select `table.column AS "table.column"`); [getIndexes] lines up with [getColumns] and holds
 * -1 for a column the query did not select. Subclasses extend [getColumns] and continue [convert] from
 * the index the superclass returns.
 *
 * Id convention: each row's id is read from [getIdColumn], by default `"<table>.id"` for the table of
 * the first entry of [getColumns] (e.g. "collection.name" → "collection.id"); the query must select it.
 */
abstract class ConverterImpl<T> {

    private var indexes = IntArray(0)

    abstract fun getColumns(): MutableList<String>

    /** Fills [entity] from the current row; returns the number of [getColumns] entries it consumed. */
    abstract fun convert(cursor: Cursor, entity: T): Int

    abstract fun createInstance(id: Int): T

    fun getIndexes(): IntArray = indexes

    open fun getIdColumn(): String = getColumns().first().substringBefore('.') + ".id"

    /**
     * Converts every row of [cursor] and closes it. Names are matched exactly against the cursor's
     * column names: Cursor.getColumnIndex would drop the "table." prefix.
     */
    @Synchronized
    fun convertAll(cursor: Cursor): List<T> = cursor.use {
        val names = cursor.columnNames.toList()
        indexes = getColumns().map { names.indexOf(it) }.toIntArray()
        val idIndex = names.indexOf(getIdColumn())
        val entities = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            entities.add(createInstance(cursor.getInt(idIndex)).also { convert(cursor, it) })
        }
        entities
    }
}
