/*
 * Drives a show list screen and a single-show screen. Callers push a ShowSqlBuilder into the
 * repository's creators and observe lazily built emitters for the results. When the database
 * changes, each creator's query is pushed again so both streams refresh.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.framework.repertoire_framework.repository.ShowRepository
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.ShowSqlBuilder
import pl.norririo.library.state.ResponseModel

abstract class AbstractShowViewModel : TitledViewModel() {

    open val repository: ShowRepository = ShowRepository()

    /**
     * Holds list screen models and replays the most recent one to each new subscriber.
     */
    internal val showSubject: BehaviorSubject<ListScreenModel<Show>> = BehaviorSubject.create()

    /**
     * Built on first access only, so every caller gets the same emitter instance.
     */
    val showListModelEmitter: Observable<out ListScreenModel<Show>> by lazy {
        createShowListModelEmitter(this)
    }

    val showModelEmitter: Observable<ResponseModel<Show>> by lazy {
        createShowModelEmitter(this)
    }

    open fun loadShowList(sqlBuilder: ShowSqlBuilder = ShowSqlBuilder().withTitle()): Observable<out ListScreenModel<Show>> {
        repository.showListCreator.pushToRelay(sqlBuilder)
        return showListModelEmitter
    }

    open fun loadShow(
        id: Int,
        sqlBuilder: ShowSqlBuilder = ShowSqlBuilder().withAll()
    ): Observable<out ResponseModel<Show>> {
        // The id filter is applied to whatever builder is passed in, and the call's return value
        // is unused.
        sqlBuilder.filterById(loadShowFilter(id))
        repository.showCreator.pushToRelay(sqlBuilder)
        return showModelEmitter
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) re-pushes only one builder from each creator's subject, re-running that query
        // instead of staying subscribed. Both subscriptions are kept in compositeDisposable.
        compositeDisposable.add(repository.showListCreator.subject.take(1)
            .subscribe(Consumer { sqlBuilder ->
                repository.showListCreator.pushToRelay(sqlBuilder)
            }, showListErrorConsumer))
        compositeDisposable.add(repository.showCreator.subject.take(1)
            .subscribe(Consumer { sqlBuilder ->
                repository.showCreator.pushToRelay(sqlBuilder)
            }, showErrorConsumer))
    }
}
