/*
 * Builds queries on mall stores. withAll chains the five single-column selectors and adds
 * description, phone and www, giving a detail query eight columns. filterById narrows the query by
 * id and sortByName orders it by name. With no join override, every column comes from store
 * itself.
 */
package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.sorter.SortBlock
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Queries of the mall's `store`. */
class StoreSqlBuilder : SqlBuilder() {

    override val table = "store"

    /** What a store's detail shows. */
    fun withAll() = withName().withHasPromotions().withThumbId().withLogo().withLevel()
        .apply { select("store.description", "store.phone", "store.www") }

    fun withName() = apply { select("store.name") }
    fun withHasPromotions() = apply { select("store.has_promotions") }
    fun withThumbId() = apply { select("store.thumb_id") }
    fun withLogo() = apply { select("store.logo") }
    fun withLevel() = apply { select("store.level") }

    fun filterById(filter: FilterBlock) = apply { where("store.id", filter) }

    fun sortByName(sort: SortBlock) = apply { orderBy("store.name", sort) }
}
