package pl.norririo.framework.mall_framework.repository

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.treespot_framework.repository.query
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/** A relay whose observable gives, for each builder pushed, its rows as [converter] reads them, queried on Schedulers.io. */
internal fun <S : SqlBuilder, T> queryRelay(converter: ConverterImpl<T>) = BiRxRelay<S, List<T>> { builder ->
    Observable.fromCallable { converter.query(builder.buildSql()) }.subscribeOn(Schedulers.io())
}
