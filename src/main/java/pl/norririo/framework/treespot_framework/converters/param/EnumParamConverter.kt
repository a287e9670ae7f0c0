/*
 * Maps a row of enum_param_value joined with its translation to an EnumParam: the value at cursor
 * index 0 (0 when null) and the name at index 1 (empty when null).
 */
package pl.norririo.framework.treespot_framework.converters.param

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.treespot_framework.converters.int
import pl.norririo.framework.treespot_framework.converters.string
import pl.norririo.framework.treespot_framework.entities.EnumParam

/** Reads `enum_param_value` rows with their translated name. */
class EnumParamConverter : ConverterImpl<EnumParam>() {

    override fun getColumns(): MutableList<String> = mutableListOf("enum_param_value.value", "enum_param_value_translation.name")

    override fun convert(cursor: Cursor, entity: EnumParam): Int {
        // Indexes 0 and 1 are fixed, so these two columns must come first in the row, in
        // getColumns' order.
        entity.value = int(cursor, 0) ?: 0
        entity.name = string(cursor, 1).orEmpty()
        // Returns the index past its two columns.
        return 2
    }

    override fun createInstance(id: Int) = EnumParam(id)
}
