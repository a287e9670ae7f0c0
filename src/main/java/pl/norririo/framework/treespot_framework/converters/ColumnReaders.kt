package pl.norririo.framework.treespot_framework.converters

import android.database.Cursor
import com.google.android.gms.maps.model.LatLng
import pl.norririo.framework.core_database.converterSystem.ConverterImpl

// Values of the column at position i of getColumns(); null when the query did not select it or it is NULL.

internal fun ConverterImpl<*>.string(cursor: Cursor, i: Int): String? =
    getIndexes()[i].takeIf { it != -1 && !cursor.isNull(it) }?.let(cursor::getString)

internal fun ConverterImpl<*>.long(cursor: Cursor, i: Int): Long? =
    getIndexes()[i].takeIf { it != -1 && !cursor.isNull(it) }?.let(cursor::getLong)

internal fun ConverterImpl<*>.int(cursor: Cursor, i: Int): Int? = long(cursor, i)?.toInt()

internal fun ConverterImpl<*>.double(cursor: Cursor, i: Int): Double? =
    getIndexes()[i].takeIf { it != -1 && !cursor.isNull(it) }?.let(cursor::getDouble)

/** Latitude at [i], longitude at i + 1. */
internal fun ConverterImpl<*>.latLng(cursor: Cursor, i: Int): LatLng? {
    val latitude = double(cursor, i) ?: return null
    return double(cursor, i + 1)?.let { LatLng(latitude, it) }
}
