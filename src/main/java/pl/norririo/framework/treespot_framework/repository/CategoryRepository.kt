/*
 * Turns SQL builders pushed to its two relays into category lists. listCreator runs one query per
 * builder. listWithChildCreator runs a parents query and then a children query. Both use
 * switchMap, so when a new builder is pushed, the result of a query still running for an older
 * builder is dropped. getAndConvertItems is a one-off raw query outside the relays.
 */
package pl.norririo.framework.treespot_framework.repository

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemCategoryConverter
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.itemCategoryList.legacy.ItemCategoryWithChilds
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Categories: each builder pushed to a relay is queried on Schedulers.io. */
class CategoryRepository(private val converter: ItemCategoryConverter = ItemCategoryConverter()) {

    val categorySubjectRelay = RxRelay<SqlBuilder>()

    /** Builders of top-level categories; their children are those the same builder finds under them. */
    val categoryWithChildRelay = RxRelay<CategorySqlBuilder>()

    val listCreator: Observable<List<ItemCategory>> =
        categorySubjectRelay.observable.switchMap { builder -> onIo { converter.query(builder.buildSql()) } }

    val listWithChildCreator: Observable<List<ItemCategoryWithChilds>> =
        categoryWithChildRelay.observable.switchMap { builder -> onIo { withChilds(builder) } }

    fun getAndConvertItems(sql: RawSql): Single<List<ItemCategory>> =
        Single.fromCallable { converter.query(sql) }.subscribeOn(Schedulers.io())

    /**
     * Runs two queries. The first finds the parents with builder's own SQL. The second runs on a
     * new builder that builder is copied into, with the parent-id filter set to the parents' ids,
     * so builder itself is not filtered by parent id. For example, parents 1 and 2 with child rows
     * whose parentId is 1, 1 and 2 give a map of {1: [a, b], 2: [c]}. A parent with no children
     * gets an empty list.
     */
    private fun withChilds(builder: CategorySqlBuilder): List<ItemCategoryWithChilds> {
        val parents = converter.query(builder.buildSql())
        val childBuilder = CategorySqlBuilder().also(builder::copyTo).withName().withParentId()
            .filterByParentId { parents.map(ItemCategory::id) }
        // When there are no parents, the children query is skipped entirely, so no query with an
        // empty id list runs.
        val children = if (parents.isEmpty()) emptyMap() else converter.query(childBuilder.buildSql()).groupBy { it.parentId }
        return parents.map { ItemCategoryWithChilds(it, children[it.id].orEmpty()) }
    }

    private fun <R : Any> onIo(load: () -> R): Observable<R> = Observable.fromCallable(load).subscribeOn(Schedulers.io())
}
