package pl.norririo.framework.treespot_framework.repository

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core.RxRelay.RxRelay
import pl.norririo.framework.core_database.converterSystem.ConverterImpl
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.CategorySqlBuilder
import pl.norririo.framework.treespot_framework.converters.ItemCategoryConverter
import pl.norririo.framework.treespot_framework.entities.ItemCategory
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.library.sqlbuilder.sqlBuilder.SqlBuilder

/**
 * Items of one kind, converted by [converter]. A list comes from a builder ([builderRelay]; with
 * true the shown list is dropped, InProgress, while the query runs), raw SQL ([sqlRelay]) or a
 * screen ([customListRelay], [putListScreenModel]); re-pushing the relays' last value loads again.
 * Query results become [collectionFilterer]'s collection and are shown through its filters.
 */
class ItemRepository<T : AbstractSimpleItem>(private val converter: ConverterImpl<T>) {

    val collectionFilterer = Filterer.OnCollection<T>()

    val entitySorter = EntitySorter<T>()

    val builderRelay = RxRelay<Pair<SqlBuilder, Boolean>>()

    val sqlRelay = RxRelay<RawSql>()

    val customListRelay = RxRelay<ListScreenModel<T>>()

    /**
     * Each list loaded, newest last: its source (the RawSql or the put model) and the loader of its
     * page (there is one page; a query runs once, on the loader's first call).
     */
    val subject: Subject<Pair<Any, () -> ListScreenModel.Loaded<T>>> =
        BehaviorSubject.create<Pair<Any, () -> ListScreenModel.Loaded<T>>>().toSerialized()

    init {
        builderRelay.subject.subscribe { (builder, clear) ->
            if (clear) customListRelay.pushToRelay(ListScreenModel.InProgress())
            sqlRelay.pushToRelay(builder.buildSql())
        }
        sqlRelay.subject.subscribe { sql ->
            val page by lazy {
                collectionFilterer.setCollection(converter.query(sql))
                ListScreenModel.Loaded(collectionFilterer.filter())
            }
            subject.onNext(sql to { page })
        }
        customListRelay.subject.subscribe { model ->
            if (model is ListScreenModel.Loaded) subject.onNext(model to { model })
        }
    }

    /**
     * The lists on Schedulers.io, each after NotLoaded, or followed by Empty when it is empty (the
     * states that hide and show a list's empty layout), a failed query as Error; and the states put
     * by screens.
     */
    val listCreator: Observable<ListScreenModel<T>> = Observable.merge(
        subject.switchMap { (_, loader) ->
            Observable.fromCallable(loader).subscribeOn(Schedulers.io())
                .concatMap<ListScreenModel<T>> {
                    if (it.model.isEmpty()) Observable.just(it, ListScreenModel.Empty)
                    else Observable.just(ListScreenModel.NotLoaded, it)
                }
                .onErrorReturn { ListScreenModel.Error(it) }
        },
        customListRelay.subject.filter { it !is ListScreenModel.Loaded }
    )

    fun observeOnItems(): Observable<ListScreenModel<T>> = listCreator

    fun putListScreenModel(model: ListScreenModel<out T>) = customListRelay.pushToRelay(model)

    /** Loads through [builderRelay]; the result emits that query's items once. */
    fun loadItems(sqlBuilder: SqlBuilder): Observable<List<T>> {
        val sql = sqlBuilder.buildSql()
        builderRelay.pushToRelay(sqlBuilder to false)
        return subject.filter { it.first == sql }.take(1)
            .observeOn(Schedulers.io()).map { it.second().model }
    }

    /** The first item [sql] finds, on Schedulers.io. */
    fun getAndConvertItem(sql: RawSql): Maybe<T> =
        Maybe.fromCallable<T> { converter.query(sql).firstOrNull() }.subscribeOn(Schedulers.io())

    /** The category, for a list's title; emitted on the main thread. */
    fun getTitleByCategoryId(id: Int): Maybe<ItemCategory> =
        Maybe.fromCallable<ItemCategory> {
            val builder = CategorySqlBuilder().withName().apply { addFilterOption(FilterOption.EQ("category.id", id)) }
            ItemCategoryConverter().query(builder.buildSql()).firstOrNull()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
