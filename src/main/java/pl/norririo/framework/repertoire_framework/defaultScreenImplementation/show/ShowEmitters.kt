package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show

import android.util.Log
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.entities.Show
import pl.norririo.library.sqlbuilder.filter.FilterBlock
import pl.norririo.library.sqlbuilder.filter.Options.FilterOption
import pl.norririo.library.state.ResponseModel

// The view models' streams: the repositories' results, held while the view model lives.

private const val TAG = "Repertoire"

/** The show lists, kept in the view model's showSubject (the latest replayed). */
internal fun createShowListModelEmitter(viewModel: AbstractShowViewModel): Observable<out ListScreenModel<Show>> {
    viewModel.repository.showListCreator.observable
        .subscribe(Consumer { viewModel.showSubject.onNext(it) }, showListErrorConsumer)
        .addTo(viewModel.compositeDisposable)
    return viewModel.showSubject
}

/** The shows loaded one by one, the latest replayed. */
internal fun createShowModelEmitter(viewModel: AbstractShowViewModel): Observable<ResponseModel<Show>> =
    viewModel.repository.showCreator.observable.replay(1).autoConnect(1) { viewModel.compositeDisposable.add(it) }

internal fun loadShowFilter(id: Int): FilterBlock = { equalTo(id) }

internal val showListErrorConsumer = Consumer<Throwable> { Log.e(TAG, "Show list failed", it) }

internal val showErrorConsumer = Consumer<Throwable> { Log.e(TAG, "Show failed", it) }

/** The show time lists, kept in the view model's showSubject (the latest replayed). */
internal fun createVenueShowTimeListModelEmitter(viewModel: AbstractShowsPerDayViewModel): Observable<out ListScreenModel<VenueWithShow>> {
    viewModel.repository.venueShowTimeListCreator.observable
        .subscribe(Consumer { viewModel.showSubject.onNext(it) }, venueShowTimeListErrorConsumer)
        .addTo(viewModel.compositeDisposable)
    return viewModel.showSubject
}

/** The show times loaded one by one, the latest replayed. */
internal fun createVenueShowTimeModelEmitter(viewModel: AbstractShowsPerDayViewModel): Observable<ResponseModel<VenueWithShow>> =
    viewModel.repository.venueShowTimeCreator.observable.replay(1).autoConnect(1) { viewModel.compositeDisposable.add(it) }

/** One show time by its own id (the builder's filterById takes a show's id). */
internal fun loadVenueShowTimeFilter(id: Int): FilterBlock = { FilterOption.EQ("venue_show_time.id", id) }

internal val venueShowTimeListErrorConsumer = Consumer<Throwable> { Log.e(TAG, "Show time list failed", it) }

internal val venueShowTimeErrorConsumer = Consumer<Throwable> { Log.e(TAG, "Show time failed", it) }
