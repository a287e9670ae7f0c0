/*
 * Ties a view model's name-filter stream to a collection filterer: each emitted name either clears
 * or installs a tagged predicate, then reruns filtering and hands the resulting list to a
 * callback.
 */
package pl.norririo.treespot.application_basic.screen.filter

import io.reactivex.disposables.Disposable
import pl.norririo.framework.core_database.filterer.Filterer
import pl.norririo.framework.core_treespot_framework.view_model.BaseFilterViewModel
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

class CustomNameFilterer<T : SimpleItem>(
    private val viewModel: BaseFilterViewModel,
    private val collectionFilterer: Filterer.OnCollection<T>
) {

    /**
     * The default predicate matches when the typed name compares true against the item's name,
     * city or address; the non-short-circuit or evaluates all three. Keep the returned Disposable
     * to stop observing.
     */
    fun prepareCustomNameCollectionFiltering(
        filterTag: String,
        onFinished: (List<T>) -> Unit,
        namePredicate: (String, SimpleItem) -> Boolean = { name, item ->
            (SearchComparator.compare(name, item.name) or
                    SearchComparator.compare(name, item.city) or
                    SearchComparator.compare(name, item.address))
        }
    ): Disposable = viewModel.nameFilterRelay.observable.map { nameFilter ->
        if (nameFilter.isEmpty()) collectionFilterer.removeFilter(filterTag)
        else collectionFilterer.addFilter(filterTag) { namePredicate(nameFilter, it) }
        collectionFilterer.filter()
    }.subscribeOrThrow(onFinished)

}
