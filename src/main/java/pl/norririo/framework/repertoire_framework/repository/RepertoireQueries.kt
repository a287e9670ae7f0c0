package pl.norririo.framework.repertoire_framework.repository

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_framework.repository.query
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder
import pl.norririo.library.state.ResponseModel

/** The entities [builder] finds, on Schedulers.io: Loaded (empty when none), or Error. */
internal fun <T> ConverterImpl<T>.loadList(builder: SqlBuilder): Observable<ListScreenModel<T>> =
    Observable.fromCallable<ListScreenModel<T>> { ListScreenModel.Loaded(query(builder.buildSql())) }
        .subscribeOn(Schedulers.io())
        .onErrorReturn { ListScreenModel.Error(it) }

/** InProgress, then the first entity [builder] finds, on Schedulers.io (nothing when none). */
internal fun <T> ConverterImpl<T>.loadFirst(builder: SqlBuilder): Observable<ResponseModel<T>> =
    Maybe.fromCallable<T> { query(builder.buildSql()).firstOrNull() }
        .subscribeOn(Schedulers.io())
        .map<ResponseModel<T>> { ResponseModel.Success(it) }
        .toObservable()
        .startWith(ResponseModel.InProgress())
