/*
 * Holds the relay that runs each pushed ArticleSqlBuilder and emits its rows as Articles.
 */
package pl.norririo.framework.mall_framework.repository

import pl.norririo.framework.mall_framework.converter.ArticleConverter
import pl.norririo.framework.mall_framework.entity.Article
import pl.norririo.framework.treespot_database.sqlBuilder.mall.ArticleSqlBuilder

class ArticleRepository {

    val articleListCreator = queryRelay<ArticleSqlBuilder, Article>(ArticleConverter())
}
