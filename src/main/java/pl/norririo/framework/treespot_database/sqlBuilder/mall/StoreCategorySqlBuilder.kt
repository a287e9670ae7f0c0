package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Queries of `store_category`: every query selects the names. */
class StoreCategorySqlBuilder : SqlBuilder() {

    override val table = "store_category"

    override val baseColumns get() = listOf("store_category.id", "store_category.name")
}
