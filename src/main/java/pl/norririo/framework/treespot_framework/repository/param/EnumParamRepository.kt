/*
 * Loads one enum param value of an item. A private builder queries enum_param_value with its
 * translation joined. It is linked to item_param through the value id and filtered by param and
 * item. The converter maps the first row.
 */
package pl.norririo.framework.treespot_framework.repository.param

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.treespot_database.sqlBuilder.translationJoin
import pl.norririo.framework.treespot_framework.converters.param.EnumParamConverter
import pl.norririo.framework.treespot_framework.entities.EnumParam
import pl.norririo.framework.treespot_framework.repository.query
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Items' enum params (`item_param`), queried on Schedulers.io. */
class EnumParamRepository(private val converter: EnumParamConverter) {

    /** The item's value of the param; one with an empty name when the item has none. */
    fun loadParam(paramId: Int, itemId: Int): Single<EnumParam> = Single.fromCallable {
        val builder = EnumParamSqlBuilder().apply {
            addFilterOption(FilterOption.EQ("enum_param_value.param_id", paramId))
            addFilterOption(FilterOption.EQ("item_param.item_id", itemId))
        }
        // When no row is found, the fallback EnumParam(0) means the Single succeeds rather than
        // erring for an item without this param.
        converter.query(builder.buildSql()).firstOrNull() ?: EnumParam(0)
    }.subscribeOn(Schedulers.io())

    /**
     * The builder knows one join and one link. Any other table gets null from both.
     */
    private class EnumParamSqlBuilder : SqlBuilder() {
        override val table = "enum_param_value"
        override val baseColumns
            get() = listOf("enum_param_value.id", "enum_param_value.value", "enum_param_value_translation.name")

        // The translation table is joined by its value_id column to enum_param_value.
        override fun join(table: String) =
            if (table == "enum_param_value_translation") translationJoin(table, "value_id", "enum_param_value") else null

        // Pairs enum_param_value.id with item_param.value_id, which is how the item_param.item_id
        // filter reaches the values.
        override fun link(table: String) = if (table == "item_param") "enum_param_value.id" to "item_param.value_id" else null
    }
}
