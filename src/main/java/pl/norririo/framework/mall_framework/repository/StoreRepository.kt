package pl.norririo.framework.mall_framework.repository

import pl.norririo.framework.mall_framework.converter.StoreConverter
import pl.norririo.framework.mall_framework.entity.Store
import pl.norririo.framework.treespot_database.sqlBuilder.mall.StoreSqlBuilder

/** Stores: [storeListCreator] for lists, [storeCreator] for the one store a detail screen shows. */
class StoreRepository {

    val storeListCreator = queryRelay<StoreSqlBuilder, Store>(StoreConverter())

    val storeCreator = queryRelay<StoreSqlBuilder, Store>(StoreConverter())
}
