/*
 * Converts show-time list results into hours grouped by day and pushes them into the view model's
 * showSubject.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel

/**
 * The show times that the view model's repository loads, as the hours of each of its seven days
 * (prepareDays; ids 0-6), kept in its showSubject (the latest replayed).
 */
internal fun createHoursPerDayListModelEmitter(viewModel: AbstractCinemaRepertoireViewModel): Observable<out ListScreenModel<HoursPerDay>> {
    // A Loaded result becomes one HoursPerDay for each day from prepareDays, Error keeps its
    // throwable, and any other model becomes InProgress. Show times without a time are dropped.
    viewModel.repository.venueShowTimeListCreator.observable
        .map { model ->
            when (model) {
                is ListScreenModel.Loaded -> ListScreenModel.Loaded(hoursPerDay(viewModel.prepareDays(), model.data.mapNotNull { it.time }))
                is ListScreenModel.Error -> ListScreenModel.Error(model.throwable)
                else -> ListScreenModel.InProgress()
            }
        }
        .subscribeBy(onNext = viewModel.showSubject::onNext, onError = { it.printStackTrace() })
        .addTo(viewModel.compositeDisposable)
    return viewModel.showSubject
}

/**
 * Matches times to days by their calendar date as text, so the time of day is ignored: a 20:15
 * show lands on the day whose date is the same. Each day's times are sorted ascending, and a day
 * with none gets an empty list.
 */
private fun hoursPerDay(days: List<Date>, times: List<Date>): List<HoursPerDay> {
    val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    // The index in days becomes the HoursPerDay id.
    return days.mapIndexed { i, date -> HoursPerDay(i, date, times.filter { day.format(it) == day.format(date) }.sorted()) }
}
