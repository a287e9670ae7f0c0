package pl.norririo.framework.treespot_framework.repository.router

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import pl.norririo.framework.core.RxRelay.BiRxRelay
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.core_treespot_framework.router.segment.RouteSegment
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.treespot_database.sqlBuilder.route.RouteSegmentSqlBuilder
import pl.norririo.framework.treespot_framework.converters.router.RouteSegmentConverter
import pl.norririo.library.sqlbuilder.sqlBuilder.RawSql

/** Route segments: each query pushed to [segmentCreatorRelay] gives InProgress, then the segments (on Schedulers.io) or Error. */
class RouteSegmentRepository(private val converter: RouteSegmentConverter) {

    val segmentCreatorRelay = BiRxRelay<RawSql, ListScreenModel<RouteSegment>> { sql ->
        Observable.fromCallable<ListScreenModel<RouteSegment>> {
            ListScreenModel.Loaded(converter.convertSegments(BaseTreespotApplication.manager.query(sql)))
        }.subscribeOn(Schedulers.io()).onErrorReturn { ListScreenModel.Error(it) }.startWith(ListScreenModel.InProgress())
    }

    /** States and segments put directly, beside the queried ones. */
    val segmentSubject: Subject<ListScreenModel<RouteSegment>> = PublishSubject.create<ListScreenModel<RouteSegment>>().toSerialized()

    /** The trips' segments in trip order (the builder's trip filter is replaced). */
    fun loadSegmentsByTripId(builder: RouteSegmentSqlBuilder, tripIds: IntArray) =
        segmentCreatorRelay.pushToRelay(builder.filterByTripId { tripIds.toList() }.buildSql())

    fun loadAllSegments(builder: RouteSegmentSqlBuilder) = segmentCreatorRelay.pushToRelay(builder.buildSql())
}
