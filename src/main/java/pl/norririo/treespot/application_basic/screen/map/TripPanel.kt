/*
 * Fills the map's trip panel with a TripListFragment that shows only the selected SimpleTrip. At
 * construction the list fragment is committed into R.id.fragment_container through the given
 * FragmentManager, and the panel starts closed. The close button closes it again.
 * bindTrip(SimpleTrip) forwards the trip through the fragment's onViewCreatedTransmitter, and the
 * other bind methods leave the panel unchanged.
 */
package pl.norririo.treespot.application_basic.screen.map

import android.view.View
import androidx.fragment.app.FragmentManager
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.map.BaseTripDetailPanel
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.framework.treespot_framework.entities.Trip
import pl.norririo.framework.treespot_framework.entities.abstractEntities.AbstractSimpleItem
import pl.norririo.library.latlngalt.latLngAlt.LatLngAlt
import pl.norririo.library.view_utils_library.onClick
import pl.norririo.framework.core_treespot_framework.router.segment.MapSegment
import pl.norririo.treespot.application_basic.R
import pl.norririo.treespot.application_basic.screen.trip.list.TripListFragment

class TripPanel(fragmentManager: FragmentManager, view: View) : BaseTripDetailPanel(view) {

    override fun getPanelHeightWithPaddings(): Int = 240

    /**
     * Declared above init so the lazy delegate already exists when init commits the fragment;
     * moved below init, it would still be unset at that point.
     */
    private val fragment: TripListFragment by lazy { TripListFragment() }

    override fun bindTrip(trip: Trip) {
    }

    override fun bindTrip(simpleTrip: SimpleTrip) {
        // Goes through onViewCreatedTransmitter rather than a direct call, because the fragment
        // was only committed and its view may not exist yet; it receives a one-item list holding
        // just this trip.
        fragment.onViewCreatedTransmitter.transmit<TripListFragment> {
            it.putPreparedItems(
                listOf(
                    simpleTrip
                )
            )
        }
    }

    override fun bindEndPointDistance(endPointDistance: Long) {
    }

    override fun bindEndPointPosition(endPosition: LatLngAlt) {
    }

    override fun bindEndPoint(endPoint: String) {
    }

    override fun bindStartPointDistance(startPointDistance: Long) {
    }

    override fun bindStartPointPosition(startPosition: LatLngAlt) {
    }

    override fun bindStartPoint(startPoint: String) {
    }

    override fun bindPois(pois: List<AbstractSimpleItem>, fragment: AbstractItemListFragment<*>) {
    }

    override fun bindSegments(segments: List<MapSegment>) {
    }

    init {
        //setup fragment
        fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
        // Marked opened before publicClose() so the panel starts out closed.
        opened = true
        publicClose()
        view.findViewById<View>(R.id.top_label_close_button).onClick { publicClose() }
    }
}
