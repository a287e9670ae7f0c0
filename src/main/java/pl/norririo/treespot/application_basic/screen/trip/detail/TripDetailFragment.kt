/*
 * Provides the trip detail screen for SimpleItem and SimpleTrip by giving the abstract base
 * fragment its content and map child fragments, a view model and an inflater. The layout comes
 * from CoreInflater with a sliding panel. The view model is taken from the activity scope, so
 * TripDetailMapFragment gets the same TripDetailViewModel instance.
 */
package pl.norririo.treespot.application_basic.screen.trip.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import pl.norririo.framework.core.coreInflater.CoreInflater
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailContentFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailFragment
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.trip.detail.AbstractTripDetailMapFragment
import pl.norririo.framework.treespot_framework.entities.SimpleItem
import pl.norririo.framework.treespot_framework.entities.SimpleTrip
import pl.norririo.treespot.application_basic.R

class TripDetailFragment : AbstractTripDetailFragment<SimpleItem, SimpleTrip>() {
    override var tripDetailContentFragment: AbstractTripDetailContentFragment = TripDetailContentFragment()

    override var tripDetailMapFragment: AbstractTripDetailMapFragment<SimpleItem, SimpleTrip> = TripDetailMapFragment()

    /**
     * Resolved lazily on first use; activity!! throws if that first use happens while the fragment
     * is detached.
     */
    override val viewModel: TripDetailViewModel by lazy {
        ViewModelProviders.of(activity!!).get(TripDetailViewModel::class.java)
    }

    override val coreInflater: CoreInflater by lazy {
        CoreInflater(context).withSlidingPanel(
            R.layout.trip_detail_sliding_panel, R.layout.trip_detail_sliding_panel_content)
    }

    /**
     * Ignores the passed inflater and container and returns whatever coreInflater builds from
     * base_fragment_container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = coreInflater.inflate(R.layout.base_fragment_container)

}
