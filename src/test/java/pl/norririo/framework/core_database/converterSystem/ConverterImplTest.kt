/*
 * This test checks that ConverterImpl finds a converter's columns by their full "table.column"
 * alias in the cursor, reports -1 for absent ones, and lets subclass converters chain by index.
 * PlaceConverter consumes index 0 and returns 1. NotedPlaceConverter continues from that return to
 * read its own column.
 */
package pl.norririo.framework.core_database.converterSystem

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConverterImplTest {

    class Place(val id: Int, var name: String? = null, var note: String = "kept")

    open class PlaceConverter : ConverterImpl<Place>() {
        override fun getColumns() = mutableListOf("a.name")
        override fun convert(cursor: Cursor, entity: Place): Int {
            // An index of -1 leaves the field untouched.
            getIndexes()[0].let { if (it != -1) entity.name = cursor.getString(it) }
            return 1
        }
        override fun createInstance(id: Int) = Place(id)
    }

    class NotedPlaceConverter : PlaceConverter() {
        override fun getColumns() = super.getColumns().apply { add("a.note") }
        override fun convert(cursor: Cursor, entity: Place): Int {
            var index = super.convert(cursor, entity)
            getIndexes()[index++].let { if (it != -1) entity.note = cursor.getString(it) }
            return index
        }
    }

    @Test
    fun columnsAreFoundByFullAliasAndMissingOnesAreMinusOne() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE a (id INTEGER, name TEXT)")
        db.execSQL("CREATE TABLE b (id INTEGER, name TEXT)")
        db.execSQL("INSERT INTO a VALUES (7, 'place')")
        db.execSQL("INSERT INTO b VALUES (1, 'other')")
        val converter = NotedPlaceConverter()

        val places = converter.convertAll(
            db.rawQuery("SELECT b.name AS \"b.name\", a.id AS \"a.id\", a.name AS \"a.name\" FROM a, b", null)
        )
        db.close()

        // a.name sits at cursor index 2 and a.note is absent, so its index is -1.
        assertEquals(listOf(2, -1), converter.getIndexes().toList())
        // note keeps its default "kept" because its index is -1, and id 7 comes from the a.id
        // column.
        assertEquals(listOf(Triple(7, "place", "kept")), places.map { Triple(it.id, it.name, it.note) })
    }
}
