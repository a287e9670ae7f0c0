/*
 * Shows one recommended place as a card row. The SimpleItem from the arguments fills the name,
 * address, photo and category icon once, and a location stream keeps a distance label current.
 * onViewCreated calls prepareView before observeLocation. Location states are filtered and turned
 * into a label off the main thread, then written to a text switcher on the main thread, and the
 * subscription is kept in the compositeDisposable inherited from AbstractPostFragment.
 */
package pl.norririo.treespot.application_basic.screen.place.recommended

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.location.LocationRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.row_place_recommended.view.*

import pl.norririo.treespot.application_basic.R
import pl.norririo.framework.core.base.postableFragment.AbstractPostFragment
import pl.norririo.framework.core.extensions.assureFactorySetOrSetDefault
import pl.norririo.framework.core.extensions.toMilis
import pl.norririo.framework.core_treespot_framework.configuration.BaseTreespotApplication
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.extensions.simpleItem
import pl.norririo.library.location_provider_library.extensions.isTheSameLocation
import pl.norririo.library.location_provider_library.location.LocationState
import pl.norririo.library.view_utils_library.loadColor

class RecommendedPlaceFragment : AbstractPostFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.row_place_recommended, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments nothing is bound and no location subscription is made. A null item
        // still subscribes, but every emission then yields an empty label.
        arguments?.let {
            val simpleItem = it.simpleItem
            prepareView(view, simpleItem)
            observeLocation(view, simpleItem)
        }
    }

    private fun observeLocation(view: View, simpleItem: SimpleItem?) {
        // Balanced-power priority. Updates are requested every 30 and no more often than every 5,
        // each value converted by toMilis.
        val request = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(5L.toMilis())
            .setInterval(30L.toMilis())

        // distinctUntilChanged drops a state that isTheSameLocation reports equal to the previous
        // one, so an unchanged position neither recomputes nor redraws the label. subscribeOn runs
        // the upstream and map on a new thread, and observeOn returns results to the main thread,
        // where views may be touched. Only the string half of the pair is used below.
        val disposable = observeUserLocation(request)
            .distinctUntilChanged { previous, current ->
                previous.isTheSameLocation(current)
            }
            .subscribeOn(Schedulers.newThread())
            .map {
                // A non-Success state and a null item both give an empty label, which hides the
                // switcher below.
                when (it) {
                    is LocationState.Success -> simpleItem?.calculateDistanceFromUser(it.location) ?: (-1L to "")
                    else -> -1L to ""
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                val distanceStringFormat = pair.second
                view.item_distance_from_user_switcher?.let { switcher ->
                    switcher.assureFactorySetOrSetDefault()
                    // Both casts assume the switcher holds at least two TextView children; a
                    // missing or different child throws here.
                    val currentView = switcher.getChildAt(0) as TextView
                    val nextView = switcher.getChildAt(1) as TextView

                    currentView.setTextColor(loadColor(context, R.color.colorPrimary))
                    nextView.setTextColor(loadColor(context, R.color.colorPrimary))

                    if (distanceStringFormat.isNotEmpty()) {
                        switcher.setText(distanceStringFormat)
                        switcher.visibility = View.VISIBLE
                    } else {
                        switcher.setText("")
                        // INVISIBLE, unlike GONE, keeps the space the switcher takes in the
                        // layout.
                        switcher.visibility = View.INVISIBLE
                    }
                }
            }
        compositeDisposable.add(disposable)
    }

    private fun prepareView(view: View, item: SimpleItem?) {
        if (item == null) return
        BaseTreespotApplication.imageManager.loadItemPicture(item.photoId, view.item_image)
        BaseTreespotApplication.imageManager.loadCategoryIcon(item.categoryId, view.item_category_icon)

        view.item_address?.text = item.address
        view.item_name?.text = item.name
    }
}
