package pl.norririo.framework.treespot_framework.filterAndSort

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.style.DrawIngredient
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql
import pl.norririo.treespot.core_framework.router.Router

/**
 * Picks the router's segments to draw: those the database holds, or those of the trips a query
 * selects. Each pick is read off the main thread and emitted (the latest one replayed) on it.
 */
class RouterSegmentFilterer {

    private val ingredients = BehaviorSubject.create<DrawIngredient>()
    private var loading: Disposable? = null

    val drawIngredientEmitter: Observable<DrawIngredient> = ingredients.observeOn(AndroidSchedulers.mainThread())

    fun loadAll(router: Router) = fill(router, RawSql("SELECT id, color FROM route_segment"))

    /** The segments of the trips [rawSql] selects (a query of `item` rows), once the router is ready. */
    fun filterAndFill(rawSql: RawSql) = BaseTreespotApplication.controlledRouter.post {
        fill(it, RawSql("SELECT route_segment.id, route_segment.color FROM route_segment JOIN trip_segment " +
                "ON trip_segment.segment_id = route_segment.id " +
                "WHERE trip_segment.trip_id IN (SELECT \"item.id\" FROM (${rawSql.sql}))", rawSql.args))
    }

    private fun fill(router: Router, segmentsSql: RawSql) {
        loading?.dispose()
        loading = Single.fromCallable {
            val colors = BaseTreespotApplication.manager.query(segmentsSql) { it.getInt(0) to it.getInt(1) }.toMap()
            DrawIngredient(SegmentsByColorFilter(colors)(router))
        }.subscribeOn(Schedulers.io()).subscribe(ingredients::onNext, Throwable::printStackTrace)
    }
}
