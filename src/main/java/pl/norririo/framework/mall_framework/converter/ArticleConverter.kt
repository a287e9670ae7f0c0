/*
 * Maps one cursor row of article columns, plus the joined store's name, onto an Article, reading
 * them in the order that getColumns lists.
 */
package pl.norririo.framework.mall_framework.converter

import android.database.Cursor
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.treespot_framework.converters.int
import pl.norririo.framework.treespot_framework.converters.string
import pl.norririo.framework.treespot_framework.extensions.toTreespotDate

/** Reads what ArticleSqlBuilder selects. */
class ArticleConverter : ConverterImpl<Article>() {

    /**
     * Convert depends on this order for its cursor indexes; store.name needs the store table in
     * the query.
     */
    override fun getColumns(): MutableList<String> = mutableListOf("article.title", "article.thumb_id", "article.content",
        "article.date_add", "article.date_publish", "article.date_expire", "article.photo_id", "article.store_id", "store.name")

    /**
     * Reads positions 0-8 and returns 9, the number of columns used. A null column leaves that
     * field as it was, except for the three dates, which become null.
     */
    override fun convert(cursor: Cursor, entity: Article): Int {
        string(cursor, 0)?.let { entity.title = it }
        int(cursor, 1)?.let { entity.thumbId = it }
        string(cursor, 2)?.let { entity.content = it }
        entity.dateAdd = string(cursor, 3)?.toTreespotDate()
        entity.datePublish = string(cursor, 4)?.toTreespotDate()
        entity.dateExpire = string(cursor, 5)?.toTreespotDate()
        int(cursor, 6)?.let { entity.photoId = it }
        int(cursor, 7)?.let { entity.storeId = it }
        string(cursor, 8)?.let { entity.storeName = it }
        return 9
    }

    override fun createInstance(id: Int) = Article(id)
}
