/*
 * Holds the relay that queries store categories for each pushed StoreCategorySqlBuilder and reads
 * the rows with StoreCategoryConverter.
 */
package pl.norririo.framework.mall_framework.repository

import pl.norririo.framework.mall_framework.converter.StoreCategoryConverter
import pl.norririo.framework.mall_framework.entity.StoreCategory
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreCategorySqlBuilder

class StoreCategoryRepository {

    val storeCategoryListCreator = queryRelay<StoreCategorySqlBuilder, StoreCategory>(StoreCategoryConverter())
}
