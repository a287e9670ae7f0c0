/*
 * Drives screens that list venue show times as VenueWithShow items, in the same way as the show
 * view model. A VenueShowTimeSqlBuilder pushed into a creator on the venue show time repository
 * starts a query, and its results arrive through a lazily created emitter. On each database
 * change, the builder each creator delivers is pushed again, so open screens reload without
 * callers asking.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.repertoire_framework.repository.ShowRepository
import pl.norririo.framework.repertoire_framework.repository.VenueShowTimeRepository
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.VenueShowTimeSqlBuilder
import pl.norririo.library.state.ResponseModel

abstract class AbstractShowsPerDayViewModel : TitledViewModel() {

    open val repository: VenueShowTimeRepository = VenueShowTimeRepository()

    open val showRepository: ShowRepository = ShowRepository()

    /**
     * Replays the latest VenueWithShow list model to any new subscriber.
     */
    internal val showSubject: BehaviorSubject<ListScreenModel<VenueWithShow>> =
        BehaviorSubject.create()

    val venueShowTimeListModelEmitter: Observable<out ListScreenModel<VenueWithShow>> by lazy {
        createVenueShowTimeListModelEmitter(this)
    }

    val venueShowTimeModelEmitter: Observable<ResponseModel<VenueWithShow>> by lazy {
        createVenueShowTimeModelEmitter(this)
    }

    /**
     * The push comes before the emitter is read, so on the first call it happens before the lazy
     * emitter is created.
     */
    open fun loadVenueShowTimeList(sqlBuilder: VenueShowTimeSqlBuilder = VenueShowTimeSqlBuilder().withAll()): Observable<out ListScreenModel<VenueWithShow>> {
        repository.venueShowTimeListCreator.pushToRelay(sqlBuilder)
        return venueShowTimeListModelEmitter
    }

    open fun loadVenueShowTime(
        id: Int,
        sqlBuilder: VenueShowTimeSqlBuilder = VenueShowTimeSqlBuilder().withAll()
    ): Observable<out ResponseModel<VenueWithShow>> {
        // The filter from loadVenueShowTimeFilter(id) is applied to the builder passed in, which
        // then goes to the single-item creator.
        sqlBuilder.filterById(loadVenueShowTimeFilter(id))
        repository.venueShowTimeCreator.pushToRelay(sqlBuilder)
        return venueShowTimeModelEmitter
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // Only one builder is taken per creator, so each database change triggers one reload per
        // stream, and the subscription then ends.
        compositeDisposable.add(repository.venueShowTimeListCreator.subject.take(1)
            .subscribe(Consumer { sqlBuilder ->
                repository.venueShowTimeListCreator.pushToRelay(sqlBuilder)
            }, venueShowTimeListErrorConsumer))
        compositeDisposable.add(repository.venueShowTimeCreator.subject.take(1)
            .subscribe(Consumer { sqlBuilder ->
                repository.venueShowTimeCreator.pushToRelay(sqlBuilder)
            }, venueShowTimeErrorConsumer))
    }
}
