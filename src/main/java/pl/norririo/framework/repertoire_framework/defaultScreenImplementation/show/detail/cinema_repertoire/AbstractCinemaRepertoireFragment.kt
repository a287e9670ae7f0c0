/*
 * Shows a cinema item together with one show's hours at that cinema. onViewStateRestored reads the
 * show and cinema ids, asks both view models to load, and subscribes to their emitters on the main
 * thread. A successful item is bound and then starts location tracking, which rebinds the distance
 * from the user on each new position. Every subscription goes into compositeDisposable.
 */
package pl.norririo.framework.repertoire_framework.defaultScreenImplementation.show.detail.cinema_repertoire

import android.location.Location
import android.os.Bundle
import com.google.android.gms.location.LocationRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.baseFragment.ArgumentProcessorFragment
import pl.norririo.framework.core_treespot_framework.extensions.itemId
import pl.norririo.framework.core_treespot_framework.state.ListScreenModel
import pl.norririo.framework.repertoire_framework.binder.BaseCinemaRepertoireBinder
import pl.norririo.framework.treespot_framework.baseViewModel.AbstractItemDetailViewModel
import pl.norririo.framework.treespot_framework.binder.BaseItemBinder
import pl.norririo.framework.treespot_framework.entities.Item
import pl.norririo.framework.treespot_framework.extensions.cinemaId
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.state.ResponseModel
import pl.norririo.treespot.extensions_rx.subscribeOrThrow

abstract class AbstractCinemaRepertoireFragment : ArgumentProcessorFragment() {

    /**
     * Both binders use view!!, so they must not be read before the view exists.
     */
    protected open val itemBinder: BaseItemBinder<Item> by lazy { BaseItemBinder<Item>(view!!) }

    protected open val cinemaRepertoireBinder: BaseCinemaRepertoireBinder by lazy { BaseCinemaRepertoireBinder(view!!) }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Missing ids become 0 and are passed to the loads without a check.
        val showId = arguments?.itemId ?: 0
        val cinemaId = arguments?.cinemaId ?: 0

        // Loads are requested before the subscriptions below are made.
        itemViewModel.loadItem(cinemaId)
        cinemaRepertoireViewModel.loadHours(showId, cinemaId)

        val itemModel = itemViewModel.itemEmitter.observeOn(AndroidSchedulers.mainThread())
        val hoursPerDayListModel = cinemaRepertoireViewModel.hoursPerDayListModelEmitter.observeOn(AndroidSchedulers.mainThread())

        // Any state other than Success is ignored here.
        itemModel.subscribeOrThrow {
            if (it is ResponseModel.Success) {
                itemBinder.bind(it.data)
                observeLocation(it.data)
            }
        }.addTo(compositeDisposable)

        hoursPerDayListModel.subscribeOrThrow {
            // Only the Loaded state is bound; other states leave the hours view unchanged.
            if (it is ListScreenModel.Loaded)
                cinemaRepertoireBinder.bind(it.data)
        }.addTo(compositeDisposable)
    }

    private fun observeLocation(data: Item) {
        // Interval values are converted with toMilis before use.
        val locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(10L.toMilis())
                .setInterval(30L.toMilis())
        // Each Success emission of the item starts another location subscription, so repeated
        // successes add more of them.
        compositeDisposable.add(observeUserLocation(locationRequest)
                .subscribeOn(Schedulers.computation())
                .flatMap { if (it is LocationState.Success) Observable.just(it.location) else Observable.empty() }
                .distinctUntilChanged { first, second -> first.latitude == second.latitude && first.longitude == second.longitude }
                // placeholder location emitted before the first real fix
                .startWith(Location("fake_provider"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { it.printStackTrace() },
                        onNext = {
                            itemBinder.rebindDinstanceFromUser(data.calculateDistanceFromUser(it).second)
                            itemBinder.rebindOnNewLocation(it)
                        }))
    }

    /**
     * Subclasses provide both view models, which load the cinema item and its hours.
     */
    abstract val itemViewModel: AbstractItemDetailViewModel<Item>

    abstract val cinemaRepertoireViewModel: AbstractCinemaRepertoireViewModel


}
