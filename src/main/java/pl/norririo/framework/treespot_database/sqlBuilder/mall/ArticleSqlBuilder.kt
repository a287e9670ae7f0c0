package pl.norririo.framework.treespot_database.sqlBuilder.mall

import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** Queries of the mall's `article` (stores' news); store names come from `store`. */
class ArticleSqlBuilder : SqlBuilder() {

    override val table = "article"

    override fun join(table: String): Pair<String, List<String>>? =
        if (table == "store") "LEFT JOIN store ON store.id = article.store_id" to emptyList() else null

    /** What an article's detail shows: content, dates, photo and store. */
    fun withAll() = withName().withThumbId().apply {
        select("article.content", "article.date_add", "article.date_publish", "article.date_expire",
            "article.photo_id", "article.store_id", "store.name")
    }

    fun withName() = apply { select("article.title") }
    fun withThumbId() = apply { select("article.thumb_id") }
}
