/*
 * Loads show times for one show at one cinema and exposes them as a stream of list models grouped
 * by day. loadHours pushes a filtered query into the repository's list creator relay and returns
 * the lazily created emitter. When the database changes, the queries held by both creators are
 * pushed again so that subscribers get fresh data.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.core_treespot_framework.view_model.TitledViewModel
import pl.norririo.framework.repertoire_framework.repository.VenueShowTimeRepository
import pl.norririo.framework.treespot_database.sqlBuilder.repertoire.VenueShowTimeSqlBuilder

abstract class AbstractCinemaRepertoireViewModel : TitledViewModel() {

    val repository = VenueShowTimeRepository()

    internal val showSubject: BehaviorSubject<ListScreenModel<HoursPerDay>> = BehaviorSubject.create()

    val hoursPerDayListModelEmitter: Observable<out ListScreenModel<HoursPerDay>> by lazy { createHoursPerDayListModelEmitter(this) }

    /**
     * Each call pushes a new query matching both ids, while the returned emitter is the same
     * instance every time.
     */
    fun loadHours(showId: Int, cinemaId: Int): Observable<out ListScreenModel<HoursPerDay>> {
        VenueShowTimeSqlBuilder()
            .withAll()
            .filterByVenueItemId { equalTo(cinemaId) }
            .filterById { equalTo(showId) }
            .run {
                repository.venueShowTimeListCreator.pushToRelay(this)
            }
        return hoursPerDayListModelEmitter
    }

    // Today and the six following days
    internal fun prepareDays(): List<Date> = mutableListOf<Date>().also { dates ->
        val calendar = Calendar.getInstance()
        // Seven passes give seven dates, and each keeps the current time of day: run at 18:30 on a
        // Monday, the list runs from Monday 18:30 to Sunday 18:30.
        for (i in 1..7) {
            dates.add(calendar.time)
            calendar.add(Calendar.DATE, 1)
        }
    }

    override fun onDatabaseChange() {
        super.onDatabaseChange()
        // take(1) ends each subscription after a single re-push, so repeated database changes do
        // not stack up listeners.
        compositeDisposable.add(
            repository.venueShowTimeListCreator.subject.take(1).subscribe({
                repository.venueShowTimeListCreator.pushToRelay(it)
            }, { it.printStackTrace() })
        )
        compositeDisposable.add(
            repository.venueShowTimeCreator.subject.take(1).subscribe({
                repository.venueShowTimeCreator.pushToRelay(it)
            }, { it.printStackTrace() })
        )
    }

}
