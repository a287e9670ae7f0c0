/*
 * Builds queries on category rows. Each with* call adds a selected column, each filterBy* call a
 * condition and sortBySequence an ordering, and each returns the same builder so calls chain.
 * Names need category_translation, the only table join supplies; any other name gets null.
 */
package pl.norririo.framework.treespot_database.sqlBuilder

import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Queries of `category`; names come from `category_translation` in the current language. */
class CategorySqlBuilder : SqlBuilder() {

    override val table = "category"

    /**
     * The language bound to the join is read from LanguageManager each time this table is joined.
     */
    override fun join(table: String): Pair<String, List<String>>? =
        if (table == "category_translation") translationJoin(table, "category_id", "category") else null

    fun withName() = apply { select("category_translation.name") }
    fun withParentId() = apply { select("category.parent_id") }
    fun withSequence() = apply { select("category.sequence") }
    fun withType() = apply { select("category.type") }

    fun filterByType(filter: FilterBlock) = apply { where("category.type", filter) }
    /**
     * TreespotFilterViewModel treats a parent id of 0 as a top-level category.
     */
    fun filterByParentId(filter: FilterBlock) = apply { where("category.parent_id", filter) }
    /** `{ }` keeps the categories shown in the public app. */
    fun filterByPublicApp(filter: FilterBlock) = apply { where("category.public_app", filter) }

    fun sortBySequence(sort: SortBlock) = apply { orderBy("category.sequence", sort) }
}
